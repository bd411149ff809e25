/*
 * Bundles a taggable item, a user id and a liked flag, all set by the constructor in public
 * mutable fields.
 */
package com.oracle.ccs.mobile.android.events;

import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.core.id.XObjectID;

public class LikeChangedEvent
{
    public XTagableInfo tagableInfo;
    public XObjectID userID;
    public boolean bLiked;

    //region -- Construction --
    public LikeChangedEvent(XTagableInfo tagableInfo, XObjectID userID, boolean bLiked)
    {
        this.tagableInfo = tagableInfo;
        this.userID = userID;
        this.bLiked = bLiked;
    }
    //endregion
}
