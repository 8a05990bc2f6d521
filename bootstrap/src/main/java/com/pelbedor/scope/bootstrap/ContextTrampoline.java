package com.pelbedor.scope.bootstrap;

/**
 * Marker held in the bootstrap jar: the agent checks at start that it is loaded by the bootstrap class loader.
 */
public final class ContextTrampoline {
  /**
   * Never instantiated; only the class's loader is checked.
   */
  private ContextTrampoline() {}
}
