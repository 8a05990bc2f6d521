/*
 * Instruments JDBC statement classes so that each traced query execution is wrapped in a client
 * span. The rule matches any type with java.sql.Statement as a supertype and routes execute
 * methods to one of two nested advice classes: calls whose first argument is a String go to
 * StatementExecuteNativeAdvice, and no-argument calls go to PreparedStatementExecuteAdvice. Each
 * enter advice builds and starts a span from connection and query details and returns it. The
 * paired exit advice receives that span, records any SQLException on it and finishes it.
 */
package com.pelbedor.scope.rules;

import com.pelbedor.scope.ScopeGlobalTracer;
import com.pelbedor.scope.events.EventFieldsFactory;
import com.pelbedor.scope.events.exception.ThrowableEvent;
import com.pelbedor.scope.rules.sql.model.ConnectionInfo;
import com.pelbedor.scope.rules.sql.model.PreparedStatementQuery;
import com.pelbedor.scope.rules.sql.provider.ConnectionInfoProviderRegistry;
import com.pelbedor.scope.rules.sql.provider.PreparedStatementQueryProviderRegistry;
import com.pelbedor.scope.rules.sql.provider.internal.PreparedStatementQueryUtils;
import com.pelbedor.scope.settings.ScopeSettingsResolver;
import com.pelbedor.scope.utils.SpanUtils;
import com.pelbedor.scope.utils.StacktraceUtils;
import com.pelbedor.scope.utils.sourcecode.ExceptionSourceCodeFactory;
import com.pelbedor.scope.utils.sourcecode.ExceptionSourceCodeFrame;
import com.pelbedor.scope.utils.tag.TagKeys;

import io.opentracing.Span;
import io.opentracing.Tracer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher;

import static net.bytebuddy.matcher.ElementMatchers.hasSuperType;
import static net.bytebuddy.matcher.ElementMatchers.named;
import static net.bytebuddy.matcher.ElementMatchers.takesArgument;
import static net.bytebuddy.matcher.ElementMatchers.takesArguments;

public class StatementScopeAgentRule extends AbstractScopeAgentRule {

    @Override
    protected ElementMatcher<? super TypeDescription> typeMatcher() {
        // Any class with java.sql.Statement anywhere among its supertypes is matched, so driver
        // implementations and their subclasses are all instrumented.
        return hasSuperType(named("java.sql.Statement"));
    }

    @Override
    protected Map<? extends ElementMatcher<? super MethodDescription>, String> transformers() {
        // Keys are method matchers and values are advice class binary names, where $ separates the
        // nested class name from StatementScopeAgentRule.
        Map<ElementMatcher<? super MethodDescription>, String> transformers = new HashMap<>();
        // takesArgument(0, String) constrains only the first parameter, so every executeQuery
        // overload whose first parameter is a String goes to the native advice.
        transformers.put(
                named("executeQuery")
                        .and(takesArgument(0, named("java.lang.String"))),
                StatementScopeAgentRule.class.getName() + "$StatementExecuteNativeAdvice"
        );
        transformers.put(
                named("executeUpdate")
                        .and(takesArgument(0, named("java.lang.String"))),
                StatementScopeAgentRule.class.getName() + "$StatementExecuteNativeAdvice"
        );
        // The no-argument forms are matched on every Statement subtype; the prepared statement
        // advice itself skips instances that are not PreparedStatement.
        transformers.put(
                named("execute")
                        .and(takesArguments(0)),
                StatementScopeAgentRule.class.getName() + "$PreparedStatementExecuteAdvice"
        );
        transformers.put(
                named("executeQuery")
                        .and(takesArguments(0)),
                StatementScopeAgentRule.class.getName() + "$PreparedStatementExecuteAdvice"
        );
        transformers.put(
                named("executeUpdate")
                        .and(takesArguments(0)),
                StatementScopeAgentRule.class.getName() + "$PreparedStatementExecuteAdvice"
        );
        return transformers;
    }

    /**
     * Advice for statements that receive their SQL text as the first argument; the enter and exit
     * methods share the span only through the value enter returns.
     */
    public static class StatementExecuteNativeAdvice {

        @Advice.OnMethodEnter
        public static Span enter(
                @Advice.This Object thiz,
                @Advice.AllArguments Object[] args) {

            // Returning null means no span is made, and exit then sees a null enter value and does
            // nothing.
            if (!(thiz instanceof Statement) || args.length == 0) return null;

            Tracer tracer = ScopeGlobalTracer.get();
            Span previousSpan = tracer.activeSpan();

            // Calls made outside any active span are not traced, so every span built below starts
            // as a child of the caller's active span, which OpenTracing's buildSpan uses as parent
            // by default.
            if (previousSpan == null) {
                return null;
            }
            try {
                // The cast relies on the matcher having required a String first parameter; a
                // failure anywhere in this block, including SQLException from getConnection or
                // getCatalog, is rethrown below as a RuntimeException.
                String sql = (String) args[0];
                Statement statement = (Statement) thiz;
                Connection connection = statement.getConnection();
                ConnectionInfo connectionInfo = ConnectionInfoProviderRegistry.INSTANCE.getProvider(connection).extractInfo(connection);
                // Connections of drivers with no registered provider are not traced.
                if (connectionInfo == ConnectionInfo.EMPTY) return null;
                // The operation name joins the product name and the SQL method extracted from the
                // text with a colon; the span is started but never activated, so it does not
                // become the active span for work done inside the statement call.
                Span span = tracer.buildSpan(connectionInfo.getProductName() + ":" + PreparedStatementQueryUtils.INSTANCE.extractSqlMethod(sql))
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
                // The setting is unboxed to boolean, so it must resolve to a non-null Boolean; the
                // captured stack is the current thread's, which includes the instrumented call
                // site.
                if ((boolean) ScopeSettingsResolver.INSTANCE.get().getSetting("SCOPE_INSTRUMENTATION_DB_STACKTRACE")) {
                    SpanUtils.INSTANCE.setTagObject(
                            span,
                            "stacktrace",
                            StacktraceUtils.INSTANCE.createStackTraceFields(Thread.currentThread().getStackTrace())
                    );
                }
                // With statement values enabled the raw SQL text is recorded; otherwise only a
                // marker tag shows the statement was left out.
                if ((boolean) ScopeSettingsResolver.INSTANCE.get().getSetting("SCOPE_INSTRUMENTATION_DB_STATEMENT_VALUES")) {
                    span.setTag(TagKeys.DB.DB_STATEMENT, sql);
                    // Plain statements have no bound parameters, so db.params is an empty
                    // read-only map, keeping the tags in the same shape as on the prepared
                    // statement path.
                    SpanUtils.INSTANCE.setTagObject(span, "db.params", Collections.unmodifiableMap(new HashMap<String, String>()));
                } else {
                    span.setTag("db.statement.unavailable", "disabled");
                }
                return span;
            } catch (Exception e) {
                // Wrapping turns checked exceptions from the JDBC calls above into unchecked ones;
                // because the advice runs inside the instrumented method, the RuntimeException
                // surfaces from the execute call itself.
                throw new RuntimeException(e);
            }
        }

        /**
         * onThrowable = SQLException.class makes this exit run both on normal return and when the
         * method throws an SQLException or one of its subclasses.
         */
        @Advice.OnMethodExit(
                onThrowable = SQLException.class
        )
        public static void exit(
                @Advice.This Object thiz,
                @Advice.Enter Object spanObj,
                @Advice.Thrown Throwable throwable) {
            // spanObj is the value enter returned, which is null whenever enter skipped tracing.
            if (!(thiz instanceof Statement) || spanObj == null) return;
            Span span = (Span) spanObj;
            if (throwable != null) {
                span.setTag("error", true);
                // The error is logged as one event built from the throwable and source location
                // that ExceptionSourceCodeFactory derives from the thrown exception.
                ExceptionSourceCodeFrame exceptionSourceCodeFrame = ExceptionSourceCodeFactory.INSTANCE.createFrame(throwable);
                ThrowableEvent.Builder throwableEventBuilder = ThrowableEvent.newBuilder();
                throwableEventBuilder.withEventType("error")
                        .withThrowable(exceptionSourceCodeFrame.getUserThrowable())
                        .withSource(exceptionSourceCodeFrame.getSourceCodeFrame().getLinkPathWithMethodLine());
                span.log(EventFieldsFactory.INSTANCE.createFields(throwableEventBuilder.build()));
            }
            // Enter returns a non-null value only after start(), so finishing here on both paths
            // closes each span that enter opened.
            span.finish();
        }
    }

    /**
     * Advice for no-argument executions, where the SQL text and bound values come from a
     * driver-specific PreparedStatementQuery rather than from a method argument.
     */
    public static class PreparedStatementExecuteAdvice {

        @Advice.OnMethodEnter
        public static Span enter(@Advice.This Object thiz) {

            // This check drops Statement classes that matched the no-argument method names but are
            // not prepared statements.
            if (!(thiz instanceof PreparedStatement)) return null;

            Tracer tracer = ScopeGlobalTracer.get();
            Span previousSpan = tracer.activeSpan();

            if (previousSpan == null) {
                return null;
            }
            try {
                PreparedStatement preparedStatement = (PreparedStatement) thiz;
                Connection connection = preparedStatement.getConnection();
                ConnectionInfo connectionInfo = ConnectionInfoProviderRegistry.INSTANCE.getProvider(connection).extractInfo(connection);
                // The query provider is chosen by the statement's exact runtime class name through
                // PreparedStatementQueryProviderRegistry.
                PreparedStatementQuery preparedStatementQuery = PreparedStatementQueryProviderRegistry.INSTANCE.getProvider(preparedStatement).create(preparedStatement);
                // A query equal to PreparedStatementQuery.EMPTY means nothing usable was
                // extracted, so no span is created and exit does nothing.
                if (preparedStatementQuery.equals(PreparedStatementQuery.EMPTY)) {
                    return null;
                }
                // The tags match the native path, with db.prepared_statement added to carry the
                // text from getSqlPreparedStatement.
                Span span = tracer.buildSpan(connectionInfo.getProductName() + ":" + preparedStatementQuery.getSqlMethod())
                        .withTag(TagKeys.COMPONENT, "java-sql")
                        .withTag(TagKeys.SPAN_KIND, "client")
                        .withTag("db.conn", connectionInfo.getUrl())
                        .withTag(TagKeys.DB.DB_TYPE, "sql")
                        .withTag(TagKeys.DB.DB_USER, connectionInfo.getUserName())
                        .withTag(TagKeys.DB.DB_INSTANCE, connection.getCatalog())
                        .withTag("db.prepared_statement", preparedStatementQuery.getSqlPreparedStatement())
                        .withTag("db.product", connectionInfo.getProductName())
                        .withTag("db.product_version", connectionInfo.getProductVersion())
                        .withTag("db.driver", connectionInfo.getDriverName())
                        .withTag("db.driver_version", connectionInfo.getDriverVersion())
                        .withTag(TagKeys.Network.PEER_SERVICE, connectionInfo.getPeerService())
                        .start();
                if ((boolean) ScopeSettingsResolver.INSTANCE.get().getSetting("SCOPE_INSTRUMENTATION_DB_STACKTRACE")) {
                    SpanUtils.INSTANCE.setTagObject(
                            span,
                            "stacktrace",
                            StacktraceUtils.INSTANCE.createStackTraceFields(Thread.currentThread().getStackTrace())
                    );
                }
                if ((boolean) ScopeSettingsResolver.INSTANCE.get().getSetting("SCOPE_INSTRUMENTATION_DB_STATEMENT_VALUES")) {
                    // Here db.statement comes from getSqlStatement, and db.params holds the
                    // parameter map taken from the query object.
                    span.setTag(TagKeys.DB.DB_STATEMENT, preparedStatementQuery.getSqlStatement());
                    SpanUtils.INSTANCE.setTagObject(span, "db.params", preparedStatementQuery.getSqlParameterMap());
                } else {
                    span.setTag("db.statement.unavailable", "disabled");
                }
                return span;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * This exit mirrors the native one: it runs on return or on SQLException, and it finishes
         * the span enter started.
         */
        @Advice.OnMethodExit(
                onThrowable = SQLException.class
        )
        public static void exit(
                @Advice.This Object thiz,
                @Advice.Enter Object spanObj,
                @Advice.Thrown Throwable throwable) {
            if (!(thiz instanceof PreparedStatement) || spanObj == null) return;
            Span span = (Span) spanObj;
            if (throwable != null) {
                span.setTag("error", true);
                ExceptionSourceCodeFrame exceptionSourceCodeFrame = ExceptionSourceCodeFactory.INSTANCE.createFrame(throwable);
                ThrowableEvent.Builder throwableEventBuilder = ThrowableEvent.newBuilder();
                throwableEventBuilder.withEventType("error")
                        .withThrowable(exceptionSourceCodeFrame.getUserThrowable())
                        .withSource(exceptionSourceCodeFrame.getSourceCodeFrame().getLinkPathWithMethodLine());
                span.log(EventFieldsFactory.INSTANCE.createFields(throwableEventBuilder.build()));
            }
            span.finish();
        }
    }
}
