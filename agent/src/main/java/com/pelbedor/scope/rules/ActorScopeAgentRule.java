/*
 * Traces message receipt by wrapping aroundReceive on any subtype of akka.actor.Actor. The enter
 * advice unwraps a TracingWrapper message and extracts the sender's span context from its headers.
 * It then starts and activates a consumer span and swaps the payload in as the message the actor
 * sees. The ScopeSpanContainer it returns is passed by Byte Buddy to the exit advice, which
 * finishes the span and closes its scope. A null container means no span was started, and exit
 * then does nothing.
 */
package com.pelbedor.scope.rules;

import akka.actor.Actor;

import com.pelbedor.scope.ScopeGlobalTracer;
import com.pelbedor.scope.ScopeSpanContainer;
import com.pelbedor.scope.agent.ScopeClassLoaderMatcher;
import com.pelbedor.scope.propagation.wrappers.TracingWrapper;
import com.pelbedor.scope.utils.tag.TagKeys;

import io.opentracing.Scope;
import io.opentracing.Span;
import io.opentracing.SpanContext;
import io.opentracing.Tracer;
import io.opentracing.propagation.Format;
import io.opentracing.propagation.TextMapAdapter;

import java.util.HashMap;
import java.util.Map;

import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher;
import net.bytebuddy.matcher.ElementMatchers;

public class ActorScopeAgentRule extends AbstractScopeAgentRule {
    @Override
    protected ElementMatcher<? super TypeDescription> typeMatcher() {
        return ElementMatchers.hasSuperType(ElementMatchers.named("akka.actor.Actor"));
    }

    @Override
    protected ElementMatcher<ClassLoader> classLoaderMatcher() {
        return ScopeClassLoaderMatcher.hasClassesNamed("akka.actor.ActorRef");
    }

    @Override
    protected Map<? extends ElementMatcher<? super MethodDescription>, String> transformers() {
        final Map<ElementMatcher<? super MethodDescription>, String> transformers = new HashMap<>();
        transformers.put(
                ElementMatchers.named("aroundReceive"),
                ActorScopeAgentRule.class.getName() + "$AroundReceiveAdvice"
        );
        return transformers;
    }

    public static class AroundReceiveAdvice {
        /**
         * Argument 1 of aroundReceive carries the message, and readOnly = false lets assignments
         * to msg replace what the actor receives.
         */
        @Advice.OnMethodEnter
        public static ScopeSpanContainer enter(
                @Advice.This Actor thiz,
                @Advice.Argument(value = 1, readOnly = false) Object msg) {
            // Messages that were not wrapped pass through untouched, and no span is created for
            // them.
            if (!(msg instanceof TracingWrapper))
                return null;
            TracingWrapper wrapper = (TracingWrapper) msg;

            Tracer tracer = ScopeGlobalTracer.get();

            SpanContext previousSpanContext = tracer.extract(Format.Builtin.TEXT_MAP, new TextMapAdapter(wrapper.getHeaders()));
            // Headers without a usable span context still have their payload unwrapped, so the
            // actor never sees the wrapper, but no span is started.
            if (previousSpanContext == null) {
                msg = wrapper.getPayload();
                return null;
            }
            Object payload = wrapper.getPayload();

            Span span = tracer.buildSpan("Akka RECEIVED")
                    .asChildOf(previousSpanContext)
                    .withTag(TagKeys.SPAN_KIND, "consumer")
                    .withTag(TagKeys.COMPONENT, "jvm-akka")
                    .withTag("akka.actor.path",thiz.self().path().toStringWithoutAddress())
                    .withTag("akka.actor.type",thiz.getClass().getName())
                    .withTag("akka.actor.recv_sender",thiz.sender().path().toString())
                    .withTag("akka.actor.address", thiz.self().path().address().toString())
                    .withTag("akka.actor.message_type",payload != null ? payload.getClass().getName() : null)
                    .withTag("language","scala")
                    .start();
            // Activating the span makes it current for the body of aroundReceive, so work done
            // while handling the message can attach to it.
            ScopeSpanContainer scopeSpanContainer = new ScopeSpanContainer(span, tracer.activateSpan(span));
            msg = payload;
            return scopeSpanContainer;
        }
        @Advice.OnMethodExit(onThrowable = Throwable.class)
        public static void exit(
                @Advice.This Actor thiz,
                @Advice.Argument(value = 1) Object msg,
                @Advice.Enter Object scopeSpanContainerObj,
                @Advice.Thrown Throwable throwable) {
            // Null means enter returned early, either for an unwrapped message or for missing
            // context.
            if (scopeSpanContainerObj == null)
                return;
            ScopeSpanContainer scopeSpanContainer = (ScopeSpanContainer) scopeSpanContainerObj;
            Span span = scopeSpanContainer.getSpan();
            Scope scope = scopeSpanContainer.getScope();
            // The exit advice also runs when aroundReceive throws, and the span is then tagged as
            // failed.
            span.setTag("error",throwable != null);
            span.finish();
            // Closing the scope ends the activation made in enter, so the span no longer stays
            // active once the actor returns.
            scope.close();
        }
    }
}
