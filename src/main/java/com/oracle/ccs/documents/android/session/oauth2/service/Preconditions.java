/*
 * Static argument checks that throw on bad input and otherwise return the checked value, so they
 * can be used inline in assignments.
 */
package com.oracle.ccs.documents.android.session.oauth2.service;

/**
 * Argument checks of the OAuth classes.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            // String.valueOf lets any object serve as the message; a null message becomes the text
            // "null".
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static String checkNotEmpty(String value, Object errorMessage) {
        // Null fails with NullPointerException and an empty string with IllegalArgumentException,
        // both with the same message.
        checkNotNull(value, errorMessage);
        checkArgument(!value.isEmpty(), errorMessage);
        return value;
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}
