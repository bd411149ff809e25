/*
 * Wraps a ResourceId so it can be passed in Android parcels, writing its server account id and
 * then its id as two strings. The static helpers nest this wrapper inside another parcel, so
 * callers write and read a bare ResourceId.
 */
package com.oracle.ccs.documents.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import oracle.webcenter.sync.data.ResourceId;

public final class ResourceIdParcelable
    implements Parcelable
{

    public final ResourceId resourceId;

    public ResourceIdParcelable (ResourceId resourceId) { this.resourceId = resourceId; }

    /**
     * Reads in the order writeToParcel writes; reversing either side would swap the two fields.
     */
    private ResourceIdParcelable (Parcel parcel) {
        String serverAccountId = parcel.readString ();
        String id = parcel.readString ();
        this.resourceId = new ResourceId (serverAccountId, id);
    }
    
    /**
     * Zero because no file descriptors are written.
     */
    @Override
    public int describeContents () { return 0; }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeString (resourceId.serverAccountId);
        dest.writeString (resourceId.id);
    }
    
    public static final Parcelable.Creator<ResourceIdParcelable> CREATOR = new Parcelable.Creator<ResourceIdParcelable> () {
        @Override
        public ResourceIdParcelable createFromParcel (Parcel source) { return new ResourceIdParcelable (source); }
        @Override
        public ResourceIdParcelable[] newArray (int size) { return new ResourceIdParcelable [size]; }
    };
    
    //======================================================================================================================
    // Helpers
    //======================================================================================================================
    
    public static ResourceId readResourceId (Parcel parcel) {
        // This class's loader lets the parcel find CREATOR; the value must have been written by
        // writeResourceId.
        ResourceIdParcelable resourceIdParcelable = parcel.readParcelable (ResourceIdParcelable.class.getClassLoader ());
        return resourceIdParcelable.resourceId;
    }
    
    public static void writeResourceId (Parcel parcel, ResourceId resourceId) {
        ResourceIdParcelable resourceIdParcelable = new ResourceIdParcelable (resourceId);
        // Flags 0 marks no special write context.
        parcel.writeParcelable (resourceIdParcelable, 0);
    }
}
