/*
 * Row kinds; the adapter checks FLAG_EVERYONE_ELSE and both section values.
 */
package com.oracle.ccs.mobile.android.flags;

public enum FlagRowType
{
    YOURS,
    FLAG_EVERYONE_ELSE,
    NORMAL,
    FLAGGED_SECTION,
    NOT_FLAGGED_SECTION;
}
