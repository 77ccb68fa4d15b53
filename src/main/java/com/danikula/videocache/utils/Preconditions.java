package com.danikula.videocache.utils;

/**
 * Simple static methods to be called at the start of your own methods to verify correct arguments.
 * A failed check throws a NullPointerException or an IllegalArgumentException.
 */
public final class Preconditions {

    public static <T> T checkNotNull(T reference) {
        // Calling getClass() on null throws a NullPointerException with no message; non-null
        // values are returned unchanged.
        reference.getClass(); //throws NullPointerException
        return reference;
    }

    public static void checkAllNotNull(Object... references) {
        // Stops at the first null; a null array itself also throws.
        for (Object reference : references) {
            reference.getClass(); //throws NullPointerException
        }
    }

    /**
     * Unlike the one-argument form, the thrown exception carries the given message.
     */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }
}
