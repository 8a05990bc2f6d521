package com.pelbedor.scope.agent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.bytebuddy.matcher.ElementMatcher;

/**
 * Class loader matchers for the agent builder and the rules. The bootstrap loader (null) matches
 * neither.
 */
public final class ScopeClassLoaderMatcher {

  // The loaders the JDK creates for generated reflection accessors (JDK 8 and JDK 9+ names).
  private static final Set<String> SKIPPED_CLASS_LOADERS =
      new HashSet<>(
          Arrays.asList(
              "sun.reflect.DelegatingClassLoader", "jdk.internal.reflect.DelegatingClassLoader"));

  private ScopeClassLoaderMatcher() {}

  /**
   * Compares the exact loader class name, so subclasses of these loaders do not match.
   */
  public static ElementMatcher.Junction<ClassLoader> skipClassLoader() {
    return new ElementMatcher.Junction.AbstractBase<ClassLoader>() {
      @Override
      public boolean matches(ClassLoader classLoader) {
        return classLoader != null
            && SKIPPED_CLASS_LOADERS.contains(classLoader.getClass().getName());
      }
    };
  }

  /**
   * Matches the class loaders that can see the named class. It looks up the class file as a
   * resource, so it loads no class.
   */
  public static ElementMatcher.Junction<ClassLoader> hasClassesNamed(String className) {
    // Turns a binary name into a resource path, e.g. com.a.B becomes com/a/B.class; pass nested
    // classes with $, as com.a.B$C.
    final String resourceName = className.replace('.', '/') + ".class";
    return new ElementMatcher.Junction.AbstractBase<ClassLoader>() {
      @Override
      public boolean matches(ClassLoader classLoader) {
        // getResource asks parent loaders too, so a loader also matches when only an ancestor
        // holds the class.
        return classLoader != null && classLoader.getResource(resourceName) != null;
      }
    };
  }
}
