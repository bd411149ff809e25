/*
 * Bundles a taggable item with its ObjectType and a starred flag, so receivers know what kind of
 * object the flag applies to without inspecting the item.
 */
package com.oracle.ccs.mobile.android.events;

import com.oracle.ccs.mobile.ObjectType;

import welvatec.common.modules.tag.infos.XTagableInfo;

public class StarChangedEvent
{
    public XTagableInfo tagableInfo;
    public ObjectType objectType;
    public boolean bStarred;

    //region -- Construction --
    public StarChangedEvent(XTagableInfo tagableInfo, ObjectType objectType, boolean bStarred)
    {
        this.tagableInfo = tagableInfo;
        this.objectType = objectType;
        this.bStarred = bStarred;
    }
    //endregion
}
