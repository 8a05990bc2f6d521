package com.pelbedor.codescope.tracing.factory;

import com.pelbedor.codescope.tracing.ScopeTracer;
import com.pelbedor.codescope.tracing.ScopeTracerFactory;
import com.pelbedor.codescope.tracing.reporter.Reporter;
import com.pelbedor.codescope.tracing.reporter.internal.CompositeReporter;
import com.pelbedor.codescope.tracing.reporter.internal.RemoteReporter;
import com.pelbedor.codescope.tracing.sender.internal.OkHttpSender;
import com.pelbedor.codescope.tracing.utils.EnvironmentProps;

import io.opentracing.Tracer;

public class RemoteHttpScopeTracerFactory implements ScopeTracerFactory {

    @Override
    public Tracer create() {
        // Endpoint and key are read from EnvironmentProps when the tracer is built.
        final RemoteReporter remoteReporter = RemoteReporter.Builder.newDefault()
                .withSender(OkHttpSender.Builder.newDefault(EnvironmentProps.API_ENDPOINT, EnvironmentProps.API_KEY).build())
                .build();

        // A composite is used so more reporters can be added later without changing the tracer
        // setup.
        final Reporter reporter = new CompositeReporter(remoteReporter);

        return ScopeTracer.Builder.newDefault()
                .withReporter(reporter)
                .build();
    }

}
