/*
 * Pairs an OpenTracing span with the Scope returned when it was activated, and carries optional
 * propagation data: a timestamp and a tag map created only on the first put. Writers go through
 * the synchronized putPropagationTag, while readers check the volatile map reference and see null
 * until a tag has been stored.
 */
package com.pelbedor.scope;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import io.opentracing.Scope;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ScopeSpanContainer {
  private final io.opentracing.Span span;
  private final Scope scope;
  /**
   * Stays null until the first put, so containers that never carry tags hold no map; volatile lets
   * the unsynchronized getters see the map once it exists.
   */
  private volatile ConcurrentMap<String, Object> propagationTagsMap;
  private Long timestamp;

  public ScopeSpanContainer(io.opentracing.Span span, Scope scope) {
    this.span = span;
    this.scope = scope;
    this.propagationTagsMap = null;
    this.timestamp = null;
  }

  public io.opentracing.Span getSpan() {
    return this.span;
  }

  public Scope getScope() {
    return this.scope;
  }

  public void setPropagationTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public Long getPropagationTimestamp() {
    return this.timestamp;
  }

  /**
   * Synchronized so two first puts cannot each create a map and lose one another's entry;
   * ConcurrentHashMap rejects a null key or value.
   */
  public synchronized void putPropagationTag(String key, Object value) {
    if (this.propagationTagsMap == null) this.propagationTagsMap = new ConcurrentHashMap<>();

    this.propagationTagsMap.put(key, value);
  }

  public Object getPropagationTag(String key) {
    if (this.propagationTagsMap == null) return null;
    return this.propagationTagsMap.get(key);
  }

  public void removePropagationTag(String key) {
    if (this.propagationTagsMap == null) return;
    this.propagationTagsMap.remove(key);
  }

  /**
   * Returns null when no tag was ever put.
   */
  protected Map<String, Object> getPropagationTagsMap() {
    return this.propagationTagsMap;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ScopeSpanContainer that = (ScopeSpanContainer) o;
    // Equality and hash cover span, scope and tags but not the timestamp, so two containers
    // differing only in timestamp are equal.
    return new EqualsBuilder()
        .append(span, that.span)
        .append(scope, that.scope)
        .append(propagationTagsMap, that.propagationTagsMap)
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(17, 37)
        .append(span)
        .append(scope)
        .append(propagationTagsMap)
        .toHashCode();
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this)
        .append("span", span)
        .append("scope", scope)
        .append("propagationTagsMap", propagationTagsMap)
        .toString();
  }
}
