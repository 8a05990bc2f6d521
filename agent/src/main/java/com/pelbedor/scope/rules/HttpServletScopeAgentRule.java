/*
 * Wraps each HTTP request handled by the servlet base class in a server span by weaving advice
 * into its service method. On entry the advice reads the request reflectively (headers,
 * attributes, method, URL and peer), picks a parent context, builds and activates a span, tags
 * headers and optionally the body, and may start a coverage session. The span and its scope travel
 * in a ScopeSpanContainer that Byte Buddy passes from the enter advice to the exit advice. On exit
 * the advice tags response headers and status, marks errors, attaches coverage data, and then
 * finishes the span and closes the scope. Both advices catch their own exceptions and log the
 * whole cause chain, so the servlet's own work goes on.
 */
package com.pelbedor.scope.rules;

import com.pelbedor.scope.ScopeGlobalTracer;
import com.pelbedor.scope.ScopeSpanContainer;
import com.pelbedor.scope.agent.ScopeClassLoaderMatcher;
import com.pelbedor.scope.coverage.CoverageSession;
import com.pelbedor.scope.coverage.CoverageSessionAnalyzer;
import com.pelbedor.scope.coverage.CoverageSessionInfo;
import com.pelbedor.scope.coverage.CoverageSessionReport;
import com.pelbedor.scope.coverage.GlobalCoverageReporter;
import com.pelbedor.scope.coverage.ScopeCoverageExtractor;
import com.pelbedor.scope.coverage.extractor.model.ScopeCoverageData;
import com.pelbedor.scope.events.EventFieldsFactory;
import com.pelbedor.scope.events.exception.ThrowableEvent;
import com.pelbedor.scope.jdk.reflection.ReflectionContext;
import com.pelbedor.scope.logger.ScopeLogger;
import com.pelbedor.scope.logger.ScopeLoggerResolver;
import com.pelbedor.scope.propagation.carriers.TextMapCarrierAdapter;
import com.pelbedor.scope.rules.headers.ServletHttpHeadersAdapter;
import com.pelbedor.scope.rules.http.HttpHeadersExtractorForSpan;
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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher;
import net.bytebuddy.matcher.ElementMatchers;

import org.apache.commons.lang3.StringUtils;

/**
 * Supplies the base rule with a type matcher, a class loader matcher and a map from method
 * matchers to advice class names.
 */
public class HttpServletScopeAgentRule extends AbstractScopeAgentRule {
    @Override
    protected ElementMatcher<? super TypeDescription> typeMatcher() {
        // Matches by exact class name, so this matcher selects the servlet base class itself and
        // not its subclasses.
        return ElementMatchers.named("javax.servlet.http.HttpServlet");
    }

    @Override
    protected ElementMatcher<ClassLoader> classLoaderMatcher() {
        // Keyed on the same class name as the type matcher, so both checks look for the same
        // servlet class.
        return ScopeClassLoaderMatcher.hasClassesNamed("javax.servlet.http.HttpServlet");
    }

    @Override
    protected Map<? extends ElementMatcher<? super MethodDescription>, String> transformers() {
        // Each entry pairs a method matcher with the name of the advice class to weave into the
        // methods it matches.
        final Map<ElementMatcher<? super MethodDescription>, String> transformers =
                new HashMap<ElementMatcher<? super MethodDescription>, String>();

        // HttpServlet has a public service overload taking ServletRequest and a protected one
        // taking HttpServletRequest; this matcher tests only the first parameter's type, so it
        // selects the second.
        transformers.put(ElementMatchers.named("service")
                .and(ElementMatchers.takesArgument(0, ElementMatchers
                        .named("javax.servlet.http.HttpServletRequest"))),
                HttpServletScopeAgentRule.class.getName() + "$HttpServletServiceAdvice");

        return transformers;
    }


    @SuppressWarnings("unused")
    public static class HttpServletServiceAdvice {
        @Advice.OnMethodEnter
        public static ScopeSpanContainer enter(
                @Advice.This Object servlet,
                @Advice.AllArguments Object[] args) {
            // With no arguments there is no request to read; returning null also makes the exit
            // advice do nothing.
            if (args.length == 0) return null;
            try {
                ReflectionContext reflectionContext = ReflectionContext.INSTANCE;

                /* Access reflection data for request interface class */
                Object request = args[0];
                // Methods are looked up on the request's runtime class and through its own class
                // loader, so the calls bind to the servlet classes the application loaded.
                String requestClassName = request.getClass().getName();
                ClassLoader requestClassLoader = request.getClass().getClassLoader();

                Method getRequestMethodMethod =
                        reflectionContext.getScopeMethod(requestClassName, requestClassLoader,
                                "getMethod");
                Method getQueryStringMethod =
                        reflectionContext.getScopeMethod(requestClassName, requestClassLoader,
                                "getQueryString");
                Method getRequestUrlMethod =
                        reflectionContext.getScopeMethod(requestClassName, requestClassLoader,
                                "getRequestURL");
                Method getRemoteHostMethod =
                        reflectionContext.getScopeMethod(requestClassName, requestClassLoader,
                                "getRemoteHost");
                Method getRemoteAddrMethod =
                        reflectionContext.getScopeMethod(requestClassName, requestClassLoader,
                                "getRemoteAddr");
                Method getRemotePortMethod =
                        reflectionContext.getScopeMethod(requestClassName, requestClassLoader,
                                "getRemotePort");
                Method getRequestInputStream =
                        reflectionContext.getScopeMethod(requestClassName, requestClassLoader,
                                "getInputStream");

                Method getRequestHeaderNamesMethod =
                        reflectionContext.getScopeMethod(requestClassName, requestClassLoader,
                                "getHeaderNames");
                Method getRequestHeaderMethod =
                        reflectionContext.getScopeMethod(requestClassName, requestClassLoader,
                                "getHeader", String.class);

                // Only the value getHeader returns is kept for each name, so a header with several
                // values keeps just that one.
                Enumeration<String> reqHeaderNames =
                        (Enumeration<String>) getRequestHeaderNamesMethod.invoke(request);
                Map<String, String> reqHeaders = new HashMap<String, String>();
                while (reqHeaderNames.hasMoreElements()) {
                    String headerName = reqHeaderNames.nextElement();
                    reqHeaders.put(headerName, (String) getRequestHeaderMethod.invoke(request, headerName));
                }

                /* Access attributes from request */
                Method getAttributesNamesMethod =
                        reflectionContext.getScopeMethod(requestClassName, requestClassLoader,
                                "getAttributeNames");
                Method getAttributeMethod =
                        reflectionContext.getScopeMethod(requestClassName, requestClassLoader,
                                "getAttribute", String.class);

                Enumeration<String> attributesNames =
                        (Enumeration<String>) getAttributesNamesMethod.invoke(request);
                // Only String attributes are kept because the carrier below is a map of strings;
                // other attribute values are dropped.
                Map<String, String> attributes = new HashMap<String, String>();
                while (attributesNames.hasMoreElements()) {
                    String attributeName = attributesNames.nextElement();
                    Object attributeValue = getAttributeMethod.invoke(request, attributeName);
                    if (attributeValue instanceof String) {
                        attributes.put(attributeName, (String) attributeValue);
                    }
                }

                /* Tracer definition */
                Tracer tracer = ScopeGlobalTracer.get();
                /* Request headers and attibutes */
                SpanContext headersParentSpanCtx = tracer.extract(Format.Builtin.HTTP_HEADERS,
                        new TextMapCarrierAdapter(reqHeaders));
                // Attributes are read with TEXT_MAP while headers use HTTP_HEADERS; both go
                // through the same string-map carrier.
                SpanContext attributesParentSpanCtx = tracer.extract(Format.Builtin.TEXT_MAP,
                        new TextMapCarrierAdapter(attributes));
                // Both results are compared with the EMPTY sentinel; a null result from extract
                // would throw here, and the catch below would then skip the span.
                boolean useHeadersCtx = !headersParentSpanCtx
                        .equals(com.pelbedor.scope.SpanContext.EMPTY);
                boolean useAttrsCtx = !attributesParentSpanCtx
                        .equals(com.pelbedor.scope.SpanContext.EMPTY);
                // Attributes win over headers; if neither carries a context the span becomes a
                // root span.
                SpanContext parentSpanCtx = (useAttrsCtx ? attributesParentSpanCtx
                        : (useHeadersCtx ? headersParentSpanCtx : null));

                String requestMethod = (String) getRequestMethodMethod.invoke(request);
                String queryString = (String) getQueryStringMethod.invoke(request);
                // getRequestURL returns a StringBuffer without the query string, which is added
                // back below.
                String requestUrl = ((StringBuffer) getRequestUrlMethod.invoke(request)).toString();
                String remoteHost = (String) getRemoteHostMethod.invoke(request);
                String remoteAddr = (String) getRemoteAddrMethod.invoke(request);
                // The reflective result is unboxed, so an Integer must come back.
                int remotePort = (int) getRemotePortMethod.invoke(request);

                /* Build a new span */
                String operationName = String.format("HTTP %s", requestMethod);
                Tracer.SpanBuilder spanBuilder;
                if (parentSpanCtx == null) {
                    spanBuilder = tracer.buildSpan(operationName);
                } else {
                    spanBuilder = tracer.buildSpan(operationName).asChildOf(parentSpanCtx);
                }
                // The URL tag appends the query only when it is non-empty: URL U with query "a=1"
                // gives "U?a=1", while a null or empty query gives U alone; with address A and
                // port 8080, peer.address becomes "A:8080".
                Span span = spanBuilder.withTag(TagKeys.SPAN_KIND, "server")
                        .withTag(TagKeys.COMPONENT, "java-http-servlet")
                        .withTag(
                                TagKeys.Network.HTTP_URL,
                                StringUtils.isNotEmpty(queryString)
                                        ? String.format("%s?%s", requestUrl, queryString)
                                        : requestUrl
                        )
                        .withTag(TagKeys.Network.HTTP_METHOD, requestMethod)
                        .withTag(TagKeys.Network.PEER_HOSTNAME, remoteHost)
                        .withTag(TagKeys.Network.PEER_IPV4, remoteAddr)
                        .withTag("peer.address", String.format("%s:%s", remoteAddr,
                                String.valueOf(remotePort)))
                        .withTag(TagKeys.Network.PEER_PORT, remotePort)
                        .withTag(TagKeys.Network.PEER_SERVICE, "http")
                        .start();

                /* Tag http request headers*/
                Map<String, String> httpReqHeaders =
                        HttpHeadersExtractorForSpan.DEFAULT
                                .extract(new ServletHttpHeadersAdapter(reqHeaders));
                // The header map is first passed through the default extractor, and its result is
                // stored as one object tag.
                SpanUtils.INSTANCE.setTagObject(span, "http.request_headers", httpReqHeaders);

                // The setting is unboxed to boolean, so a null or non-Boolean value throws and is
                // handled by the catch below.
                boolean httpPayloadEnabled =
                        (boolean) ScopeSettingsResolver.INSTANCE.get().getSetting("SCOPE_INSTRUMENTATION_HTTP_PAYLOADS");
                /* Tag request payload when enabled */
                if (httpPayloadEnabled) {
                    // GET bodies are not read; the payload is tagged as an empty string.
                    if ("GET".equalsIgnoreCase(requestMethod)) {
                        span.setTag("http.request_payload", "");
                    }
                    /* For all POST, PUT, others tries to read body*/
                    else {
                        Method getRequestContentLengthLong =
                                reflectionContext.getScopeMethod(requestClassName, requestClassLoader,
                                        "getContentLengthLong");
                        // The servlet API returns -1 when the length is unknown, so only a
                        // declared length of exactly zero skips reading the body.
                        long contentLength = (long) getRequestContentLengthLong.invoke(request);
                        if (contentLength == 0) {
                            span.setTag("http.request_payload", "");
                        } else {
                            Object inputStreamObj = getRequestInputStream.invoke(request);
                            // The body is read only when the stream exists and reports mark
                            // support; otherwise the text is empty and the payload is tagged
                            // not_accessible.
                            String requestStr = inputStreamObj != null
                                    && ((InputStream) inputStreamObj).markSupported()
                                    ? ScopeIOUtils.getSubstring((InputStream) inputStreamObj)
                                    : "";
                            // The two tags complement each other: a non-empty body sets the
                            // payload and clears the unavailable tag, while an empty one does the
                            // reverse.
                            span.setTag(
                                    "http.request_payload",
                                    StringUtils.isNoneEmpty(requestStr) ? requestStr : null
                            );
                            span.setTag(
                                    "http.request_payload.unavailable",
                                    StringUtils.isNotEmpty(requestStr) ? null : "not_accessible"
                            );
                        }
                    }
                } else {
                    // With payload capture off, no body is read and the unavailable tag records
                    // why.
                    span.setTag("http.request_payload.unavailable", "disabled");
                }

                // The baggage item comes from the parent context; a missing item parses as false.
                boolean coverageInPreviousSpan =
                        Boolean.parseBoolean(
                                span.getBaggageItem("coverage.enabled")
                        );
                boolean coverageIsConfigured =
                        (boolean) ScopeSettingsResolver.INSTANCE.get()
                                .getSetting("SCOPE_CODE_PATH_ENABLED");
                // Either a parent asking for coverage or the local setting starts a session, and
                // the exit advice closes it.
                if (coverageInPreviousSpan || coverageIsConfigured) {
                    GlobalCoverageReporter.get().startSession();
                }
                /* Manually activate the new span */
                /* return a new span and a new scope inside a span container */
                return new ScopeSpanContainer(span, tracer.activateSpan(span));
            } catch (Exception e) {
                // Any failure leaves no span; returning null tells the exit advice to skip, and
                // service still runs.
                ScopeLogger logger = ScopeLoggerResolver.INSTANCE.get();
                logger.error("Error on javax.servlet.http.HttpServlet span: ");
                logger.error("\t\t Servlet: " + servlet + ", Request: " + args[0]);
                Throwable cause = e;
                // The do-while logs the caught exception first and then each nested cause until
                // getCause returns null.
                do {
                    logger.error("\t\t Cause: " + cause);
                    cause = cause.getCause();
                } while (cause != null);
                return null;
            }
        }

        /**
         * onThrowable makes this run also when service throws; throwable is null on a normal
         * return, and a thrown exception still propagates after this advice.
         */
        @Advice.OnMethodExit(onThrowable = Throwable.class)
        public static void exit(
                @Advice.This Object servlet,
                @Advice.AllArguments Object[] args,
                @Advice.Enter Object scopeSpanContainerObj,
                @Advice.Thrown Throwable throwable
        ) {
            // A null container means the enter advice skipped or failed, so there is no span to
            // finish.
            if (args.length == 0 || scopeSpanContainerObj == null) return;
            /* Get entered span container and related objects*/
            ScopeSpanContainer scopeSpanContainer = (ScopeSpanContainer) scopeSpanContainerObj;
            Span span = scopeSpanContainer.getSpan();
            Scope scope = scopeSpanContainer.getScope();
            try {
                ReflectionContext reflectionContext = ReflectionContext.INSTANCE;

                /* Access reflection data for request interface class */
                Object request = args[0];
                String requestClassName = request.getClass().getName();
                ClassLoader requestClassLoader = request.getClass().getClassLoader();
                // getAttribute is fetched here to read the error attribute further down.
                Method getAttributeMethod =
                        reflectionContext.getScopeMethod(requestClassName, requestClassLoader,
                                "getAttribute", String.class);


                /* Access reflection data for response interface class */
                Object response = args[1];
                String responseClassName = response.getClass().getName();
                ClassLoader responseClassLoader = response.getClass().getClassLoader();

                Method getResponseHeaderNamesMethod =
                        reflectionContext.getScopeMethod(responseClassName, responseClassLoader,
                                "getHeaderNames");
                Method getResponseHeaderMethod =
                        reflectionContext.getScopeMethod(responseClassName, responseClassLoader,
                                "getHeader", String.class);

                // The response lists header names as a Collection, unlike the request's
                // Enumeration, so a for loop is used here.
                Collection<String> resHeaderNames =
                        (Collection<String>) getResponseHeaderNamesMethod.invoke(response);
                Map<String, String> resHeaders = new HashMap<String, String>();
                for (String resHeaderName : resHeaderNames) {
                    resHeaders.put(resHeaderName,
                            (String) getResponseHeaderMethod.invoke(response, resHeaderName));
                }

                Map<String, String> httpResHeaders =
                        HttpHeadersExtractorForSpan.DEFAULT
                                .extract(new ServletHttpHeadersAdapter(resHeaders));
                SpanUtils.INSTANCE.setTagObject(span, "http.response_headers", httpResHeaders);

                // The response body is never captured; the tag records whether capture is off or
                // only not possible here.
                span.setTag(
                        "http.response_payload.unavailable",
                        (boolean) ScopeSettingsResolver.INSTANCE.get().getSetting("SCOPE_INSTRUMENTATION_HTTP_PAYLOADS")
                                ? "not_accessible"
                                : "disabled"
                );

                Method getStatusMethod = reflectionContext.getScopeMethod(responseClassName,
                        responseClassLoader, "getStatus");
                // The status is unboxed from the reflective call and is also used to decide the
                // error flag below.
                int statusCode = (int) getStatusMethod.invoke(response);
                span.setTag("http.status_code", statusCode);

                /* Tag stacktrace if error already exists on request */
                Throwable requestThrowable = (Throwable) getAttributeMethod.invoke(request,
                        "javax.servlet.error.exception");
                // With no exception, the status decides: 404 gives error true, while 200 or 302
                // gives false.
                if (throwable == null && requestThrowable == null) {
                    span.setTag("error", statusCode >= 400);
                } else {
                    // A thrown exception is preferred to the one stored on the request when both
                    // exist.
                    span.setTag("error", true);
                    ExceptionSourceCodeFrame exceptionSourceCodeFrame =
                            ExceptionSourceCodeFactory.INSTANCE.createFrame(throwable != null
                                    ? throwable
                                    : requestThrowable);
                    ThrowableEvent.Builder throwableEventBuilder = ThrowableEvent.newBuilder();
                    throwableEventBuilder.withEventType("error")
                            .withThrowable(exceptionSourceCodeFrame.getUserThrowable())
                            .withSource(exceptionSourceCodeFrame
                                    .getSourceCodeFrame().getLinkPathWithMethodLine());
                    // The error is logged on the span as event fields built from the user
                    // throwable and its source location.
                    span.log(EventFieldsFactory.INSTANCE.createFields(throwableEventBuilder.build()));
                }

                /* Code coverage activation and reporting */
                boolean coverageInPreviousSpan =
                        Boolean.parseBoolean(
                                span.getBaggageItem("coverage.enabled")
                        );
                boolean coverageIsConfigured =
                        (boolean) ScopeSettingsResolver.INSTANCE.get()
                                .getSetting("SCOPE_CODE_PATH_ENABLED");
                // Coverage data is reported only when a session is still active, so an absent
                // session adds nothing.
                CoverageSession currentCoverageSession = GlobalCoverageReporter.get().activeSession();
                // The same two conditions as on entry are checked again; closing the session turns
                // its raw info into a report and then into span data.
                if ((coverageInPreviousSpan || coverageIsConfigured) && currentCoverageSession != null) {
                    CoverageSessionInfo coverageSessionInfo = currentCoverageSession.close();
                    CoverageSessionReport coverageReport =
                            CoverageSessionAnalyzer.INSTANCE.analyze(coverageSessionInfo);
                    ScopeCoverageData coverageData =
                            ScopeCoverageExtractor.INSTANCE.analyze(coverageReport);
                    SpanUtils.INSTANCE.setTagObject(span, "service.coverage", coverageData);
                }
            } catch (Exception e) {
                // Failures here are logged like the enter advice, but the span is still closed in
                // finally.
                ScopeLogger logger = ScopeLoggerResolver.INSTANCE.get();
                logger.error("Error on creating javax.servlet.http.HttpServlet span: ");
                logger.error("\t\t Servlet: " + servlet + ", Request: " + args[0]);
                Throwable cause = e;
                do {
                    logger.error("\t\t Cause: " + cause);
                    cause = cause.getCause();
                } while (cause != null);
            } finally {
                /* Close span and scope, also when a step above failed */
                span.finish();
                scope.close();
            }
        }
    }
}
