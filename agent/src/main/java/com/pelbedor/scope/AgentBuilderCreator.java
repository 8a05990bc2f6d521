/*
 * Supplies a Byte Buddy AgentBuilder through a single getInstance call.
 */
package com.pelbedor.scope;

import net.bytebuddy.agent.builder.AgentBuilder;

public interface AgentBuilderCreator {
  AgentBuilder getInstance();
}
