/*
 * Groups the five Akka rules, covering sends through tell and $bang on references and selections
 * plus receipt in actors, into one composed rule.
 */
package com.pelbedor.scope.rules;

import java.util.Arrays;

public class AkkaComposedScopeAgentRule extends AbstractComposedScopeAgentRule {
    @Override
    protected Iterable<? extends AbstractScopeAgentRule> rules() {
        return Arrays.asList(
                new ActorRefScopeAgentRule(),
                new ActorSelectionScopeAgentRule(),
                new ActorScopeAgentRule(),
                new ScalaActorRefScopeAgentRule(),
                new ScalaActorSelectionScopeAgentRule()
        );
    }
}
