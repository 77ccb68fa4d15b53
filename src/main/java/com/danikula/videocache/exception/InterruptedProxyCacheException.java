/*
 * Signals interrupted proxy cache work; each constructor delegates to ProxyCacheException, so
 * messages get its suffix and catching that parent also catches this.
 */
package com.danikula.videocache.exception;

/**
 * Exception thrown when proxy cache work is interrupted.
 */
public class InterruptedProxyCacheException extends ProxyCacheException {

    public InterruptedProxyCacheException(String message) {
        super(message);
    }

    public InterruptedProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public InterruptedProxyCacheException(Throwable cause) {
        super(cause);
    }
}
