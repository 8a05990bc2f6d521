/*
 * Instruments `tell` on types extending akka.actor.ActorSelection, gated on the class loader
 * containing akka.actor.ActorRef. The enter advice gives the selection, message and sender to the
 * same ActorRefAdviceLogic.tellAdvice used for direct actor references, and substitutes a non-null
 * result for the outgoing message.
 */
package com.pelbedor.scope.rules;

import com.pelbedor.scope.agent.ScopeClassLoaderMatcher;
import com.pelbedor.scope.rules.logic.ActorRefAdviceLogic;

import java.util.HashMap;
import java.util.Map;

import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher;
import net.bytebuddy.matcher.ElementMatchers;

public class ActorSelectionScopeAgentRule extends AbstractScopeAgentRule {
    @Override
    protected ElementMatcher<? super TypeDescription> typeMatcher() {
        return ElementMatchers.hasSuperType(ElementMatchers.named("akka.actor.ActorSelection"));
    }

    @Override
    protected ElementMatcher<ClassLoader> classLoaderMatcher() {
        return ScopeClassLoaderMatcher.hasClassesNamed("akka.actor.ActorRef");
    }

    @Override
    protected Map<? extends ElementMatcher<? super MethodDescription>, String> transformers() {
        final Map<ElementMatcher<? super MethodDescription>, String> transformers = new HashMap<>();
        transformers.put(
                ElementMatchers.named("tell"),
                ActorSelectionScopeAgentRule.class.getName() + "$TellAdvice"
        );
        return transformers;
    }

    public static class TellAdvice {
        /**
         * The receiver is typed Object because a selection is not an ActorRef, and the shared
         * logic is called with either.
         */
        @Advice.OnMethodEnter
        public static void enter(
                @Advice.This Object thiz,
                @Advice.Argument(value = 0, readOnly = false) Object msg,
                @Advice.Argument(value = 1) Object senderActorRefObj) {
            Object tracingMsg = ActorRefAdviceLogic.tellAdvice(thiz, msg, senderActorRefObj);
            if (tracingMsg == null)
                return;

            // Argument 0 is writable, so this replaces the message `tell` sends; a null result
            // keeps the original.
            msg = tracingMsg;
        }
    }
}
