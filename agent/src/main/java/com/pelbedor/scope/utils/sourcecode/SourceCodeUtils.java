/*
 * Maps class names to SourceCode, built once during static initialisation. The build scans every
 * source file under the user directory, forms each fully qualified name from the file's declared
 * package, and finds the compiled class through the system class loader. When the same class name
 * appears at different paths, the conflict is reported to Statistics and the file listed last
 * wins. Lookups strip any nested-class suffix, and on a miss they add a path-less entry.
 */
package com.pelbedor.scope.utils.sourcecode;

import com.pelbedor.scope.logger.ScopeLogger;
import com.pelbedor.scope.logger.ScopeLoggerResolver;
import com.pelbedor.scope.statistics.Statistics;
import com.pelbedor.scope.utils.props.SystemProps;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public enum SourceCodeUtils {
    INSTANCE;

    private static final ScopeLogger LOGGER = ScopeLoggerResolver.INSTANCE.get();
    private static final String JAVA_EXTENSION = "java";
    private static final ExtensionContainer EXTENSION_CONTAINER = new ExtensionContainer(JAVA_EXTENSION);
    /**
     * Declared after LOGGER and EXTENSION_CONTAINER so that both are already set when static
     * initialisation runs the scan.
     */
    private static final Map<String, SourceCode> SOURCE_CODE_BY_CLASS_NAME = populateMap(SystemProps.USER_DIR, EXTENSION_CONTAINER);

    protected static Map<String, SourceCode> populateMap(String rootPath, ExtensionContainer extensionContainer) {
        // Concurrent: get() caches misses from any tracing thread.
        Map<String, SourceCode> sourceCodeByClassName = new ConcurrentHashMap<>();
        Map<String, Set<String>> conflictFilepathsByClassName = new HashMap<>();
        try {
            final File rootDir = new File(rootPath);
            final List<File> files = (List) FileUtils.listFiles(rootDir, extensionContainer.getExtensions(), true);
            for (final File file : files) {
                String className = extractClassNameFromSource(file, extensionContainer);
                String sourceFileName = extractSourceFileName(className, extensionContainer);
                String sourceFilePath = file.getCanonicalPath();
                // Null when the class file is not on the system class path, which makes the built
                // type NONE.
                String classFilePath = getClassFilePath(className);
                SourceCode previous = sourceCodeByClassName.get(className);
                // A class name seen again at a different canonical path is a conflict. Both paths
                // go into a set, so three copies of a.B yield three paths.
                if (previous != null && !sourceFilePath.equals(previous.getSourceFilePath())) {
                    Set<String> conflicts = conflictFilepathsByClassName.get(className);
                    if (conflicts == null) {
                        conflicts = new HashSet<>();
                        conflictFilepathsByClassName.put(className, conflicts);
                    }
                    conflicts.add(previous.getSourceFilePath());
                    conflicts.add(sourceFilePath);
                }
                // Every copied field is overwritten below, so the entry reflects only the current
                // file.
                SourceCode.Builder sourceCodeBuilder = SourceCode.newBuilder(sourceCodeByClassName.get(className));
                sourceCodeBuilder.withClassName(className);
                sourceCodeBuilder.withSourceFileName(sourceFileName);
                sourceCodeBuilder.withSourceFilePath(sourceFilePath);
                sourceCodeBuilder.withClassFilePath(classFilePath);
                sourceCodeByClassName.put(className, sourceCodeBuilder.build());
            }
        } catch (IOException e) {
            // A failure ends the scan early. Entries already added stay, and the conflicts found
            // so far are still registered.
            LOGGER.error("Could not be loaded source code by class name. Error: " + e);
        }
        Statistics.INSTANCE.registerSourceCodeConflict(conflictFilepathsByClassName);
        return sourceCodeByClassName;
    }

    /**
     * Looks the class file up as a resource, so no class is loaded during the scan.
     */
    private static String getClassFilePath(String className) {
        // The name a.b.C becomes the resource a/b/C.class; selectSourceCodeType inspects the URL's
        // path for test-classes.
        URL classFile = ClassLoader.getSystemResource(className.replace('.', '/').concat(".class"));
        return classFile != null ? classFile.getPath() : null;
    }

    private static String extractClassNameFromSource(File file, ExtensionContainer extensionContainer) throws IOException {
        return buildFQClassName(PackageUtils.extractPackageFromSource(file.getCanonicalPath()), file.getName(), extensionContainer.getSourceExtension());
    }

    public Collection<SourceCode> getSourceCodes() {
        return SOURCE_CODE_BY_CLASS_NAME.values();
    }

    public SourceCode get(String className) {
        if (StringUtils.isEmpty(className)) {
            return SourceCode.EMPTY;
        }
        // Nested classes share the source file of their top-level class.
        String baseClassName = extractBaseClassName(className);
        // The name a.b.C$1 is looked up as a.b.C, so a nested or anonymous class resolves to its
        // top-level class's entry.
        SourceCode sourceCode = SOURCE_CODE_BY_CLASS_NAME.get(baseClassName);
        if (sourceCode != null && !SourceCode.EMPTY.equals(sourceCode))
            return sourceCode;
        // The miss entry is stored under the full name. Since lookups use the base name, only
        // names without $ are served from it later.
        SourceCode newSourceCode = SourceCode.newBuilder()
                .withClassName(className)
                .withSourceFileName(extractSourceFileName(className, EXTENSION_CONTAINER))
                .build();
        SOURCE_CODE_BY_CLASS_NAME.put(className, newSourceCode);
        return newSourceCode;
    }

    private static String buildFQClassName(String packageName, String fileName, String rawExtension) {
        String extension = rawExtension.startsWith(".") ? rawExtension : ".".concat(rawExtension);
        // Package a.b, file C.java and extension java give a.b.C; an empty package gives just C.
        return packageName.concat(StringUtils.isNotEmpty(packageName) ? "." : "").concat(fileName
                .replace(extension, ""))
                .trim();
    }

    private static String extractBaseClassName(String className) {
        // Cuts at the first $, so a.B$C$D gives a.B.
        return className.contains("$") ? className.substring(0, className.indexOf("$")) : className;
    }

    private static String extractSourceFileName(String className, ExtensionContainer extensionContainer) {
        String baseClassName = extractBaseClassName(className);
        String[] baseClassNameChunks = baseClassName.split("\\.");

        // The name a.b.C$D gives C plus a dot and the source extension, such as C.java.
        return baseClassNameChunks[baseClassNameChunks.length - 1]
                .concat(".")
                .concat(extensionContainer.getSourceExtension());
    }

}
