/*
 * Takes each found class's package, lower-cased and deduplicated through a set. Classes without a
 * source file path, or in the default package, add none.
 */
package com.pelbedor.scope.coverage.instrumentation;

import com.pelbedor.scope.utils.sourcecode.SourceCode;
import com.pelbedor.scope.utils.sourcecode.SourceCodeUtilsResolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The packages to cover are those of the source files SourceCodeUtils found under the working
 * directory.
 */
public enum CoveragePackageContainerResolver {
    INSTANCE;

    public CoveragePackageContainer get() {
        Set<String> packages = new HashSet<>();
        for (SourceCode sourceCode : SourceCodeUtilsResolver.INSTANCE.get().getSourceCodes()) {
            String className = sourceCode.getClassName();
            if (sourceCode.hasSourceCodeFilePath() && className.contains(".")) {
                // The text before the last dot is the package: "com.acme.Foo" gives "com.acme".
                packages.add(className.substring(0, className.lastIndexOf('.')).toLowerCase());
            }
        }
        // The list's order follows the HashSet, so it is unspecified.
        return new CoveragePackageContainer(new ArrayList<>(packages));
    }
}
