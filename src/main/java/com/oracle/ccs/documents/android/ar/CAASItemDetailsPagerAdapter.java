/*
 * Supplies the pages of the asset details pager, where each position is mapped through tabs to a
 * tab id that picks both the page title and the fragment. It starts with only the properties tab
 * at position 0 and a count of one. Tab id 2 is the conversation tab, built from the inherited
 * conversation id, chat id and name together with this asset and its variation set id.
 */
package com.oracle.ccs.documents.android.ar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.oracle.ccs.documents.android.AbstractTabbedDetailsPagerAdapter;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.item.ConversationFragment;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;

/**
 * The pager adapter for the CAAS asset details tabs.
 */
public final class CAASItemDetailsPagerAdapter extends AbstractTabbedDetailsPagerAdapter {

    /**
     * Asset properties tab
     */
    public static final int CAAS_PROPERTIES = 1;

    /**
     * The asset being displayed in this pager
     */
    private CaasItem caasItem;

    private String caasItemVariationSetId;

    /**
     * Constructor
     *
     * @param fragmentManager the parent fragment manager.
     */
    public CAASItemDetailsPagerAdapter(FragmentManager fragmentManager, CaasItem caasItem, String caasItemVariationSetId) {
        super(fragmentManager, null);

        // keep track of the selected asset
        this.caasItem = caasItem;
        this.caasItemVariationSetId = caasItemVariationSetId;
        // Position 0 maps to tab id 1, and tabCount is set to 1 so the count matches the single
        // entry.
        tabs.put(0, CAAS_PROPERTIES);
        tabCount = 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        final int tabId = tabs.get(position);
        switch (tabId) {
            case CAAS_PROPERTIES:
                return ContentApplication.appCtx().getString(R.string.item_properties_properties_tab);

            case 2:
                return ContentApplication.appCtx().getString(R.string.osn_conversation_fragment);
        }

        // Any tab id other than 1 or 2 gets no title.
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        final Fragment fragment;
        final int tabId = tabs.get(position);
        switch (tabId) {
            case CAAS_PROPERTIES:
                // Only the GUID is passed; the properties fragment fetches the asset from the
                // server itself.
                fragment = CAASItemPropertiesFragment.newInstance(caasItem.getId());
                break;

            case 2:
                fragment = ConversationFragment.newInstanceCAASItem(conversationId, lChatId, conversationName, false, caasItem, caasItemVariationSetId, null);
                break;
            default:
                fragment = null;
        }

        return fragment;
    }

    @Override
    protected int getConversationTabId() {
        // This literal must stay equal to the case 2 labels in getPageTitle and getItem.
        return 2;
    }

}
