/*
 * Wraps a FlagEvent in a mutable public field and adds no other data.
 */
package com.oracle.ccs.mobile.android.events;

import com.oracle.ccs.mobile.android.bc.FlagEvent;

public class FlagChangedEvent
{
    public FlagEvent flagEvent;

    //region -- Construction --
    public FlagChangedEvent(FlagEvent flagEvent)
    {
        this.flagEvent = flagEvent;
    }
    //endregion
}
