/*
 * Instruments the Scala $bang operator on types extending akka.actor.ScalaActorSelection, gated on
 * the class loader holding akka.actor.ScalaActorRef. The enter advice routes the selection,
 * message and implicit sender through ActorRefAdviceLogic.tellAdvice, like the other send rules. A
 * non-null return replaces the message before the selection delivers it.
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

public class ScalaActorSelectionScopeAgentRule extends AbstractScopeAgentRule {
    @Override
    protected ElementMatcher<? super TypeDescription> typeMatcher() {
        return ElementMatchers.hasSuperType(ElementMatchers.named("akka.actor.ScalaActorSelection"));
    }

    @Override
    protected ElementMatcher<ClassLoader> classLoaderMatcher() {
        return ScopeClassLoaderMatcher.hasClassesNamed("akka.actor.ScalaActorRef");
    }

    @Override
    protected Map<? extends ElementMatcher<? super MethodDescription>, String> transformers() {
        final Map<ElementMatcher<? super MethodDescription>, String> transformers = new HashMap<>();
        // The map value is the binary name of the nested BangAdvice class, so renaming either
        // class requires updating this string.
        transformers.put(
                ElementMatchers.named("$bang"),
                ScalaActorSelectionScopeAgentRule.class.getName() + "$BangAdvice"
        );
        return transformers;
    }

    public static class BangAdvice {
        @Advice.OnMethodEnter
        public static void enter(
                @Advice.This Object thiz,
                @Advice.Argument(value = 0, readOnly = false) Object msg,
                @Advice.Argument(value = 1) Object senderActorRefObj) {
            // The receiver is a selection, not an ActorRef; the shared logic takes either.
            Object tracingMsg = ActorRefAdviceLogic.tellAdvice(thiz, msg, senderActorRefObj);
            if (tracingMsg == null)
                return;

            // With readOnly = false on argument 0, this assignment reaches the instrumented $bang;
            // when tellAdvice returns null, the message goes out unchanged.
            msg = tracingMsg;
        }
    }
}
