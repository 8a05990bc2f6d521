/*
 * Groups the connection rule and the statement rule into one composed rule, returned in that fixed
 * order as a read-only list.
 */
package com.pelbedor.scope.rules;

import static java.util.Arrays.asList;
import static java.util.Collections.unmodifiableList;

public class JavaSqlComposedScopeAgentRule extends AbstractComposedScopeAgentRule {

    @Override
    protected Iterable<? extends AbstractScopeAgentRule> rules() {
        return unmodifiableList(
                asList(
                        new ConnectionScopeAgentRule(),
                        new StatementScopeAgentRule()
                )
        );
    }
}
