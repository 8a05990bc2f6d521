/*
 * File-system helpers: one walks up from a directory to find an entry by name suffix, one scans a
 * Java source file to locate a method line, and one reads a whole file as UTF-8 lines. The two
 * lookups report absence with null or NOT_FOUND_LINE_NUMBER instead of throwing.
 */
package com.pelbedor.scope.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class FileUtils {
    public static final int NOT_FOUND_LINE_NUMBER = -1;
    private static final String CLASS_PREFIX = "class ";
    private static final String METHOD_SUFFIX = "(";

    public static File searchBackwardsByFilename(String startingPath, final String filenameToSearch) {
        if (StringUtils.isEmpty(startingPath) || StringUtils.isEmpty(filenameToSearch)) {
            return null;
        }

        File currentDir = new File(startingPath.endsWith("/") ? startingPath : startingPath.concat("/"));

        File[] currentFiles = new File[0];
        // Each pass lists entries whose names end with the searched text. When nothing matches, or
        // the directory cannot be listed (null), the search moves to the parent and stops after
        // the file-system root; e.g. from /work/app/module it tries module, then app, then work,
        // then /.
        while ((currentFiles == null || currentFiles.length == 0) && currentDir != null) {
            currentFiles = currentDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(filenameToSearch);
                }
            });

            if (currentFiles == null || currentFiles.length == 0) {
                currentDir = currentDir.getParent() != null ? new File(currentDir.getParent()) : null;
            }
        }

        // With several matches in one directory, the first in listFiles order wins, and that order
        // is not guaranteed to be sorted.
        return currentFiles != null && currentFiles.length > 0 ? currentFiles[0] : null;
    }

    public static int resolveMethodLineNumber(String filepath, String targetClassName, String targetMethod) {
        String trimmedClassName = ClassNameUtils.INSTANCE.getMostInnerClassName(targetClassName);
        if (StringUtils.isEmpty(filepath) || StringUtils.isEmpty(trimmedClassName) || StringUtils.isEmpty(targetMethod)) {
            return NOT_FOUND_LINE_NUMBER;
        }

        final String targetClassText = FileUtils.CLASS_PREFIX.concat(trimmedClassName);
        final String targetMethodText = targetMethod.concat(FileUtils.METHOD_SUFFIX);

        File sourceCodeFile = new File(filepath);
        try (BufferedReader buff = new BufferedReader(new FileReader(sourceCodeFile))) {
            String currentLine;
            int foundLineNumber = FileUtils.NOT_FOUND_LINE_NUMBER;
            int currentLineNumber = 1;
            boolean classFound = false;
            // classFound never resets, and the loop ends right after the first match.
            while ((currentLine = buff.readLine()) != null && foundLineNumber == FileUtils.NOT_FOUND_LINE_NUMBER) {
                if (currentLine.contains(targetClassText)) {
                    classFound = true;
                }
                if (classFound && currentLine.contains(targetMethodText)) {
                    foundLineNumber = currentLineNumber;
                }
                currentLineNumber++;
            }
            return foundLineNumber;
        } catch (IOException e) {
            return NOT_FOUND_LINE_NUMBER;
        }
    }

    public static List<String> readAllLines(File file) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }
}
