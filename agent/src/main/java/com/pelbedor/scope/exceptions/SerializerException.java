/*
 * Checked exception that wraps a cause with a message.
 */
package com.pelbedor.scope.exceptions;

public class SerializerException extends Exception {

    public SerializerException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
