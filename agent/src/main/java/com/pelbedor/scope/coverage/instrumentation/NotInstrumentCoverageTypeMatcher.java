/*
 * Byte Buddy type matcher whose answer for each type comes entirely from one shared predicate,
 * built once from two resolver singletons.
 */
package com.pelbedor.scope.coverage.instrumentation;

import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher;
import com.pelbedor.scope.utils.sourcecode.SourceCodeUtilsResolver;

public class NotInstrumentCoverageTypeMatcher implements ElementMatcher<TypeDescription> {
    /**
     * Built during class initialization, so both resolvers are consulted once, when this class
     * loads.
     */
    private static final CoverageTypePredicate COVERAGE_TYPE_PREDICATE = new CoverageTypePredicate(
            SourceCodeUtilsResolver.INSTANCE.get(),
            CoveragePackageContainerResolver.INSTANCE.get()
    );

    public static final ElementMatcher<TypeDescription> INSTANCE = new NotInstrumentCoverageTypeMatcher();

    @Override
    public boolean matches(TypeDescription target) {
        // The predicate's result is returned unchanged.
        return COVERAGE_TYPE_PREDICATE.filter(target);
    }
}
