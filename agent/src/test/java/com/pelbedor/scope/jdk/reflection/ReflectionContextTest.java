/*
 * Checks that ReflectionContext resolves a class, and a method by name, through the class loader
 * it is given. Two loaders each define their own copy of the servlet API from the same jar. Every
 * class and method returned must come from the loader that was asked.
 */
package com.pelbedor.scope.jdk.reflection;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.servlet.http.HttpServlet;

import org.junit.Test;

import static org.assertj.core.api.Assertions.assertThat;

public class ReflectionContextTest {

  @Test
  public void resolvesThroughEachClassLoaderApart() throws Exception {
    // Two web applications bringing the same servlet API: each must get its own class and method.
    final URL servletApi = HttpServlet.class.getProtectionDomain().getCodeSource().getLocation();
    // A null parent stops delegation to the application loader, so each loader defines HttpServlet
    // itself. Try-with-resources closes both loaders.
    try (URLClassLoader first = new URLClassLoader(new URL[]{servletApi}, null);
         URLClassLoader second = new URLClassLoader(new URL[]{servletApi}, null)) {
      final String className = HttpServlet.class.getName();
      assertThat(ReflectionContext.INSTANCE.getScopeClass(className, first).getClassLoader()).isSameAs(first);
      assertThat(ReflectionContext.INSTANCE.getScopeClass(className, second).getClassLoader()).isSameAs(second);

      // init may be declared on a superclass of HttpServlet. That class must still come from the
      // same loader.
      final Method firstInit = ReflectionContext.INSTANCE.getScopeMethod(className, first, "init");
      final Method secondInit = ReflectionContext.INSTANCE.getScopeMethod(className, second, "init");
      assertThat(firstInit.getDeclaringClass().getClassLoader()).isSameAs(first);
      assertThat(secondInit.getDeclaringClass().getClassLoader()).isSameAs(second);
    }
  }
}
