/*
 * Traces each call to the service method of javax.servlet.http.HttpServlet that takes an
 * HttpServletRequest first, as a server span. The enter advice reads the request by reflection,
 * picks a parent context from request attributes or headers, then starts and activates a span. It
 * tags the span with URL, method, peer data, filtered headers and, if enabled, the request body,
 * and may start a coverage session. The exit advice gets the span and its scope from enter through
 * a ScopeSpanContainer. It adds response headers, status, error details and coverage data, then
 * finishes the span and closes the scope. Every servlet call goes through methods looked up by the
 * class name and class loader of the actual request or response object.
 */
package com.pelbedor.scope.rules;

import com.pelbedor.scope.ScopeGlobalTracer;
import com.pelbedor.scope.ScopeSpanContainer;
import com.pelbedor.scope.coverage.CoverageSession;
import com.pelbedor.scope.coverage.CoverageSessionAnalyzer;
import com.pelbedor.scope.coverage.CoverageSessionInfo;
import com.pelbedor.scope.coverage.CoverageSessionReport;
import com.pelbedor.scope.coverage.GlobalCoverageReporter;
import com.pelbedor.scope.coverage.ScopeCoverageExtractor;
import com.pelbedor.scope.coverage.extractor.model.ScopeCoverageData;
import org.apache.commons.lang3.StringUtils;
import com.pelbedor.scope.events.EventFieldsFactory;
import com.pelbedor.scope.events.exception.ThrowableEvent;
import com.pelbedor.scope.jdk.reflection.ReflectionContext;
import com.pelbedor.scope.propagation.carriers.TextMapCarrierAdapter;
import com.pelbedor.scope.rules.headers.ServletHttpHeadersAdapter;
import com.pelbedor.scope.rules.http.HttpHeadersExtractorForSpan;
import com.pelbedor.scope.rules.transformer.ScopeAgentAdvicedTransformer;
import com.pelbedor.scope.settings.ScopeSettingsResolver;
import com.pelbedor.scope.utils.ScopeIOUtils;
import com.pelbedor.scope.utils.SpanUtils;
import com.pelbedor.scope.utils.sourcecode.ExceptionSourceCodeFactory;
import com.pelbedor.scope.utils.sourcecode.ExceptionSourceCodeFrame;
import com.pelbedor.scope.utils.tag.TagKeys;

import io.opentracing.Scope;
import io.opentracing.Span;
import io.opentracing.SpanContext;
import io.opentracing.Tracer;
import io.opentracing.propagation.Format;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.matcher.ElementMatchers;

/**
 * Agent rule whose only job is to attach HttpServletServiceAdvice to the servlet base class.
 */
public class HttpServletScopeAgentRule extends AbstractScopeAgentRule {
    @Override
    protected Iterable<? extends AgentBuilder> transformers() {
        // ElementMatchers.named matches the exact type name, so only HttpServlet itself is
        // transformed; the takesArgument filter keeps the HttpServletRequest overload of service
        // and leaves service(ServletRequest, ServletResponse) alone.
        return Collections.singleton(
                newAgentBuilder()
                        .type(ElementMatchers.named("javax.servlet.http.HttpServlet"))
                        .transform(new ScopeAgentAdvicedTransformer(
                                HttpServletServiceAdvice.class,
                                ElementMatchers.named("service")
                                        .and(
                                                ElementMatchers.takesArgument(
                                                        0,
                                                        ElementMatchers.named("javax.servlet.http.HttpServletRequest"))))));
    }

    /**
     * Byte Buddy inlines these static methods into the matched service method, so the only state
     * passed from enter to exit is the value enter returns.
     */
    public static class HttpServletServiceAdvice {
        @Advice.OnMethodEnter
        public static ScopeSpanContainer enter(
                @Advice.This Object servlet,
                @Advice.AllArguments Object[] args) {
            // A null return makes exit skip all of its work, because exit checks for it.
            if (args.length == 0) return null;
            // Any reflective or tracing failure below is rethrown as a RuntimeException and leaves
            // enter.
            try {
                final ReflectionContext reflectionContext = ReflectionContext.INSTANCE;
                final Object request = args[0];
                final String requestClassName = request.getClass().getName();
                final ClassLoader requestClassLoader = request.getClass().getClassLoader();
                // Each lookup passes the request's own class name and loader, plus parameter types
                // where the method takes arguments, as with getHeader(String).
                final Method getRequestMethodMethod = reflectionContext.getScopeMethod(requestClassName, requestClassLoader, "getMethod");
                final Method getQueryStringMethod = reflectionContext.getScopeMethod(requestClassName, requestClassLoader, "getQueryString");
                final Method getRequestURLMethod = reflectionContext.getScopeMethod(requestClassName, requestClassLoader, "getRequestURL");
                final Method getRemoteHostMethod = reflectionContext.getScopeMethod(requestClassName, requestClassLoader, "getRemoteHost");
                final Method getRemoteAddrMethod = reflectionContext.getScopeMethod(requestClassName, requestClassLoader, "getRemoteAddr");
                final Method getRemotePortMethod = reflectionContext.getScopeMethod(requestClassName, requestClassLoader, "getRemotePort");
                final Method getRequestInputStream = reflectionContext.getScopeMethod(requestClassName, requestClassLoader, "getInputStream");
                final Method getRequestContentLengthLong = reflectionContext.getScopeMethod(requestClassName, requestClassLoader, "getContentLengthLong");
                final Method getRequestHeaderNamesMethod = reflectionContext.getScopeMethod(requestClassName, requestClassLoader, "getHeaderNames");
                final Method getRequestHeaderMethod = reflectionContext.getScopeMethod(requestClassName, requestClassLoader, "getHeader", String.class);

                // getHeader gives one value per name, so a header sent several times is stored
                // with just that value, and a repeated name overwrites the earlier map entry.
                final Enumeration<String> reqHeaderNames = (Enumeration<String>) getRequestHeaderNamesMethod.invoke(request);
                Map<String, String> reqHeaders = new HashMap<>();
                while (reqHeaderNames.hasMoreElements()) {
                    final String headerName = reqHeaderNames.nextElement();
                    reqHeaders.put(headerName, (String) getRequestHeaderMethod.invoke(request, headerName));
                }

                final Method getAttributesNamesMethod = reflectionContext.getScopeMethod(requestClassName, requestClassLoader, "getAttributeNames");
                final Method getAttributeMethod = reflectionContext.getScopeMethod(requestClassName, requestClassLoader, "getAttribute", String.class);
                // Only String-valued attributes are kept, since the map feeds a text-map carrier;
                // other attribute types are dropped.
                final Enumeration<String> attributesNames = (Enumeration<String>) getAttributesNamesMethod.invoke(request);
                Map<String, String> attributes = new HashMap<>();
                while (attributesNames.hasMoreElements()) {
                    final String attributeName = attributesNames.nextElement();
                    final Object attributeValue = getAttributeMethod.invoke(request, attributeName);
                    if (attributeValue instanceof String) {
                        attributes.put(attributeName, (String) attributeValue);
                    }
                }

                final Tracer tracer = ScopeGlobalTracer.get();
                // Headers are extracted in HTTP_HEADERS format and attributes in TEXT_MAP format,
                // each from its own map.
                final SpanContext headersParentSpanCtx = tracer.extract(Format.Builtin.HTTP_HEADERS, new TextMapCarrierAdapter(reqHeaders));
                final SpanContext attributesParentSpanCtx = tracer.extract(Format.Builtin.TEXT_MAP, new TextMapCarrierAdapter(attributes));

                // A parent context propagated via request attributes takes precedence over one from headers
                final boolean useHeadersCtx = !headersParentSpanCtx.equals(com.pelbedor.scope.SpanContext.EMPTY);
                final boolean useAttrsCtx = !attributesParentSpanCtx.equals(com.pelbedor.scope.SpanContext.EMPTY);
                // With contexts in both attributes and headers, the attribute one wins; with only
                // headers, that one is used; with neither, parentSpanCtx is null and the span
                // becomes a root span.
                final SpanContext parentSpanCtx = useAttrsCtx ? attributesParentSpanCtx : useHeadersCtx ? headersParentSpanCtx : null;

                final String requestMethod = ((String) getRequestMethodMethod.invoke(request));
                final String queryString = (String) getQueryStringMethod.invoke(request);
                // getRequestURL returns a StringBuffer without the query string, which is added
                // back when the URL tag is built.
                final String requestURL = ((StringBuffer) getRequestURLMethod.invoke(request)).toString();
                final String remoteHost = (String) getRemoteHostMethod.invoke(request);
                final String remoteAddr = (String) getRemoteAddrMethod.invoke(request);
                final int remotePort = (int) getRemotePortMethod.invoke(request);

                // For a POST request the operation name is "HTTP POST".
                final String operationName = String.format("HTTP %s", requestMethod);

                // asChildOf is only called when a parent was found, so a missing parent never
                // reaches the builder.
                final io.opentracing.Tracer.SpanBuilder spanBuilder = parentSpanCtx == null ? tracer.buildSpan(operationName) : tracer.buildSpan(operationName).asChildOf(parentSpanCtx);
                final Span span = spanBuilder
                        .withTag(TagKeys.SPAN_KIND, "server")
                        .withTag(TagKeys.COMPONENT, "java-http-servlet")
                        .withTag(TagKeys.Network.HTTP_URL, StringUtils.isNotEmpty(queryString) ? String.format("%s?%s", requestURL, queryString) : requestURL)
                        .withTag(TagKeys.Network.HTTP_METHOD, requestMethod)
                        .withTag(TagKeys.Network.PEER_HOSTNAME, remoteHost)
                        .withTag(TagKeys.Network.PEER_IPV4, remoteAddr)
                        .withTag("peer.address", String.format("%s:%s", remoteAddr, String.valueOf(remotePort)))
                        .withTag(TagKeys.Network.PEER_PORT, remotePort)
                        .withTag(TagKeys.Network.PEER_SERVICE, "http")
                        .start();

                // Headers go through the default extractor before tagging, so the tag may hold
                // fewer headers than the request has.
                Map<String, String> httpReqHeaders = HttpHeadersExtractorForSpan.DEFAULT.extract(new ServletHttpHeadersAdapter(reqHeaders));
                SpanUtils.INSTANCE.setTagObject(span, "http.request_headers", httpReqHeaders);
                // The payload setting is read as a Boolean; the body is only touched when it is
                // on.
                if ((Boolean) ScopeSettingsResolver.INSTANCE.get().getSetting("SCOPE_INSTRUMENTATION_HTTP_PAYLOADS")) {
                    // GET requests get an empty payload tag without reading the input stream.
                    if ("GET".equalsIgnoreCase(requestMethod)) {
                        span.setTag("http.request_payload", "");
                    } else {
                        // getContentLengthLong returns -1 when the length is unknown, so only an
                        // explicit zero skips reading; -1 goes on to the stream branch.
                        long contentLength = (long) getRequestContentLengthLong.invoke(request);
                        if (contentLength == 0) {
                            span.setTag("http.request_payload", "");
                        } else {
                            final Object inputStreamObj = getRequestInputStream.invoke(request);
                            // A null stream or one without mark support gives an empty string
                            // instead of being read.
                            final String requestStr = inputStreamObj != null && ((InputStream) inputStreamObj).markSupported() ? ScopeIOUtils.getSubstring((InputStream) inputStreamObj) : "";
                            // Exactly one of the payload tag and the unavailable tag gets a
                            // non-null value, depending on whether text was read.
                            span.setTag("http.request_payload", StringUtils.isNoneEmpty(requestStr) ? requestStr : null);
                            span.setTag("http.request_payload.unavailable", StringUtils.isNotEmpty(requestStr) ? null : "not_accessible");
                        }
                    }
                } else {
                    // With payload capture off, only the reason tag is set and no payload tag is
                    // written.
                    span.setTag("http.request_payload.unavailable", "disabled");
                }

                // The coverage.enabled baggage item comes from the parent context, so an upstream
                // caller can turn on coverage for this request even when the local setting is off.
                final boolean coverageInPreviousSpan = java.lang.Boolean.parseBoolean(span.getBaggageItem("coverage.enabled"));
                final boolean coverageIsConfigured = (Boolean) ScopeSettingsResolver.INSTANCE.get().getSetting(
                        "SCOPE_CODE_PATH_ENABLED");
                if (coverageInPreviousSpan || coverageIsConfigured) {
                    GlobalCoverageReporter.get().startSession();
                }
                // The span is activated here so work inside service sees it as current; span and
                // scope travel together to exit.
                return new ScopeSpanContainer(span, tracer.activateSpan(span));
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        /**
         * onThrowable makes exit run also when service throws, in which case throwable is
         * non-null.
         */
        @Advice.OnMethodExit(onThrowable = Throwable.class)
        public static void exit(
                @Advice.This Object servlet,
                @Advice.AllArguments Object[] args,
                @Advice.Enter Object scopeSpanContainerObj,
                @Advice.Thrown Throwable throwable) {
            // Returns at once when enter produced no container, for example because there were no
            // arguments.
            if (args.length == 0 || scopeSpanContainerObj == null) return;
            final ScopeSpanContainer scopeSpanContainer = (ScopeSpanContainer) scopeSpanContainerObj;
            final Span span = scopeSpanContainer.getSpan();
            final Scope scope = scopeSpanContainer.getScope();
            try {
                final ReflectionContext reflectionContext = ReflectionContext.INSTANCE;
                final Object request = args[0];
                final String requestClassName = request.getClass().getName();
                final ClassLoader requestClassLoader = request.getClass().getClassLoader();
                final Method getAttributeMethod = reflectionContext.getScopeMethod(requestClassName, requestClassLoader, "getAttribute", String.class);

                // The second argument is taken as the response, and its methods are looked up
                // through its own class and loader, as with the request.
                Object response = args[1];
                final String responseClassName = response.getClass().getName();
                final ClassLoader responseClassLoader = response.getClass().getClassLoader();
                final Method getResponseHeaderNamesMethod = reflectionContext.getScopeMethod(responseClassName, responseClassLoader, "getHeaderNames");
                final Method getResponseHeaderMethod = reflectionContext.getScopeMethod(responseClassName, responseClassLoader, "getHeader", String.class);
                // Unlike the request, whose getHeaderNames returns an Enumeration, the response
                // returns a Collection, hence the different loop.
                final Collection<String> resHeaderNames = (Collection<String>) getResponseHeaderNamesMethod.invoke(response);
                Map<String, String> resHeaders = new HashMap<>();
                for (String resHeaderName : resHeaderNames) {
                    resHeaders.put(resHeaderName, (String) getResponseHeaderMethod.invoke(response, resHeaderName));
                }

                Map<String, String> httpResHeaders = HttpHeadersExtractorForSpan.DEFAULT.extract(new ServletHttpHeadersAdapter(resHeaders));
                SpanUtils.INSTANCE.setTagObject(span, "http.response_headers", httpResHeaders);

                // The response body is never captured: the tag says not_accessible when payload
                // capture is on and disabled when it is off.
                span.setTag("http.response_payload.unavailable", (Boolean) ScopeSettingsResolver.INSTANCE.get().getSetting("SCOPE_INSTRUMENTATION_HTTP_PAYLOADS") ? "not_accessible" : "disabled");

                final Method getStatusMethod = reflectionContext.getScopeMethod(responseClassName, responseClassLoader, "getStatus");
                // The status is read after service returns, so it is the final status set by the
                // servlet.
                final int statusCode = (int) getStatusMethod.invoke(response);
                span.setTag("http.status_code", statusCode);
                // The standard servlet error attribute holds an exception the container recorded
                // for the request, which counts as an error even when service itself returned
                // normally.
                final Throwable requestThrowable = (Throwable) getAttributeMethod.invoke(request, "javax.servlet.error.exception");
                if (throwable == null && requestThrowable == null) {
                    // Without any exception, the error flag follows the status: 404 gives true,
                    // 302 gives false.
                    span.setTag("error", statusCode >= 400);
                } else {
                    span.setTag("error", true);
                    // An exception thrown from service is preferred over the one in the request
                    // attribute when both exist.
                    final ExceptionSourceCodeFrame exceptionSourceCodeFrame = ExceptionSourceCodeFactory.INSTANCE.createFrame(throwable != null ? throwable : requestThrowable);

                    final ThrowableEvent.Builder throwableEventBuilder = ThrowableEvent.newBuilder();
                    throwableEventBuilder
                            .withEventType("error")
                            .withThrowable(exceptionSourceCodeFrame.getUserThrowable())
                            .withSource(exceptionSourceCodeFrame.getSourceCodeFrame().getLinkPathWithMethodLine());

                    // The error is logged on the span as event fields built from the throwable and
                    // its source location.
                    span.log(EventFieldsFactory.INSTANCE.createFields(throwableEventBuilder.build()));
                }

                final boolean coverageInPreviousSpan = java.lang.Boolean.parseBoolean(span.getBaggageItem("coverage.enabled"));
                final boolean coverageIsConfigured = (Boolean) ScopeSettingsResolver.INSTANCE.get().getSetting(
                        "SCOPE_CODE_PATH_ENABLED");
                final CoverageSession currentCoverageSession = GlobalCoverageReporter.get().activeSession();
                // The session is closed only under the same condition that started it in enter,
                // and only if one is still active, so a null session is skipped.
                if ((coverageInPreviousSpan || coverageIsConfigured) && currentCoverageSession != null) {
                    // Closing the session yields its info, which is analyzed into a report and
                    // then reduced to the coverage data tagged on the span.
                    final CoverageSessionInfo coverageSessionInfo = currentCoverageSession.close();
                    final CoverageSessionReport coverageReport =
                            CoverageSessionAnalyzer.INSTANCE.analyze(coverageSessionInfo);
                    final ScopeCoverageData coverageData =
                            ScopeCoverageExtractor.INSTANCE.analyze(coverageReport);

                    SpanUtils.INSTANCE.setTagObject(span, "service.coverage", coverageData);
                }
            } catch (Exception ex) {
                // Failures are rethrown wrapped, but the finally block still runs first.
                throw new RuntimeException(ex);
            } finally {
                // The span is finished before its scope is closed, also when a step above failed.
                // Closing the scope restores the span that was active before enter().
                span.finish();
                scope.close();
            }
        }
    }
}
