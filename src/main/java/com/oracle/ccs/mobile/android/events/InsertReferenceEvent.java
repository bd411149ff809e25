/*
 * Carries a reference string with one of two identifications of its target: a file resource id
 * plus a revision id, or a caas id.
 */
package com.oracle.ccs.mobile.android.events;

import oracle.webcenter.sync.data.ResourceId;

public class InsertReferenceEvent
{
    public ResourceId fileResourceId;
    public String caasId;
    public String fileRevisionId;
    public String reference;

    //region -- Construction --
    public InsertReferenceEvent(ResourceId fileResourceId, String fileRevisionId, String reference)
    {
        this.fileResourceId = fileResourceId;
        this.fileRevisionId = fileRevisionId;
        this.reference = reference;
    }

    /**
     * This constructor leaves fileResourceId and fileRevisionId null, as the other leaves caasId
     * null, so receivers can test which form was used.
     */
    public InsertReferenceEvent(String caasId, String reference)
    {
        this.caasId = caasId;
        this.reference = reference;
    }
    //endregion
}
