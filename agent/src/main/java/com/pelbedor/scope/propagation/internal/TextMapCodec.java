/*
 * Moves a span context into and out of a string key-value carrier in two formats at once. inject
 * writes ot-tracer-* id fields, one ot-baggage-* entry per baggage item, a traceparent of the form
 * version-traceid-spanid-flags and a comma-joined tracestate of scope/ entries. extract walks the
 * carrier once and collects traceparent ids, tracestate baggage, prefixed baggage and every other
 * entry into separate maps. It then builds the context from the traceparent ids if any were found,
 * and from the ot-tracer fields otherwise. The builder's flag decides whether ids and baggage pass
 * through UrlUtils.encodeUtf8 on the way out and decodeUtf8 on the way in.
 */
package com.pelbedor.scope.propagation.internal;

import com.pelbedor.scope.SpanContext;
import com.pelbedor.scope.TraceId;
import com.pelbedor.scope.propagation.Codec;
import com.pelbedor.scope.utils.UrlUtils;

import io.opentracing.propagation.TextMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TextMapCodec implements Codec<TextMap> {

  private final static String PREFIX_TRACE_STATE = "ot-tracer-";
  protected final static String PREFIX_BAGGAGE = "ot-baggage-";
  protected final static String OT_FIELD_TRACE_ID = PREFIX_TRACE_STATE + "traceid";
  protected final static String OT_FIELD_SPAN_ID = PREFIX_TRACE_STATE + "spanid";
  protected final static String OT_FIELD_PARENT_SPAN_ID = PREFIX_TRACE_STATE + "parentspanid";
  protected final static String OT_FIELD_SAMPLED = PREFIX_TRACE_STATE + "sampled";

  protected final static String OTEL_TRACEPARENT = "traceparent";
  protected final static String OTEL_TRACESTATE = "tracestate";
  private final static String OTEL_VERSION = "00";
  private final static String OTEL_TRACEPARENT_DELIMITER = "-";
  private final static String OTEL_FLAGS_SAMPLED = "01";
  private final static String ZEROS_IDS = "00000000000000000000000000000000";
  protected final static String OTEL_TRACESTATE_VENDOR = "scope";

  /**
   * Fixed at build time and false unless the builder sets it. The traceparent value is written
   * unencoded even when this is true, but extract still decodes it.
   */
  private final boolean useUrlEncoding;

  @Override
  public void inject(SpanContext spanContext, TextMap carrier) {
    carrier.put(OT_FIELD_TRACE_ID, useUrlEncoding
        ? UrlUtils.encodeUtf8(spanContext.toTraceId())
        : spanContext.toTraceId());
    carrier.put(OT_FIELD_SPAN_ID, useUrlEncoding
        ? UrlUtils.encodeUtf8(spanContext.toSpanId64bitStr())
        : spanContext.toSpanId64bitStr());
    carrier.put(OT_FIELD_PARENT_SPAN_ID, useUrlEncoding
        ? UrlUtils.encodeUtf8(spanContext.toParentSpanId64bitStr())
        : spanContext.toParentSpanId64bitStr());
    // Sampling is always reported as true here, matching the fixed "01" flags in traceparent.
    carrier.put(OT_FIELD_SAMPLED, "true");

    List<String> otelTracestateList = new ArrayList<>();
    for (Map.Entry<String, String> baggageItem : spanContext.baggageItems()) {
      String key = useUrlEncoding
              ? UrlUtils.encodeUtf8(baggageItem.getKey())
              : baggageItem.getKey();
      String value = useUrlEncoding
              ? UrlUtils.encodeUtf8(baggageItem.getValue())
              : baggageItem.getValue();
      // Key and value are already encoded at this point, so the prefixed entry and the tracestate
      // entry below carry the same encoded text.
      carrier.put(PREFIX_BAGGAGE + key, value);

      // Dots in the key become dashes. For example, baggage user.id=42 with no encoding yields
      // scope/user-id=42, and extract turns the dashes back into dots.
      otelTracestateList.add(OTEL_TRACESTATE_VENDOR + "/"
              + key.replace(".", "-") + "=" + value);
    }

    // With trace id t and span id s this is 00-t-s-01. The parent span id is not carried in this
    // format.
    String traceparent = OTEL_VERSION +
            OTEL_TRACEPARENT_DELIMITER +
            spanContext.toTraceId() +
            OTEL_TRACEPARENT_DELIMITER +
            spanContext.toSpanId() +
            OTEL_TRACEPARENT_DELIMITER +
            OTEL_FLAGS_SAMPLED;
    carrier.put(OTEL_TRACEPARENT, traceparent);
    // With no baggage the join yields an empty string, so a tracestate key is written on every
    // inject.
    carrier.put(OTEL_TRACESTATE, StringUtils.join(otelTracestateList, ","));
  }

  @Override
  public SpanContext extract(TextMap carrier) {
    Map<String, String> otelIdsMap = new HashMap<>();
    Map<String, String> otracingIdsMap = new HashMap<>();
    Map<String, String> baggage = new HashMap<>();
    Map<String, String> otelBaggage = new HashMap<>();

    for (Map.Entry<String, String> carrierEntry : carrier) {
      // Matching for the two standard header keys ignores case, so TRACEPARENT also matches. The
      // ot-tracer keys are looked up later exactly as received.
      if (carrierEntry.getKey().toLowerCase().equals(OTEL_TRACEPARENT)) {
        String traceparent = useUrlEncoding
                ? UrlUtils.decodeUtf8(carrierEntry.getValue())
                : carrierEntry.getValue();
        // For 00-t-s-01, chunk 1 is the trace id and chunk 2 the span id. A value with fewer than
        // three parts is ignored, which leaves the ot-tracer fields to supply the ids.
        String[] traceparentChunks = traceparent.split("-");
        if (traceparentChunks.length > 2) {
          otelIdsMap.put(OT_FIELD_TRACE_ID, traceparentChunks[1]);
          otelIdsMap.put(OT_FIELD_SPAN_ID, traceparentChunks[2]);
        }
      }

      if (carrierEntry.getKey().toLowerCase().equals(OTEL_TRACESTATE)) {
        // Split before decoding, so an encoded "," or "=" in a value stays inside that value.
        String[] otelTracestateChunks = carrierEntry.getValue().split(",");
        for (String chunk : otelTracestateChunks) {
          // Only the first two parts of each entry are used. Entries whose lowercased key does not
          // start with scope are skipped, so other vendors' entries are dropped. For
          // scope/user-id=42 the stored key is user.id.
          String[] keyValue = chunk.split("=");
          if (keyValue.length > 1 && keyValue[0].toLowerCase().startsWith(OTEL_TRACESTATE_VENDOR)) {
            otelBaggage.put(
              (useUrlEncoding ? UrlUtils.decodeUtf8(keyValue[0]) : keyValue[0]).toLowerCase()
                .replace(OTEL_TRACESTATE_VENDOR + "/", "")
                .replace("-", "."),
              useUrlEncoding ? UrlUtils.decodeUtf8(keyValue[1]) : keyValue[1]);
          }
        }
      }

      // Prefixed baggage carries each key as injected. Every other entry lands in the id map,
      // keyed as received.
      if (carrierEntry.getKey().startsWith(PREFIX_BAGGAGE)) {
        // The prefix is matched case-sensitively and stripped before decoding, so
        // ot-baggage-user.id yields the key user.id.
        String key = carrierEntry.getKey().substring(PREFIX_BAGGAGE.length());
        baggage.put(
            useUrlEncoding ? UrlUtils.decodeUtf8(key) : key,
            useUrlEncoding ? UrlUtils.decodeUtf8(carrierEntry.getValue()) : carrierEntry.getValue());
      }else {
        otracingIdsMap.put(
          carrierEntry.getKey(),
          useUrlEncoding ? UrlUtils.decodeUtf8(carrierEntry.getValue()) : carrierEntry.getValue());
      }
    }

    // The tracestate baggage (keys lowercased, dashes read as dots) is used only when no prefixed
    // baggage came, so a key is neither renamed nor doubled.
    if (baggage.isEmpty()) {
      baggage = otelBaggage;
    }
    // Only the ot-tracer fields carry a parent span id, so a context taken from traceparent always
    // has a null parent.
    return !otelIdsMap.isEmpty()
            ? createSpanContext(otelIdsMap, baggage)
            : createSpanContext(otracingIdsMap, baggage);
  }

  private SpanContext createSpanContext(Map<String, String> idsMap, Map<String, String> baggage) {
    String traceIdLowerCaseHex = boundedId(idsMap.get(OT_FIELD_TRACE_ID));
    String spanIdLowerCaseHex = boundedId(idsMap.get(OT_FIELD_SPAN_ID));
    String parentSpanIdLowerCaseHex = boundedId(idsMap.get(OT_FIELD_PARENT_SPAN_ID));

    // Ids are left-padded to 32 digits, e.g. "abc" becomes 29 zeros followed by "abc". A missing,
    // over-long or non-hex id gives an invalid id, or a null parent.
    return new SpanContext(
            traceIdLowerCaseHex == null
                    ? TraceId.getInvalid()
                    : TraceId.fromLowerCaseBase16(
                    ZEROS_IDS.substring(
                            traceIdLowerCaseHex.length()) + traceIdLowerCaseHex,
                    0),
            spanIdLowerCaseHex == null
                    ? TraceId.getInvalid()
                    : TraceId.fromLowerCaseBase16(
                    ZEROS_IDS.substring(
                            spanIdLowerCaseHex.length()) + spanIdLowerCaseHex,
                    0),
            parentSpanIdLowerCaseHex == null
                    ? null
                    : TraceId.fromLowerCaseBase16(
                    ZEROS_IDS.substring(parentSpanIdLowerCaseHex.length())
                            + parentSpanIdLowerCaseHex,
                    0),
            baggage);
  }

  /**
   * Keeps the substring call in createSpanContext in range and the id parsable: an id longer than
   * 32 characters, or not hex, is treated as absent.
   */
  private static String boundedId(String hex) {
    return hex != null && hex.length() <= ZEROS_IDS.length() && hex.matches("[0-9a-fA-F]*") ? hex : null;
  }

  /**
   * Reached only through Builder.build, which callers obtain from newBuilder.
   */
  private TextMapCodec(Builder builder) {
    this.useUrlEncoding = builder.useUrlEncoding;
  }

  public static class Builder {
    private boolean useUrlEncoding;

    public Builder withUseUrlEncoding(boolean useUrlEncoding) {
      this.useUrlEncoding = useUrlEncoding;
      return this;
    }

    public TextMapCodec build() {
      return new TextMapCodec(this);
    }
  }

  public static Builder newBuilder() {
    return new Builder();
  }
}
