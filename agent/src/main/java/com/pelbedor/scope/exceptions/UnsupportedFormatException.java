package com.pelbedor.scope.exceptions;

import io.opentracing.propagation.Format;

/**
 * Thrown by inject and extract for a format with no registered codec.
 */
public class UnsupportedFormatException extends RuntimeException {

    /**
     * Unchecked; the message includes the format's toString.
     */
    public UnsupportedFormatException(Format<?> format) {
        super("Unsupported format: " + format);
    }
}
