/*
 * Pager adapter that maps page positions to tab types through the inherited tabs map: 0 for
 * properties and 2 for conversation. It starts with only the properties page. The conversation
 * page is built from the conversation id, name and chat id that the fragment hands to the base
 * class through setConversationIdAndName.
 */
package com.oracle.ccs.documents.android.ar.properties;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.oracle.ccs.documents.android.AbstractTabbedDetailsPagerAdapter;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.item.ConversationFragment;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;

/**
 * Extension of AbstractTabbedDetailsPagerAdapter for Documents
 */
public final class ARAssetTabbedDetailsPagerAdapter extends AbstractTabbedDetailsPagerAdapter {

    /**
     * Kept so it can be given to both the properties page and the conversation page.
     */
    private CaasItem caasItem;
    private String caasItemVariationSetId;

    public ARAssetTabbedDetailsPagerAdapter(FragmentManager fm, CaasItem caasItem, String caasItemVariationSetId) {
        super(fm, null);
        this.caasItem = caasItem;
        this.caasItemVariationSetId = caasItemVariationSetId;
        // only the properties tab (0) at first
        tabs.put(0, 0);
        // Must match the number of entries put into tabs above.
        tabCount = 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int tabType = tabs.get(position);
        switch (tabType) {
            case 2: {
                return ContentApplication.appCtx().getString(R.string.osn_conversation_fragment);
            }
            case 0: {
                return ContentApplication.appCtx().getString(R.string.item_properties_properties_tab);
            }
            default: {
                // Tab types other than 0 and 2 have no title.
                return null;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        int tabType = tabs.get(position);
        switch (tabType) {
            case 2: {
                // conversationId, lChatId and conversationName come from the base class, filled by
                // setConversationIdAndName.
                return ConversationFragment.newInstanceCAASItem(conversationId, lChatId, conversationName, false,
                        caasItem, caasItemVariationSetId, null);
            }
            case 0: {
                // The properties page gets only the item id, so caasItem must be non-null when
                // this page is created.
                return ARAssetPropertiesFragment.newInstance(caasItem.getId());
            }
            default: {
                return null;
            }
        }
    }

    @Override
    protected int getConversationTabId() {
        // Tells the base class which tab type is the conversation tab, matching case 2 above.
        return 2;
    }
}
