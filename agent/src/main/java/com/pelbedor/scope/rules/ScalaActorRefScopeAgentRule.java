/*
 * Instruments the Scala send operator, whose JVM name is $bang, on types extending
 * akka.actor.ScalaActorRef. The enter advice casts the receiver to ActorRef and reuses
 * ActorRefAdviceLogic.tellAdvice, so messages sent with ! are handled like tell. Any non-null
 * result replaces the message.
 */
package com.pelbedor.scope.rules;

import akka.actor.ActorRef;
import akka.actor.ScalaActorRef;

import com.pelbedor.scope.agent.ScopeClassLoaderMatcher;
import com.pelbedor.scope.rules.logic.ActorRefAdviceLogic;

import java.util.HashMap;
import java.util.Map;

import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher;
import net.bytebuddy.matcher.ElementMatchers;

public class ScalaActorRefScopeAgentRule extends AbstractScopeAgentRule {
    @Override
    protected ElementMatcher<? super TypeDescription> typeMatcher() {
        return ElementMatchers.hasSuperType(ElementMatchers.named("akka.actor.ScalaActorRef"));
    }

    @Override
    protected ElementMatcher<ClassLoader> classLoaderMatcher() {
        return ScopeClassLoaderMatcher.hasClassesNamed("akka.actor.ScalaActorRef");
    }

    @Override
    protected Map<? extends ElementMatcher<? super MethodDescription>, String> transformers() {
        final Map<ElementMatcher<? super MethodDescription>, String> transformers = new HashMap<>();
        transformers.put(
                ElementMatchers.named("$bang"),
                ScalaActorRefScopeAgentRule.class.getName() + "$BangAdvice"
        );
        return transformers;
    }

    public static class BangAdvice {
        /**
         * Argument 1 of $bang is the sender, which Scala source passes implicitly; argument 0 is
         * the message, made writable so it can be replaced.
         */
        @Advice.OnMethodEnter
        public static void enter(
                @Advice.This ScalaActorRef thiz,
                @Advice.Argument(value = 0, readOnly = false) Object msg,
                @Advice.Argument(value = 1) Object senderActorRefObj) {
            Object tracingMsg = ActorRefAdviceLogic.tellAdvice((ActorRef) thiz, msg, senderActorRefObj);
            if (tracingMsg == null)
                return;

            // Assigning here changes the message the operator goes on to deliver; a null from
            // tellAdvice leaves it as sent.
            msg = tracingMsg;
        }
    }
}
