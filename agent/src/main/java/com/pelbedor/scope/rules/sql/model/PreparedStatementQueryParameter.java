package com.pelbedor.scope.rules.sql.model;

/**
 * One bound parameter of a prepared statement: its SQL type, its Java class name and its value as
 * SQL text.
 */
public class PreparedStatementQueryParameter {
    /**
     * All three are stored as given and may be null. The MySQL provider gives a null value for a
     * parameter bound to NULL.
     */
    private final String type;
    private final String className;
    private final String value;

    public PreparedStatementQueryParameter(String type, String className, String value) {
        this.type = type;
        this.className = className;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getClassName() {
        return className;
    }

    public String getValue() {
        return value;
    }
}
