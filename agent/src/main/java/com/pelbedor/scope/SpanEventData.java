package com.pelbedor.scope;

import java.util.Collections;
import java.util.Map;

/**
 * One span log entry: its timestamp in microseconds and its fields.
 */
public class SpanEventData {
  private final long timestamp;
  private final Map<String, ?> fields;

  public SpanEventData(long timestamp, Map<String, ?> fields) {
    this.timestamp = timestamp;
    this.fields = fields;
  }

  public long getTimestamp() {
    return timestamp;
  }

  /**
   * A read-only view over the stored map: later changes to the map passed in still show through.
   */
  public Map<String, Object> getFields() {
    return Collections.<String, Object>unmodifiableMap(fields);
  }
}
