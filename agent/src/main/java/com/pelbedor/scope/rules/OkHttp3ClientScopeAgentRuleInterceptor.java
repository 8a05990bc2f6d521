/*
 * Holds one shared OkHttp interceptor that records each outgoing call as a client span, but only
 * when a span is already active. For such calls it builds a tagged span and, depending on
 * settings, captures the call stack and the request body. It then activates the span, injects its
 * context into the request headers and proceeds down the chain. After that it tags the response
 * payload, headers and status, or on a throwable it marks the span as an error, logs an exception
 * event and rethrows. In every case the span is finished and its scope closed.
 */
package com.pelbedor.scope.rules;

import com.pelbedor.scope.ScopeGlobalTracer;
import com.pelbedor.scope.events.EventFieldsFactory;
import com.pelbedor.scope.events.exception.ThrowableEvent;
import com.pelbedor.scope.rules.headers.OkHttp3HeadersAdapter;
import com.pelbedor.scope.rules.http.HttpHeadersExtractorForSpan;
import com.pelbedor.scope.rules.propagation.carriers.RequestBuilderInjectAdapter;
import com.pelbedor.scope.sender.internal.HttpSender;
import com.pelbedor.scope.settings.ScopeSettingsResolver;
import com.pelbedor.scope.utils.ScopeIOUtils;
import com.pelbedor.scope.utils.SpanUtils;
import com.pelbedor.scope.utils.StacktraceUtils;
import com.pelbedor.scope.utils.StringUtils;
import com.pelbedor.scope.utils.sourcecode.ExceptionSourceCodeFactory;
import com.pelbedor.scope.utils.sourcecode.ExceptionSourceCodeFrame;
import com.pelbedor.scope.utils.tag.TagKeys;

import io.opentracing.Scope;
import io.opentracing.Span;
import io.opentracing.Tracer;
import io.opentracing.propagation.Format;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class OkHttp3ClientScopeAgentRuleInterceptor {
    /**
     * A single static instance is used so that the rule's contains() check can recognize it in a
     * builder's interceptor list.
     */
    public static final Interceptor SCOPE_OKHTTP_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // Requests sent by the agent itself are not traced
            if (HttpSender.SCOPE_JAVA_USER_AGENT.equals(chain.request().header("User-Agent")))
                return chain.proceed(chain.request());

            Tracer tracer = ScopeGlobalTracer.get();
            Request request = chain.request();
            Span previousActiveSpan = tracer.activeSpan();

            // Calls made with no active span pass through untouched and create no root span.
            if (previousActiveSpan == null) {
                return chain.proceed(request);
            } else {
                // For example, a POST request gets the operation name "HTTP POST".
                String operationName = String.format("HTTP %s", request.method());
                Span span = tracer.buildSpan(operationName)
                        .withTag(TagKeys.COMPONENT, "java-http")
                        .withTag(TagKeys.SPAN_KIND, "client")
                        .withTag(TagKeys.Network.HTTP_URL, request.url().toString())
                        .withTag(TagKeys.Network.HTTP_METHOD, request.method())
                        .withTag(TagKeys.Network.PEER_HOSTNAME, request.url().host())
                        .withTag(TagKeys.Network.PEER_PORT, request.url().port())
                        .withTag(TagKeys.Network.PEER_SERVICE, "http")
                        .start();


                SpanUtils.INSTANCE.setTagObject(span, "http.request_headers", HttpHeadersExtractorForSpan.DEFAULT.extract(new OkHttp3HeadersAdapter(request.headers())));
                // The setting value is unboxed as a boolean, and it is read again on each
                // intercepted call.
                if ((boolean) ScopeSettingsResolver.INSTANCE.get().getSetting("SCOPE_INSTRUMENTATION_HTTP_STACKTRACE")) {
                    SpanUtils.INSTANCE.setTagObject(span, "stacktrace", StacktraceUtils.INSTANCE.createStackTraceFields(Thread.currentThread().getStackTrace()));
                }
                if ((boolean) ScopeSettingsResolver.INSTANCE.get().getSetting("SCOPE_INSTRUMENTATION_HTTP_PAYLOADS")) {
                    // For GET the payload tag is set to an empty string without touching the body.
                    if ("GET".equalsIgnoreCase(request.method())) {
                        span.setTag("http.request_payload", "");
                    } else if (request.body() != null) {
                        // The body is written into an in-memory buffer to capture its text. The
                        // request passed on carries these bytes, as its own body may be readable
                        // only once.
                        Buffer buffer = new Buffer();
                        request.body().writeTo(buffer);
                        // The rebuilt request keeps the original method and content type, so only
                        // the body object is replaced.
                        request = request.newBuilder()
                                .method(request.method(), RequestBody.create(request.body().contentType(), buffer.snapshot()))
                                .build();
                        // The text is taken from a separate stream over the buffer, which leaves
                        // the bytes in the replacement body unread.
                        span.setTag("http.request_payload", ScopeIOUtils.getSubstring(buffer.inputStream()));
                    } else {
                        span.setTag("http.request_payload", "");
                    }
                } else {
                    span.setTag("http.request_payload.unavailable", "disabled");
                }

                // Request is immutable, so the trace headers are injected into a builder, and the
                // request is rebuilt from it inside the try.
                Request.Builder requestBuilder = request.newBuilder();
                // The span is activated before the call proceeds, so work further down the chain
                // sees it as the active span; the finally block closes this scope.
                Scope scope = tracer.activateSpan(span);
                tracer.inject(span.context(), Format.Builtin.HTTP_HEADERS, new RequestBuilderInjectAdapter(requestBuilder));
                try {

                    request = requestBuilder.build();
                    Response response = chain.proceed(request);
                    if ((boolean) ScopeSettingsResolver.INSTANCE.get().getSetting("SCOPE_INSTRUMENTATION_HTTP_PAYLOADS")) {
                        if (response.body() != null) {
                            // Only a body stream that supports mark is read; any other stream is
                            // tagged "not_accessible" and left unread.
                            if (response.body().byteStream() != null && response.body().byteStream().markSupported()) {
                                String responseStr = ScopeIOUtils.getSubstring(response.body().byteStream());
                                // The two tags are used as a pair: text such as "ok" sets the
                                // payload and leaves "unavailable" null, while empty text sets the
                                // payload to null and "unavailable" to "not_accessible".
                                span.setTag("http.response_payload", StringUtils.isNotEmpty(responseStr) ? responseStr : null);
                                span.setTag("http.response_payload.unavailable", StringUtils.isNotEmpty(responseStr) ? null : "not_accessible");
                            } else {
                                span.setTag("http.response_payload.unavailable", "not_accessible");
                            }
                        } else {
                            // A response with no body is recorded as an empty payload, not as
                            // unavailable.
                            span.setTag("http.response_payload", "");
                        }
                    } else {
                        span.setTag("http.response_payload.unavailable", "disabled");
                    }

                    SpanUtils.INSTANCE.setTagObject(span, "http.response_headers", HttpHeadersExtractorForSpan.DEFAULT.extract(new OkHttp3HeadersAdapter(response.headers())));
                    span.setTag("http.status_code", response.code());
                    return response;
                } catch (Throwable throwable) {
                    // The catch covers both the network call and the response tagging; the error
                    // is recorded on the span and the same throwable is rethrown to the caller.
                    span.setTag("error", true);
                    ExceptionSourceCodeFrame exceptionSourceCodeFrame = ExceptionSourceCodeFactory.INSTANCE.createFrame(throwable);
                    ThrowableEvent.Builder throwableEventBuilder = ThrowableEvent.newBuilder();
                    throwableEventBuilder.withEventType("error")
                            .withThrowable(exceptionSourceCodeFrame.getUserThrowable())
                            .withSource(exceptionSourceCodeFrame.getSourceCodeFrame().getLinkPathWithMethodLine());
                    span.log(EventFieldsFactory.INSTANCE.createFields(throwableEventBuilder.build()));
                    throw throwable;
                } finally {
                    // This runs on success and on failure alike, finishing the span before the
                    // scope that activated it is closed.
                    span.finish();
                    scope.close();
                }
            }
        }
    };
}
