package com.oracle.ccs.mobile.android.ui.font;

/**
 * The custom fonts of the app, the keys of the font cache. The app ships none.
 */
public enum CustomTypeFace
{
}
