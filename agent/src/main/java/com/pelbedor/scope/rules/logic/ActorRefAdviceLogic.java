package com.pelbedor.scope.rules.logic;

import akka.actor.ActorRef;
import akka.actor.ActorRefWithCell;
import akka.actor.AutoReceivedMessage;

import com.pelbedor.scope.ScopeGlobalTracer;
import com.pelbedor.scope.propagation.wrappers.TracingWrapper;

import io.opentracing.Span;
import io.opentracing.Tracer;
import io.opentracing.propagation.Format;
import io.opentracing.propagation.TextMapAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * The tell logic shared by the Akka send rules.
 */
public class ActorRefAdviceLogic {

    /**
     * Wraps the message with the active span's context, so the receiving actor continues the
     * trace. Returns null when the message is to be sent as it is. The receiver is an ActorRef or
     * an ActorSelection.
     */
    public static Object tellAdvice(Object thiz, Object msg, Object sender) {
        // tell calls $bang, so a message can come here wrapped already.
        if (msg == null || msg instanceof TracingWrapper) {
            return null;
        }
        // PoisonPill, Kill and Identify are handled before aroundReceive, which would unwrap them.
        if (msg instanceof AutoReceivedMessage) {
            return null;
        }
        // Refs without an actor cell (ask replies, dead letters, remote refs) never run
        // aroundReceive.
        if (thiz instanceof ActorRef && !(thiz instanceof ActorRefWithCell)) {
            return null;
        }
        // An ActorSelection receiver passes every check above and is wrapped whenever a span is
        // active.
        Tracer tracer = ScopeGlobalTracer.get();
        Span activeSpan = tracer.activeSpan();
        // With no active span there is no context to carry, so the message is sent unwrapped.
        if (activeSpan == null) {
            return null;
        }
        // The headers hold whatever the tracer injects for TEXT_MAP, and the wrapper carries them
        // with the original message.
        Map<String, String> headers = new HashMap<String, String>();
        tracer.inject(activeSpan.context(), Format.Builtin.TEXT_MAP, new TextMapAdapter(headers));
        return new TracingWrapper(msg, headers);
    }
}
