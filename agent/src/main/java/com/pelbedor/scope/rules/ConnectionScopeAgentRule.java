/*
 * Byte Buddy advice wraps every implementation of java.sql.Connection. On entry it starts a client
 * span tagged with details from the connection's info provider. On exit it records an error event
 * for a SQLException and then finishes the span. The span passes from enter to exit as the
 * advice's enter value. A null enter value means no span was made, and exit then does nothing.
 */
package com.pelbedor.scope.rules;

import com.pelbedor.scope.ScopeGlobalTracer;
import com.pelbedor.scope.events.EventFieldsFactory;
import com.pelbedor.scope.events.exception.ThrowableEvent;
import com.pelbedor.scope.rules.sql.model.ConnectionInfo;
import com.pelbedor.scope.rules.sql.provider.ConnectionInfoProviderRegistry;
import com.pelbedor.scope.settings.ScopeSettingsResolver;
import com.pelbedor.scope.utils.SpanUtils;
import com.pelbedor.scope.utils.StacktraceUtils;
import com.pelbedor.scope.utils.sourcecode.ExceptionSourceCodeFactory;
import com.pelbedor.scope.utils.sourcecode.ExceptionSourceCodeFrame;
import com.pelbedor.scope.utils.tag.TagKeys;

import io.opentracing.Span;
import io.opentracing.Tracer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher;

import static net.bytebuddy.matcher.ElementMatchers.hasSuperType;
import static net.bytebuddy.matcher.ElementMatchers.named;
import static net.bytebuddy.matcher.ElementMatchers.takesArguments;

/**
 * Traces the transaction ends of a connection, commit() and rollback(), as "COMMIT" and "ROLLBACK"
 * spans.
 */
public class ConnectionScopeAgentRule extends AbstractScopeAgentRule {

    @Override
    protected ElementMatcher<? super TypeDescription> typeMatcher() {
        // Matches any type with Connection among its supertypes, so driver implementations are
        // instrumented without being named.
        return hasSuperType(named("java.sql.Connection"));
    }

    @Override
    protected Map<? extends ElementMatcher<? super MethodDescription>, String> transformers() {
        Map<ElementMatcher<? super MethodDescription>, String> transformers = new HashMap<>();
        // takesArguments(0) keeps rollback(Savepoint) out. Both methods share one advice class,
        // which tells them apart by the method name.
        transformers.put(
                named("commit")
                        .and(takesArguments(0)),
                ConnectionScopeAgentRule.class.getName() + "$ConnectionCommitRollbackAdvice"
        );
        transformers.put(
                named("rollback")
                        .and(takesArguments(0)),
                ConnectionScopeAgentRule.class.getName() + "$ConnectionCommitRollbackAdvice"
        );
        return transformers;
    }

    public static class ConnectionCommitRollbackAdvice {

        @Advice.OnMethodEnter
        public static Span enter(
                @Advice.This Object thiz,
                @Advice.Origin("#m") String methodName) {

            // Anything that is not a Connection gets no span. Returning null here also makes exit
            // skip it.
            if (!(thiz instanceof Connection)) return null;

            Tracer tracer = ScopeGlobalTracer.get();
            // As for statements, a span is built only inside an existing trace.
            if (tracer.activeSpan() == null) {
                return null;
            }
            try {
                Connection connection = (Connection) thiz;
                // The provider chosen for this connection reads the product, driver, URL, user and
                // peer details. When it returns the EMPTY instance (compared by identity), no span
                // is made.
                ConnectionInfo connectionInfo = ConnectionInfoProviderRegistry.INSTANCE.getProvider(connection).extractInfo(connection);
                if (connectionInfo == ConnectionInfo.EMPTY) return null;
                // "commit" gives "COMMIT", the statement the call amounts to.
                String sqlMethod = methodName.toUpperCase(Locale.ROOT);
                // For example, a product name P and a call to rollback() give the span name
                // "P:ROLLBACK". getCatalog() is a JDBC call that can throw SQLException, which the
                // catch below handles.
                Span span = tracer.buildSpan(connectionInfo.getProductName() + ":" + sqlMethod)
                        .withTag(TagKeys.COMPONENT, "java-sql")
                        .withTag(TagKeys.SPAN_KIND, "client")
                        .withTag("db.conn", connectionInfo.getUrl())
                        .withTag(TagKeys.DB.DB_TYPE, "sql")
                        .withTag(TagKeys.DB.DB_USER, connectionInfo.getUserName())
                        .withTag(TagKeys.DB.DB_INSTANCE, connection.getCatalog())
                        .withTag("db.product", connectionInfo.getProductName())
                        .withTag("db.product_version", connectionInfo.getProductVersion())
                        .withTag("db.driver", connectionInfo.getDriverName())
                        .withTag("db.driver_version", connectionInfo.getDriverVersion())
                        .withTag(TagKeys.Network.PEER_SERVICE, connectionInfo.getPeerService())
                        .start();
                // The setting is unboxed to boolean, so a missing or non-Boolean value throws and
                // is wrapped below. When it is true, the current thread's stack at the time of the
                // call is attached as the "stacktrace" tag.
                if ((boolean) ScopeSettingsResolver.INSTANCE.get().getSetting("SCOPE_INSTRUMENTATION_DB_STACKTRACE")) {
                    SpanUtils.INSTANCE.setTagObject(
                            span,
                            "stacktrace",
                            StacktraceUtils.INSTANCE.createStackTraceFields(Thread.currentThread().getStackTrace())
                    );
                }
                // With statement values enabled, the statement tag is just "COMMIT" or "ROLLBACK"
                // and db.params is an empty map, because these calls take no parameters. Otherwise
                // only a marker tag records that the statement was withheld.
                if ((boolean) ScopeSettingsResolver.INSTANCE.get().getSetting("SCOPE_INSTRUMENTATION_DB_STATEMENT_VALUES")) {
                    span.setTag(TagKeys.DB.DB_STATEMENT, sqlMethod);
                    SpanUtils.INSTANCE.setTagObject(span, "db.params", Collections.unmodifiableMap(new HashMap<String, String>()));
                } else {
                    span.setTag("db.statement.unavailable", "disabled");
                }
                return span;
            } catch (Exception e) {
                // Any failure, including one from the provider or a setting, is rethrown unchecked
                // from the enter advice and so surfaces from the instrumented commit() or
                // rollback() call.
                throw new RuntimeException(e);
            }
        }

        /**
         * Runs after a normal return and after a SQLException or one of its subclasses. Other
         * throwables do not trigger this exit advice.
         */
        @Advice.OnMethodExit(
                onThrowable = SQLException.class
        )
        public static void exit(
                @Advice.This Object thiz,
                @Advice.Enter Object spanObj,
                @Advice.Thrown Throwable throwable) {
            // A null enter value means no span was started, so there is nothing to finish.
            if (!(thiz instanceof Connection) || spanObj == null) return;
            Span span = (Span) spanObj;
            // On SQLException the span gets error=true and a logged event carrying the throwable
            // chosen by ExceptionSourceCodeFactory and its source link. The exception is not
            // swallowed and still reaches the caller.
            if (throwable != null) {
                span.setTag("error", true);
                ExceptionSourceCodeFrame exceptionSourceCodeFrame = ExceptionSourceCodeFactory.INSTANCE.createFrame(throwable);
                ThrowableEvent.Builder throwableEventBuilder = ThrowableEvent.newBuilder();
                throwableEventBuilder.withEventType("error")
                        .withThrowable(exceptionSourceCodeFrame.getUserThrowable())
                        .withSource(exceptionSourceCodeFrame.getSourceCodeFrame().getLinkPathWithMethodLine());
                span.log(EventFieldsFactory.INSTANCE.createFields(throwableEventBuilder.build()));
            }
            // Finishing here, after any error log, makes the span's duration cover the whole
            // commit or rollback call.
            span.finish();
        }
    }
}
