/*
 * Instruments `tell` on every type with akka.actor.ActorRef as a supertype, once the class loader
 * holds that class. The enter advice hands the receiver, message and sender to
 * ActorRefAdviceLogic.tellAdvice, and a non-null result replaces the message that `tell` goes on
 * to send.
 */
package com.pelbedor.scope.rules;

import akka.actor.ActorRef;

import com.pelbedor.scope.agent.ScopeClassLoaderMatcher;
import com.pelbedor.scope.rules.logic.ActorRefAdviceLogic;

import java.util.HashMap;
import java.util.Map;

import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher;
import net.bytebuddy.matcher.ElementMatchers;

public class ActorRefScopeAgentRule extends AbstractScopeAgentRule {
    @Override
    protected ElementMatcher<? super TypeDescription> typeMatcher() {
        return ElementMatchers.hasSuperType(ElementMatchers.named("akka.actor.ActorRef"));
    }

    @Override
    protected ElementMatcher<ClassLoader> classLoaderMatcher() {
        return ScopeClassLoaderMatcher.hasClassesNamed("akka.actor.ActorRef");
    }

    @Override
    protected Map<? extends ElementMatcher<? super MethodDescription>, String> transformers() {
        final Map<ElementMatcher<? super MethodDescription>, String> transformers = new HashMap<>();
        // The advice is named by its binary class name, with $ before the nested class, so this
        // string must change if TellAdvice or its outer class is renamed.
        transformers.put(
                ElementMatchers.named("tell"),
                ActorRefScopeAgentRule.class.getName() + "$TellAdvice"
        );
        return transformers;
    }

    public static class TellAdvice {
        @Advice.OnMethodEnter
        public static void enter(
                @Advice.This ActorRef thiz,
                @Advice.Argument(value = 0, readOnly = false) Object msg,
                @Advice.Argument(value = 1) Object senderActorRefObj) {
            Object tracingMsg = ActorRefAdviceLogic.tellAdvice(thiz, msg, senderActorRefObj);
            if (tracingMsg == null)
                return;

            // Because msg is declared readOnly = false, this assignment rewrites argument 0 of
            // `tell`; a null result leaves the caller's message as it was.
            msg = tracingMsg;
        }
    }
}
