package com.oracle.ccs.documents.android.util;

import com.oracle.ccs.documents.android.log.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reflection helpers that return null instead of throwing for the failures they handle.
 */
public final class Reflect {
    private static final Logger LOG = LogUtil.getLogger(Reflect.class);

    /**
     * Get declared method by methodName, returns null if the method is not found
     * @param c The class on which the method is looked for
     * @param methodName The name of the method
     * @return The method if successful, null if no method found
     */
    public static Method safeGetMethod(final Class< ? > c, final String methodName) {
        try {
            // Finds only a no-argument method declared on c itself, not an inherited one.
            // setAccessible allows private methods. Only NoSuchMethodException is caught.
            final Method m = c.getDeclaredMethod(methodName);
            m.setAccessible(true);
            return m;
        } catch (final NoSuchMethodException ns) {
            return null;
        }
    }

    /**
     * Use this method to call methods from reflection without any try/catch block
     * Will return null in case of error
     * @param mth The method to be invoked
     * @param obj The object on which the method is invoked, use null for static methods
     * @param args The arguments
     * @return The result of the invocation or null in case of error
     */
    public static Object safeInvoke(final Method mth, final Object obj, final Object... args) {
        // A null method gives null, and so does a method that returns null or void, so a caller
        // cannot tell failure from a null result. Exceptions thrown by the invoked method are also
        // caught and logged.
        try {
            if (mth != null)
                return mth.invoke(obj, args);
        } catch (final Exception e) {
            LOG.log(Level.INFO, "Error during reflection invoke", e);
        }
        return null;
    }


    public static Field safeGetDeclaredField(final Class< ? > c, final String fieldName) {
        try {
            // Looks only at fields declared on c itself, not at superclass fields.
            final Field f = c.getDeclaredField(fieldName);
            f.setAccessible(true);
            return f;
        } catch (final NoSuchFieldException ns) {
            return null;
        }
    }

    /**
     * Reads a field value through reflection without any try/catch block
     * Will return null in case of error
     * @param fld The field to read
     * @param obj The object holding the field, use null for static fields
     * @return The field value or null in case of error
     */
    public static Object safeGetFieldValue(final Field fld, final Object obj) {
        try {
            // Only IllegalAccessException is caught. An obj of the wrong type throws
            // IllegalArgumentException.
            return fld.get(obj);
        } catch (final IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Reads an array field value through reflection without any try/catch block
     * Will return null in case of error
     * @param fld The field to read
     * @param obj The object holding the field, use null for static fields
     * @return The field value as an array or null in case of error
     */
    public static Object[] safeGetFieldValues(final Field fld, final Object obj) {
        try {
            // A primitive array such as int[] is not an Object[], so the cast throws
            // ClassCastException.
            return (Object[]) fld.get(obj);
        } catch (final IllegalAccessException e) {
            return null;
        }
    }
}
