package com.oracle.ccs.mobile;

/**
 * Where a flag icon is shown; see {@link FlagType#getIconResource(IconType)}. The *_FLAG_MINE
 * kinds always show the icon of a flag assigned to the current user.
 */
public enum IconType {
    CHAT_ROW_ACTION,
    LIST,
    LIST_FLAG_MINE,
    OVERLAY_MENU,
    OVERLAY_MENU_FLAG_MINE
}
