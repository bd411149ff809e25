/*
 * Pairs a Uri with a filename and description and carries all three through an Android Parcel.
 * Equality and hash code depend on the Uri alone, so two objects with the same Uri and different
 * names are equal and collapse together in hash-based sets. The parcel constructor reads fields in
 * the same order that writeToParcel writes them.
 */
package com.oracle.ccs.mobile.android.conversation.util;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class which stores Uri and its name.
 *
 * @see Parcelable
 */
public class UriObject implements Parcelable {

    // =====================================================================
    // Static Classes
    // =====================================================================

    public static final Creator<UriObject> CREATOR = new Creator<UriObject>() {
        // Used by Android to rebuild an instance from a Parcel through the parcel constructor.
        @Override
        public UriObject createFromParcel(Parcel parcel) { return new UriObject(parcel); }
        @Override
        public UriObject[] newArray(int i) { return new UriObject[i]; }
    };

    // =====================================================================
    // Fields
    // =====================================================================

    public Uri Uri;
    public String Filename;
    public String Description;

    // =====================================================================
    // Constructors
    // =====================================================================

    public UriObject(Uri uri, String filename, String description) {
        Uri = uri;
        Filename = filename;
        Description = description;
    }

    // =====================================================================
    // Methods
    // =====================================================================

    @Override
    public int describeContents() { return 0; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() rather than using instanceof makes a subclass instance never equal
        // to a plain UriObject.
        if (o == null || getClass() != o.getClass()) return false;

        UriObject uriObject = (UriObject)o;

        // Filename and Description are deliberately ignored in the comparison.
        if (!Uri.equals(uriObject.Uri)) return false;

        return true;
    }

    @Override
    public int hashCode() { return Uri.hashCode(); }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (Filename, Description, Uri) must match the read order in the parcel
        // constructor, or the fields will be read back into the wrong places.
        dest.writeString(Filename);
        dest.writeString(Description);
        dest.writeParcelable(Uri, 0);
    }

    public UriObject(Parcel parcel) {
        Filename = parcel.readString();
        Description = parcel.readString();
        // The Uri is read back with this class's class loader, which resolves the Uri class
        // written by writeParcelable.
        Uri = parcel.readParcelable(getClass().getClassLoader());
    }
}
