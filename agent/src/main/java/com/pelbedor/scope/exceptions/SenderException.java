/*
 * Checked exception carrying a message and, optionally, the underlying cause.
 */
package com.pelbedor.scope.exceptions;

public class SenderException extends Exception {

    public SenderException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public SenderException(String msg) {
        super(msg);
    }
}
