/*
 * Builds the tabbed details pager for a folder. The constructor decides which tabs appear and
 * fills the inherited tabs map from page position to tab id, with tabCount as the number of pages.
 * getPageTitle and getItem then look up the id for a position and return its title or a new
 * fragment. Ids not matched by their switches are handed to the custom-action tab helpers.
 */
package com.oracle.ccs.documents.android.folder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.oracle.ccs.documents.android.AbstractTabbedDetailsWithCustomActionsPagerAdapter;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.item.ConversationFragment;
import com.oracle.ccs.documents.android.item.ItemActions;
import com.oracle.ccs.documents.android.item.LinksFragment;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.impl.IdMapper;

public final class FolderDetailsPagerAdapter extends AbstractTabbedDetailsWithCustomActionsPagerAdapter {
    /**
     * These are tab ids, not page positions; the tabs map translates a position into one of these
     * ids.
     */
    private static final int FOLDER_PROPERTIES = 0;
    private static final int LINKS = 1;
    private static final int CONVERSATION = 2;
    public static final int MEMBERS = 3;

    private final boolean showMembers, showLinks;
    private final Folder folder;

    public FolderDetailsPagerAdapter(FragmentManager fm, Folder folder, RequestContext requestContext) {
        super(fm, requestContext);
        this.folder = folder;

        // Members and links share one rule: both are hidden under public-link access and for
        // folders whose id starts with the id mapped from "F:DIGITALASSETS".
        showMembers = !ItemActions.isPublicLinkAccess(requestContext) && !folder.getId().startsWith(IdMapper.idFromFolderGUID("F:DIGITALASSETS"));
        showLinks = !ItemActions.isPublicLinkAccess(requestContext) && !folder.getId().startsWith(IdMapper.idFromFolderGUID("F:DIGITALASSETS"));

        // Positions are filled in order with no gaps. With both tabs shown, 0 maps to
        // FOLDER_PROPERTIES, 1 to LINKS and 2 to MEMBERS, leaving tabCount at 3. With neither
        // shown, tabCount stays 1.
        tabs.put(0, FOLDER_PROPERTIES); // Item info is always shown
        tabCount = 1;

        if (showLinks) {
            tabs.put(tabCount, LINKS);
            tabCount++;
        }

        if (showMembers) {
            tabs.put(tabCount, MEMBERS);
            tabCount++;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int fragmentId = tabs.get(position);
        switch (fragmentId) {
            case FOLDER_PROPERTIES:
                return ContentApplication.appCtx().getString(R.string.item_properties_properties_tab);

            case LINKS:
                return ContentApplication.appCtx().getString(R.string.item_properties_links_tab);

            case MEMBERS:
                return ContentApplication.appCtx().getString(R.string.item_properties_members_tab);

            case CONVERSATION:
                return ContentApplication.appCtx().getString(R.string.osn_conversation_fragment);

            default:
                return getCustomActionTabTitle(fragmentId);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment for the tab id at that position.
        int fragmentId = tabs.get(position);
        switch (fragmentId) {
            case FOLDER_PROPERTIES:
                return FolderPropertiesFragment.newInstance(folder, requestContext);

            case LINKS:
                return LinksFragment.newInstance(folder);

            case MEMBERS:
                return MembersFragment.newInstance(folder.getResourceId());

            case CONVERSATION:
                return ConversationFragment.newInstance(conversationId, lChatId, conversationName, false, folder, null, null);

            default:
                return getCustomActionTabFragment(fragmentId, folder);
        }
    }

    @Override
    protected int getConversationTabId() {
        return CONVERSATION;
    }
}
