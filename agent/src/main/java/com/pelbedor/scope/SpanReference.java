package com.pelbedor.scope;

/**
 * A span's link to another context, typed References.CHILD_OF or References.FOLLOWS_FROM.
 */
public class SpanReference {
  private final SpanContext spanContext;
  private final String type;

  /**
   * Neither argument is checked for null; type is kept as given.
   */
  public SpanReference(SpanContext spanContext, String type) {
    this.spanContext = spanContext;
    this.type = type;
  }

  public SpanContext getSpanContext() {
    return spanContext;
  }

  public String getType() {
    return type;
  }
}
