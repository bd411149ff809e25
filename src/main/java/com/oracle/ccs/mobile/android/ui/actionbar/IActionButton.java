package com.oracle.ccs.mobile.android.ui.actionbar;

/**
 * ActionButton implements this. Its getDrawableResourceId may return 0 or -1 to mean there is no
 * drawable.
 */
public interface IActionButton
{
    /**
     * Standard @Getter for ID
     * @return The ID associated with this enumeration. */
    public int getId();
    
    /**
     * Standard @Getter for the 'Content Resource Identifier' value
     * @return The '@StringRes' [string] value associated with this instance */
    public int getContentResourceId();
    
    /**
     * Standard @Getter for the 'Drawable Resource Identifier' value
     * @return The '@DrawableRes' [image] value associated with this instance */
    public int getDrawableResourceId();
}
