package com.oracle.ccs.mobile.android.navigation;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Enum used to identify the top-level (that is, not sub/expanded)
 * navigation items in the navigation tree
 */
public enum NavigationCategory {
    /**
     * The search item in the navigation menu
     */
    SEARCH(R.id.nav_search),
    /**
     * The dashboard item in the navigation menu
     */
    DASHBOARD(R.id.nav_dashboard),

    /**
     * The files item in the navigation menu
     */
    FILES(R.id.nav_files),

    /**
     * The Conversations item in the navigation menu
     */
    CONVERSATIONS(R.id.nav_conversations),

    /**
     * The dam assets in the navigation menu
     */
    DAM_ASSETS(R.id.nav_dam_assets),

    /**
     * "Search All" under AR Content item in the navigation menu
     */
    AR_SEARCH_ALL_ASSETS(R.id.nav_ar_search_all_assets),

    /**
     * "Manage All" under AR Content item in the navigation menu
     */
    AR_ASSET_ADMINISTRATION(R.id.nav_ar_asset_administration);

    /**
     * Android menu resource id for this category; getNavigationCategory matches against it.
     */
    private int menuResId;

    NavigationCategory(int menuResId) {
        this.menuResId = menuResId;
    }

    /**
     * Returns the NavigationCategory corresponding to the menuResourceId
     * @param menuResourceId the menu resource ID
     * @return the corresponding NavigationCategory
     */
    public static NavigationCategory getNavigationCategory(int menuResourceId) {
        // Linear scan over every constant. If two constants shared an id, the earlier one would
        // win.
        for (NavigationCategory category : NavigationCategory.values()) {
            if (category.getMenuResourceId() == menuResourceId) {
                return category;
            }
        }
        // An id that no constant maps to gives null, not an exception.
        return null; // Not found
    }

    /**
     * Gets the menu resource ID corresponding to the NavigationCategory
     * @return menu resource ID
     */
    public int getMenuResourceId() {
        return menuResId;
    }
}
