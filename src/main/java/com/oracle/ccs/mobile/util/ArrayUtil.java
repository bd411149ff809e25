package com.oracle.ccs.mobile.util;

import java.util.Arrays;

/**
 * Array helpers.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /** A copy of the array with the new length, cut or padded with nulls. */
    public static String[] resizeArray(String[] array, int length) {
        return Arrays.copyOf(array, length);
    }
}
