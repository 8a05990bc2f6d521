package com.pelbedor.scope.initializers;

/**
 * A task ScopeAgent runs once, before it installs the instrumentation rules.
 */
public interface Initializer {
  /**
   * Runs with no arguments and reports nothing back to the caller.
   */
  void run();
}
