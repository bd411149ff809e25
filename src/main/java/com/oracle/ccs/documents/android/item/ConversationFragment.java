/*
 * Conversation screen built on BaseConversationFragment. Its factory methods pack the
 * conversation, chat, item and linkback context into fragment arguments, and it adds a floating
 * action button set for posting and navigation to a given chat. onCreate records whether the host
 * is a file preview activity; only then is an annotation listener registered on the scoped bus,
 * which scrolls to the chat the annotation points to. navigateToChat scrolls directly when the
 * chat is already loaded, and otherwise clears the list state and reloads a page around that chat.
 * getFABHandler creates the button handler, whose presence isNewPostFABVisible checks before
 * querying it.
 */
package com.oracle.ccs.documents.android.item;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.oracle.ccs.documents.android.preview.AbstractFilePreviewActivity;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationSelectedEvent;
import com.oracle.ccs.documents.android.ui.CheckableFloatingActionButtonHandler;
import com.oracle.ccs.documents.android.ui.FloatingActionButton;
import com.oracle.ccs.documents.android.ui.IFloatingActionButtonHandler;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.facade.MemberFacade;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.sync.data.Item;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.notification.enums.XNotificationEvent;

public class ConversationFragment extends BaseConversationFragment
{
    /**
     * Assigned in onCreate, so isDisplayInPreview reports false if it is asked before then.
     */
    protected boolean displayingInPreview = false;
    /**
     * Stays null until getFABHandler runs, which is why isNewPostFABVisible checks it for null.
     */
    private FABHandler fabHandler;

    /**
     * Creates a new instance of ConversationFragment with a String name for the conversation instead of an integer  resource ID.
     */
    public static ConversationFragment newInstance(long l_LinkbackConvId, long l_LinkbackChatId, String s_ConversationName, boolean displayTitle,
                                                   Item item, AssetLinkBackContext assetLinkBackContext, String siteLinkBackContext)
    {
        ConversationFragment conversationFragment = new ConversationFragment();
        Bundle bundle = getBundle(l_LinkbackConvId, l_LinkbackChatId,s_ConversationName, displayTitle, assetLinkBackContext, siteLinkBackContext);
        // The Documents item is stored under the CONTENT_ITEM key on top of the shared arguments.
        // The CaaS factory below uses its own keys for the item.
        bundle.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", item);
        conversationFragment.setArguments(bundle);
        return conversationFragment;
    }

    /**
     * Creates a new instance of ConversationFragment with a String name for the conversation
     * instead of an integer  resource ID. Additionally accepts a CaaS content item.
     *
     */
    public static ConversationFragment newInstanceCAASItem(long l_LinkbackConvId, long l_LinkbackChatId, String s_ConversationName, boolean displayTitle,
                                                           CaasItem item, String s_VariationSetId, AssetLinkBackContext assetLinkBackContext)
    {
        ConversationFragment conversationFragment = new ConversationFragment();
        // Passes null for the site linkback context, so that argument is stored as a null string.
        Bundle bundle = getBundle(l_LinkbackConvId, l_LinkbackChatId,s_ConversationName, displayTitle, assetLinkBackContext, null);
        bundle.putSerializable("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM", item);
        bundle.putString("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM_VARIATION_SET_ID", s_VariationSetId);
        conversationFragment.setArguments(bundle);
        return conversationFragment;
    }

    /**
     * Builds the arguments shared by both factories. The linkback context goes in through
     * putSerializable, which works because AssetLinkBackContext implements Serializable. The name
     * key is written only when a name is given, so a null name leaves the key absent rather than
     * present with a null value.
     */
    private static Bundle getBundle(long l_LinkbackConvId, long l_LinkbackChatId, String s_ConversationName, boolean displayTitle,
                                    AssetLinkBackContext assetLinkBackContext, String siteLinkBackContext)
    {
        Bundle bundle                   = new Bundle();

        bundle.putSerializable("osn.intent.conversation.assetlinkbackcontext", assetLinkBackContext);
        bundle.putString("osn.intent.conversation.sitelinkbackcontext", siteLinkBackContext);
        bundle.putLong("osn.intent.conversation.id", l_LinkbackConvId);
        bundle.putLong("osn.intent.chat.id", l_LinkbackChatId);

        if (s_ConversationName != null)
        {
            bundle.putString("osn.intent.conversation.name", s_ConversationName);
        }

        bundle.putBoolean("oracle.wcc.intent.extra.DISPLAY_TITLE",displayTitle);

        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be computed before the registration below, which depends on it. The annotation
        // handler is registered only when the host is a preview activity.
        displayingInPreview = getActivity() instanceof AbstractFilePreviewActivity;

        setHasOptionsMenu(true);
        if (displayingInPreview)
        {
            // The EventHandler instance is registered without being kept in a field.
            scopedBus.register(new EventHandler());
        }
    }

    /**
     *  Returns the object type of the conversation for conversations.
     *
     *  @return the Object type of the conversation.
     */
    @Override
    protected ObjectType getConversationTypeFromSubclass()
    {
        // Falls back to CONVERSATION when m_objectType has not been set.
        ObjectType otConversationType = ObjectType.CONVERSATION;

        if (m_objectType != null)
        {
            otConversationType = m_objectType;
        }
        return otConversationType;
    }

    /**
     *  Returns the text for the closed conversation.
     *
     *  @return the text shown for a closed conversation.
     */
    @Override
    protected String getConversationClosedText()
    {
        String sText = getString(R.string.conversation_closed);
        // The default closed text is used unless the last chat is a
        // SYSTEM_CONVERSATION_STATE_CLOSED_RESOLVED event. In that case the conversation_closed_by
        // format is filled with that chat author's display name.
        if (m_conversation != null &&  m_conversation.LastChatInfo != null)
        {
            XChatInfo chatInfo = m_conversation.LastChatInfo;
            if (chatInfo.Type == XNotificationEvent.SYSTEM_CONVERSATION_STATE_CLOSED_RESOLVED)
            {
                String displayName = MemberFacade.getAuthorDisplayName(chatInfo);
                sText = getContext().getString(R.string.conversation_closed_by, displayName);
            }

        }
        return sText;
    }

    /**
     * Returns true if the new post FAB is visible.
     */
    @Override
    public boolean isNewPostFABVisible() {
        // Returns false until getFABHandler has created the handler.
        return fabHandler != null && fabHandler.isFABVisible();
    }

    @Override
    boolean isDisplayInPreview()
    {
        return displayingInPreview;
    }
    // Handles a chatInfo selection from an annotation in the previewed document

    private final class EventHandler
    {
        @Subscribe
        public void onAnnotationSelectedEvent(AnnotationSelectedEvent event)
        {
            // The flag is set before the conversation id check, so it stays true even when the
            // annotation belongs to another conversation and no navigation follows.
            mFromAnnotation = true;
            if (m_lConversationId == event.chatInfo.ConversationID.toLong())
            {
                navigateToChat(event.chatInfo.ID.toLong());
            }
        }
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.conversation_fragment_layout;
    }

    @Override
    protected IFloatingActionButtonHandler getFABHandler(ViewStub fabStub)
    {
        fabHandler = new FABHandler(fabStub);
        return fabHandler;
    }

    /**
     * Drives the main floating action button and its four secondary buttons. The order in which
     * initSecondaryFABs adds them decides which buttons getSecondaryFABsAvailability's sublist
     * exposes.
     */
    protected final  class FABHandler extends CheckableFloatingActionButtonHandler {

        private FloatingActionButton fabPhoto;
        private FloatingActionButton fabNewPost;
        private FloatingActionButton fabUploadNewFile;
        private FloatingActionButton fabAddExistingFile;


        private List<FABDetail> secondaryFABs;

        public FABHandler(final ViewStub fabStub) {
            // The color id passed to getResources().getColor is the host's getActionbarColor()
            // when the host is a BaseActivity, and R.color.actionbar_background otherwise.
            super(fabStub, R.layout.conversation_detail_fab, getResources().getColor(getActivity() instanceof BaseActivity ?
                    ((BaseActivity) getActivity()).getActionbarColor() : R.color.actionbar_background), R.id.osn_listview);

        }

        /**
         * FAB : visible when a new post can be made.
         */
        @Override
        public boolean isFABVisible()
        {
            return isNewPostVisible();
        }

        @Override
        protected List<FABDetail> initSecondaryFABs(View parent) {

            fabPhoto                    = (FloatingActionButton) parent.findViewById(R.id.athena_id_action_take_photo);
            fabNewPost                  = (FloatingActionButton) parent.findViewById(R.id.athena_id_action_new_message);
            fabUploadNewFile            = (FloatingActionButton) parent.findViewById(R.id.athena_id_action_saf);
            fabAddExistingFile          = (FloatingActionButton) parent.findViewById(R.id.athena_id_action_existing_doc);

            // The new post button must stay at index 3, because getSecondaryFABsAvailability
            // returns subList(3, 4) in its limited case.
            secondaryFABs = new ArrayList<>(4);
            secondaryFABs.add(new FABDetail(fabAddExistingFile, true));
            secondaryFABs.add(new FABDetail(fabUploadNewFile, true));
            secondaryFABs.add(new FABDetail(fabPhoto, true));
            secondaryFABs.add(new FABDetail(fabNewPost, true));

            return secondaryFABs;
        }

        @Override
        protected List<FABDetail> getSecondaryFABsAvailability() {
            // For an uncreated conversation, or when m_bIsFileFolderOrRegularConv is false, only
            // the new post button is offered as a one-element view backed by secondaryFABs.
            // Otherwise all four buttons are returned.
            if (isUncreatedConversation() || !m_bIsFileFolderOrRegularConv)
            {
                return secondaryFABs.subList(3, 4);
            }

            return secondaryFABs;
        }


        @Override
        public boolean handleFABonClick(View fab) {
            // Matches the clicked view by identity against the four buttons. It returns true after
            // starting the matching action and false for any other view.
            if (fab == fabPhoto) {
                invokeSelectPhoto();
            } else if (fab == fabNewPost) {
                invokeNewPostCommentOnly(true);
            } else if (fab == fabUploadNewFile) {
                invokeSelectNewFiles();
            } else if (fab == fabAddExistingFile) {
                invokeSelectExistingFile();
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * Navigate to the specific messages within the listview.
     * @param nChatId The id of the message to navigate to.
     */
    public void navigateToChat(long nChatId)
    {
        // Does nothing while items are being retrieved, and also ignores a chat id of -1.
        if (isRetrievingItems())
        {
            return;
        }

        if (nChatId == -1)
        {
            return;
        }
        // A chat already in the list is scrolled to, with 500 passed to navigateToRow. A missing
        // chat triggers a reload centred on it.
        int iPosition = getPositionOfChatIdInList(nChatId);
        if (iPosition != -1)
        {
            navigateToRow(iPosition, 500);
        }
        else
        {
            s_logger.severe("UnreadNavigationDelete, Calling fetchAroundChats");
            fetchAroundChats(nChatId);
        }
    }

    private void fetchAroundChats(long nChatId)
    {
        // Clears the backing list and, under m_hashLock, the top-level id set, so rows from the
        // earlier page cannot mix with the page loaded around the chat.
        getBackingList().clear();
        synchronized (m_hashLock)
        {
            m_topLevelIdSet.clear();
        }
        // These fields are set before the asynchronous load below starts, so that load sees the
        // around-chat request. Both no-more-items flags are cleared so paging can continue above
        // and below the new page.
        m_lChatId = nChatId;
        m_bIsAroundChat = true;
        m_bFindScrollPositionForAroundChat = true;
        s_logger.severe("UnreadNavigationDelegate:fetchAroundChats=" + m_bFindScrollPositionForAroundChat);
        m_bNoMoreListItemsBottom = false;
        m_bNoMoreListItemsTop = false;
        // Tells the adapter the list is now empty, then hides the list behind the progress
        // display.
        getListAdapter().notifyDataSetChanged();
        hideListAndDisplayProgress();

        // animate the unread message indicator once the messages are loaded
        m_animateUnread = true;
        // Requests items from offset 0 with the usual page size.
        getListItemsAsynchronously(0, getPaginationSize());
    }
 }
