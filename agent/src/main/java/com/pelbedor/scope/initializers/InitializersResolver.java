package com.pelbedor.scope.initializers;

/**
 * Supplies the initializers that ScopeAgent.execute() runs, in iteration order.
 */
public interface InitializersResolver {
  /**
   * Iterable, so loading may happen lazily during iteration.
   */
  Iterable<Initializer> resolve();
}
