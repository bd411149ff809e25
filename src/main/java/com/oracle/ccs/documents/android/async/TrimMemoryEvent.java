/*
 * Immutable event holding one integer level, set at construction and read through getLevel.
 */
package com.oracle.ccs.documents.android.async;

public final class TrimMemoryEvent
{
    private final int level;

    public TrimMemoryEvent(int level)
    {
        this.level = level;
    }

    public int getLevel()
    {
        return this.level;
    }
}
