/*
 * Checked exception for proxy cache failures; every constructor appends the same suffix to the
 * message.
 */
package com.danikula.videocache.exception;

/**
 * Exception thrown when an error occurs during proxy cache work.
 */
public class ProxyCacheException extends Exception {

    /**
     * Appended as is, so the message "read failed" becomes "read failed. Version: ".
     */
    private static final String LIBRARY_VERSION = ". Version: ";

    public ProxyCacheException(String message) {
        super(message + LIBRARY_VERSION);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message + LIBRARY_VERSION, cause);
    }

    public ProxyCacheException(Throwable cause) {
        super("No explanation error" + LIBRARY_VERSION, cause);
    }
}
