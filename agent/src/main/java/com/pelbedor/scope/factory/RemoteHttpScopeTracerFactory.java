/*
 * Assembles a remote-reporting tracer from the settings in one pass. The HTTP client resolved from
 * the settings and a MsgPack serializer feed an HttpSender, the sender is wrapped by a
 * RemoteReporter, and the reporter by a ScopeTracer. An empty SCOPE_DSN returns before anything is
 * built, and an exception thrown while building is caught, so the result is either a Tracer or
 * null.
 */
package com.pelbedor.scope.factory;

import com.pelbedor.scope.ScopeTracer;
import com.pelbedor.scope.ScopeTracerFactory;
import com.pelbedor.scope.logger.ScopeLogger;
import com.pelbedor.scope.logger.ScopeLoggerResolver;
import com.pelbedor.scope.network.HttpClientResolver;
import com.pelbedor.scope.reporter.Reporter;
import com.pelbedor.scope.reporter.internal.RemoteReporter;
import com.pelbedor.scope.sender.Sender;
import com.pelbedor.scope.sender.internal.HttpSender;
import com.pelbedor.scope.sender.internal.serializers.MsgPackSerializer;
import com.pelbedor.scope.settings.ScopeSettings;
import com.pelbedor.scope.utils.StringUtils;

import io.opentracing.Tracer;

public class RemoteHttpScopeTracerFactory implements ScopeTracerFactory {

    private static final ScopeLogger LOGGER = ScopeLoggerResolver.INSTANCE.get();

    /**
     * Returns null, never throws: without SCOPE_DSN, or when building fails. The agent then reports
     * that it could not start.
     */
    @Override
    public Tracer create(ScopeSettings settings) {
        if (StringUtils.isEmpty((String) settings.getSetting("SCOPE_DSN"))) {
            return null;
        }

        // Each builder takes the object built in the step before it, so the order sender,
        // reporter, tracer cannot be swapped.
        try {
            // Endpoint and key are read from SCOPE_DSN when the tracer is built.
            final Sender sender = HttpSender.Builder.newDefault()
                    .withSerializer(MsgPackSerializer.INSTANCE)
                    .withHttpClient(HttpClientResolver.INSTANCE.get(settings))
                    .build();
            final Reporter reporter = RemoteReporter.Builder.newDefault()
                    .withSender(sender)
                    .build();

            return ScopeTracer.Builder.newDefault()
                    .withReporter(reporter)
                    .build();
        } catch (Exception e) {
            // The concatenation logs only the exception's toString, so no stack trace is written.
            LOGGER.error("ScopeTracer could not be created: " + e);
            return null;
        }
    }

}
