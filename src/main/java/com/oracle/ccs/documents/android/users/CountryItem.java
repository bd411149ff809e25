package com.oracle.ccs.documents.android.users;

/**
 * A country of the invite form: its name, its ISO code and its flag drawable.
 */
public final class CountryItem {

    public final String name;
    public final String code;
    public final int resourceId;

    public CountryItem(String displayName, String code, int flagResId) {
        this.name = displayName;
        this.code = code;
        this.resourceId = flagResId;
    }

    /** @return the name shown to the user, which also identifies the item in the country list */
    public String getDisplayName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
