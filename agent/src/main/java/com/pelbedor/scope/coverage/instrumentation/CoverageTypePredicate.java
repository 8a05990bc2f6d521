package com.pelbedor.scope.coverage.instrumentation;

import com.pelbedor.scope.annotations.NotInstrument;
import com.pelbedor.scope.utils.sourcecode.SourceCodeUtils;

import net.bytebuddy.description.type.TypeDescription;

/**
 * Tells which classes stay out of coverage: the agent's own (and its relocated libraries), classes
 * outside the application, and packages marked @NotInstrument.
 */
public class CoverageTypePredicate {
    private final SourceCodeUtils sourceCodeUtils;
    private final CoveragePackageContainer packageContainer;

    /**
     * Both collaborators are kept by reference; filter reads the container's state on every call.
     */
    public CoverageTypePredicate(SourceCodeUtils sourceCodeUtils, CoveragePackageContainer packageContainer) {
        this.sourceCodeUtils = sourceCodeUtils;
        this.packageContainer = packageContainer;
    }

    /**
     * True when the type must not be instrumented. Without packages to go by, only classes whose
     * source file was found count as the application's.
     */
    public boolean filter(TypeDescription target) {
        String name = target.getName();
        // The agent's own classes are excluded before any source or package lookup, whatever the
        // container holds.
        if (name.startsWith("com.pelbedor.scope.")) {
            return true;
        }
        boolean application = packageContainer.isEmpty()
                ? sourceCodeUtils.get(name).hasSourceCodeFilePath()
                : packageContainer.contains(name);
        // The package annotation is looked up last, for application classes only.
        return !application || target.getPackage().getDeclaredAnnotations().isAnnotationPresent(NotInstrument.class);
    }
}
