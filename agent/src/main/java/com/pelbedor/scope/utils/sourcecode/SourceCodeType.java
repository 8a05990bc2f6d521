/*
 * Where a class file was found: under test-classes, elsewhere, or not at all.
 */
package com.pelbedor.scope.utils.sourcecode;

public enum SourceCodeType {
    TEST,
    MAIN,
    NONE
}
