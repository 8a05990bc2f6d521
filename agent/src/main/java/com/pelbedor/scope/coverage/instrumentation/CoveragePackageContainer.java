/*
 * Answers whether a dotted class name lies in a listed package. Only the name is lower-cased, so
 * the entries must already be lower case.
 */
package com.pelbedor.scope.coverage.instrumentation;

import java.util.List;

/**
 * The packages to cover, lower-cased; a package covers its subpackages too.
 */
public class CoveragePackageContainer {
    private final List<String> packages;

    public CoveragePackageContainer(List<String> packages) {
        this.packages = packages;
    }

    public boolean isEmpty() {
        return packages.isEmpty();
    }

    public boolean contains(String className) {
        String name = className.toLowerCase();
        for (String aPackage : packages) {
            // The added dot stops a package from matching a sibling that shares its prefix: with
            // "com.foo", "com.foo.Bar" matches but "com.foobar.Baz" does not.
            if (name.equals(aPackage) || name.startsWith(aPackage + ".")) {
                return true;
            }
        }
        return false;
    }
}
