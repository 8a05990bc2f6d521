package com.pelbedor.scope.coverage.instrumentation;

import com.pelbedor.scope.logger.ScopeLogger;
import com.pelbedor.scope.logger.ScopeLoggerResolver;
import com.pelbedor.scope.utils.props.SystemProps;
import com.pelbedor.scope.utils.sourcecode.ExtensionContainer;
import com.pelbedor.scope.utils.sourcecode.PackageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * The packages to cover are those of the source files under the working directory, the same files
 * SourceCodeUtils indexes.
 */
public enum CoveragePackageContainerResolver {
    INSTANCE;

    private static final ScopeLogger LOGGER = ScopeLoggerResolver.INSTANCE.get();

    public CoveragePackageContainer get() {
        Set<String> packages = new HashSet<>();
        try {
            String[] extensions = new ExtensionContainer("java").getExtensions();
            for (File file : FileUtils.listFiles(new File(SystemProps.USER_DIR), extensions, true)) {
                String aPackage = PackageUtils.extractPackageFromSource(file.getCanonicalPath());
                if (!aPackage.isEmpty()) {
                    packages.add(aPackage.toLowerCase());
                }
            }
        } catch (IOException e) {
            LOGGER.error("Could not read the packages of the source files. Error: " + e);
        }
        return new CoveragePackageContainer(new ArrayList<>(packages));
    }
}
