package com.pelbedor.scope;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.entry;

import com.pelbedor.scope.exceptions.UnsupportedFormatException;
import com.pelbedor.scope.propagation.carriers.TextMapCarrierAdapter;

import io.opentracing.propagation.BinaryAdapters;
import io.opentracing.propagation.Format;
import io.opentracing.propagation.TextMap;
import io.opentracing.propagation.TextMapAdapter;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ScopeTracerPropagationTest {

  private final ScopeTracer tracer = ScopeTracer.Builder.newDefault().build();

  private SpanContext childContext() {
    io.opentracing.Span root = tracer.buildSpan("root").start();
    // A space and an ampersand, so the HTTP_HEADERS test sees them encoded.
    root.setBaggageItem("user.name", "a b&c");
    return (SpanContext) tracer.buildSpan("child").asChildOf(root).start().context();
  }

  @Test
  public void textMapInjectsBothFormatsAndExtractsTheSameContext() {
    SpanContext context = childContext();
    Map<String, String> carrier = new HashMap<>();

    tracer.inject(context, Format.Builtin.TEXT_MAP, new TextMapCarrierAdapter(carrier));

    // ot-tracer-spanid carries the 64-bit form and traceparent the full span id. Flags 01 mark the
    // trace as sampled, and the baggage key's dot becomes a dash in tracestate.
    assertThat(carrier)
        .containsEntry("ot-tracer-traceid", context.toTraceId())
        .containsEntry("ot-tracer-spanid", context.toSpanId64bitStr())
        .containsEntry("ot-tracer-parentspanid", context.toParentSpanId64bitStr())
        .containsEntry("ot-tracer-sampled", "true")
        .containsEntry("ot-baggage-user.name", "a b&c")
        .containsEntry("traceparent", "00-" + context.toTraceId() + "-" + context.toSpanId() + "-01")
        .containsEntry("tracestate", "scope/user-name=a b&c");

    // traceparent wins over the ot-tracer- fields: full ids, no parent.
    SpanContext extracted = (SpanContext) tracer.extract(Format.Builtin.TEXT_MAP, new TextMapAdapter(carrier));
    assertThat(extracted.getTraceId()).isEqualTo(context.getTraceId());
    assertThat(extracted.getSpanId()).isEqualTo(context.getSpanId());
    assertThat(extracted.getParentSpanId()).isNull();
    // hasSize(1) checks that the item carried in both ot-baggage and tracestate appears once.
    assertThat(extracted.getBaggage()).containsEntry("user.name", "a b&c").hasSize(1);
  }

  @Test
  public void baggageKeysComeBackAsInjected() {
    io.opentracing.Span span = tracer.buildSpan("root").start();
    // A mixed-case key and a dotted key. Neither may come back lowercased or with a dash.
    span.setBaggageItem("User-Id", "42");
    span.setBaggageItem("a.b", "c");
    for (Format<TextMap> format : Arrays.asList(Format.Builtin.TEXT_MAP, Format.Builtin.HTTP_HEADERS)) {
      Map<String, String> carrier = new HashMap<>();
      tracer.inject(span.context(), format, new TextMapCarrierAdapter(carrier));

      SpanContext extracted = (SpanContext) tracer.extract(format, new TextMapAdapter(carrier));
      assertThat(extracted.getBaggage()).containsOnly(entry("User-Id", "42"), entry("a.b", "c"));
    }

    // A tracestate alone still carries the baggage, dashes read as dots.
    Map<String, String> carrier = new HashMap<>();
    carrier.put("tracestate", "scope/user-name=v");
    assertThat(((SpanContext) tracer.extract(Format.Builtin.TEXT_MAP, new TextMapAdapter(carrier))).getBaggage())
        .containsOnly(entry("user.name", "v"));
  }

  @Test
  public void otTracerFieldsAloneArePaddedTo128Bits() {
    Map<String, String> carrier = new HashMap<>();
    // A full 32-hex-digit trace id is kept as is. Span ids "abc" and "def" are left-padded with
    // zeros to 32 digits.
    carrier.put("ot-tracer-traceid", "00000000000000010000000000000002");
    carrier.put("ot-tracer-spanid", "abc");
    carrier.put("ot-tracer-parentspanid", "def");
    carrier.put("ot-baggage-k", "v");

    SpanContext extracted = (SpanContext) tracer.extract(Format.Builtin.TEXT_MAP, new TextMapAdapter(carrier));

    assertThat(extracted.toTraceId()).isEqualTo("00000000000000010000000000000002");
    assertThat(extracted.toSpanId()).isEqualTo("00000000000000000000000000000abc");
    assertThat(extracted.toParentSpanId()).isEqualTo("00000000000000000000000000000def");
    assertThat(extracted.getBaggage()).containsEntry("k", "v");
    // The ot-tracer fields alone are enough to make a trace.
    assertThat(extracted.hasTrace()).isTrue();
  }

  @Test
  public void httpHeadersAreUrlEncodedAndDecodedBack() {
    SpanContext context = childContext();
    Map<String, String> carrier = new HashMap<>();

    tracer.inject(context, Format.Builtin.HTTP_HEADERS, new TextMapCarrierAdapter(carrier));

    // Form URL encoding: a space becomes "+" and "&" becomes "%26".
    assertThat(carrier).containsEntry("ot-baggage-user.name", "a+b%26c");
    SpanContext extracted = (SpanContext) tracer.extract(Format.Builtin.HTTP_HEADERS, new TextMapAdapter(carrier));
    assertThat(extracted.getTraceId()).isEqualTo(context.getTraceId());
    assertThat(extracted.getSpanId()).isEqualTo(context.getSpanId());
    assertThat(extracted.getBaggage()).containsEntry("user.name", "a b&c");
  }

  @Test
  public void emptyCarrierGivesEmptyContextAndUnknownFormatsAreRefused() {
    // An empty carrier yields SpanContext.EMPTY, not null.
    assertThat(tracer.extract(Format.Builtin.HTTP_HEADERS, new TextMapAdapter(new HashMap<String, String>())))
        .isEqualTo(SpanContext.EMPTY);
    assertThat(SpanContext.EMPTY.hasTrace()).isFalse();

    // Only the text formats are supported. Binary inject and binary extract both throw.
    assertThatThrownBy(() -> tracer.inject(childContext(), Format.Builtin.BINARY_INJECT, BinaryAdapters.injectionCarrier(ByteBuffer.allocate(8))))
        .isInstanceOf(UnsupportedFormatException.class);
    assertThatThrownBy(() -> tracer.extract(Format.Builtin.BINARY_EXTRACT, BinaryAdapters.extractionCarrier(ByteBuffer.allocate(8))))
        .isInstanceOf(UnsupportedFormatException.class);
  }
}
