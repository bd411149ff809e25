/*
 * A click listener shared by the views inside chat rows, for a list hosted in a fragment. It
 * resolves the clicked view to a row position, keeps only chat rows with chat info, and dispatches
 * on view id: row-body clicks become list item clicks, document clicks open the document, and
 * action buttons call the constructor's callback. The "more" button records the row and opens a
 * popup whose choices return through onMenuItemClick. Those choices use the recorded row and go to
 * the fragment when it implements the callback interface. Whenever an activity is needed, it is
 * taken from the weakly held fragment at the moment of use.
 */
package com.oracle.ccs.mobile.android.conversation.delegate;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.util.MenuUtil;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.conversation.ChatActions;
import com.oracle.ccs.mobile.android.conversation.ConversationDetailListAdapter;
import com.oracle.ccs.mobile.android.document.DocumentHelper;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.lang.ref.WeakReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.chat.infos.XChatInfo;

/**
 * A click listener for chat row descendants. This eliminates the overhead of having to define click listeners on
 * chat row descendant view instances.
 * Descendants when clicked, will be delegated to the containing fragment.
 */
public class ChatRowDescendantListenerFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /**
     * Weak so the listener never extends the fragment's lifetime; a cleared reference, or a
     * fragment with no activity, makes the handlers stop early.
     */
    private final WeakReference<Fragment> m_fragmentReference;

    private final ListView m_listView;

    private final ConversationDetailListAdapter m_listAdapter;

    /**
     * The row of the last "more" click, starting at -1; the popup menu handlers rely on it because
     * the menu item gives no row.
     */
    private int m_lastRowPositionClicked = -1;

    /**
     * Target for the row action buttons; it may be null, and every call is guarded.
     */
    private ConversationDetailListAdapter.IConversationDetailCallback m_callback;

    public ChatRowDescendantListenerFragment(final Fragment fragment, final ListView listView, final ConversationDetailListAdapter listAdapter,
                                             final ConversationDetailListAdapter.IConversationDetailCallback callback) {
        m_fragmentReference = new WeakReference<>(fragment);
        this.m_listView = listView;
        this.m_listAdapter = listAdapter;
        this.m_callback = callback;
    }

    @Override
    public void onClick(final View child) {

        final Fragment fragment = m_fragmentReference.get();
        // A fragment that is detached from its activity is treated the same as a missing one, and
        // the click is dropped.
        FragmentActivity fragmentActivity  = (fragment != null) ? fragment.getActivity() : null;
        if (fragmentActivity == null || m_listView == null || child == null) {
            return;
        }

        final int rowPosition = m_listView.getPositionForView(child);

        // ListView requires row to be visible
        if (rowPosition == ListView.INVALID_POSITION)
            return;

        final WelvatecObject object = m_listAdapter.getItem(rowPosition);
        final int rowIdentifier = child.getId();

        // Rows that are not chats, or that lack chat info, ignore descendant clicks.
        if (object == null || object.Type == null)
            return;

        if (object.Type != ObjectType.CHAT) {
            return;
        }

        final XChatInfo chatInfo = object.ChatInfo;
        if (chatInfo == null) {
            return;
        }

        switch (rowIdentifier) {
            // Full row clicks are forwarded to the list's item click handling
            case R.id.osn_document_thumbnail_layout:
            case R.id.conversation_post_row_layout:
            case R.id.conversation_post_content:
                // The full row view is kept in the osn_tag_view tag, so the list sees a click on
                // the row itself; the child's view id goes in as the item id.
                View view = (View) child.getTag(R.id.osn_tag_view);
                m_listView.performItemClick(view, rowPosition, child.getId());
                break;
            case R.id.osn_document_name:
            case R.id.osn_document_thumbnail:
                // The document name and the thumbnail both open the attachment, using the
                // fragment's current activity.
                DocumentHelper.handleThumbnailClick(fragmentActivity, chatInfo);
                break;
            case R.id.osn_row_action_goto_conversation:
                if (m_callback != null) {
                    m_callback.handleGotoConversationAction(rowPosition);
                }
                break;
            case R.id.osn_annotation_header:
                if (m_callback != null) {
                    m_callback.handleViewAnnotationAction(rowPosition);
                }
                break;
            case R.id.osn_row_action_like:
                if (m_callback != null) {
                    m_callback.handleLikeAction(rowPosition);
                }
                break;
            case R.id.osn_row_action_reply:
                if (m_callback != null) {
                    m_callback.handleReplyAction(rowPosition);
                }
                break;
            case R.id.osn_row_action_more:
                // Recorded first so the menu callback, which receives only a MenuItem, knows which
                // row the choice applies to.
                m_lastRowPositionClicked = rowPosition;
                onMoreClick(rowPosition, child);
                break;
            case R.id.osn_text_likecount:
                if (m_callback != null) {
                    m_callback.handleLikersAction(rowPosition);
                }
                break;
            default:
                s_logger.log(Level.WARNING, "Unable to handle chat row descendant view click forhat row descendant view click", child.getId());
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {

        final Fragment fragment = m_fragmentReference.get();
        // Menu choices go to the fragment itself cast to the callback interface; if the fragment
        // is gone or does not implement it, delete and read are skipped, while edit is still
        // handled.
        final ConversationDetailListAdapter.IConversationDetailCallback callback = (fragment instanceof ConversationDetailListAdapter.IConversationDetailCallback) ? (ConversationDetailListAdapter.IConversationDetailCallback) fragment : null;

        switch (menuItem.getItemId()) {
            case R.id.osn_menu_comment_delete:
                if (callback != null)
                    callback.handleDeleteAction(m_lastRowPositionClicked);
                break;
            case R.id.osn_menu_comment_edit:
                launchActivityForEditPost(m_lastRowPositionClicked);
                break;
            case R.id.osn_menu_post_read:
                if (callback != null)
                    callback.handleReadAction(m_lastRowPositionClicked, true);
                break;
            case R.id.osn_menu_post_unread:
                if (callback != null)
                    callback.handleReadAction(m_lastRowPositionClicked, false);
                break;
            default:
                // Items this menu does not define return false so they can be handled elsewhere.
                return false;
        }

        return true;
    }

    /**
     * Opens the chat editor for the row through the fragment's activity; rows that are not chats,
     * or a fragment with no activity, start nothing.
     */
    private void launchActivityForEditPost(final int rowPosition) {

        final WelvatecObject object = m_listAdapter.getItem(rowPosition);

        if (object.Type != ObjectType.CHAT) {
            return;
        }

        final Intent intent = OSNIntentGenerator.buildIntentForChatEdit(object.ChatInfo);
        // The outsiders extra is set only when the adapter knows the status, so a receiver sees no
        // extra, rather than false, when the status is unknown.
        if (m_listAdapter.isOutsiderStatusKnown()) {
            intent.putExtra("osn.intent.conversation.has.outsiders",
                    m_listAdapter.hasOutsiders());
        }
        final Fragment fragment = m_fragmentReference.get();
        final Activity activity = (fragment != null) ? fragment.getActivity() : null;
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Launches the 'more' context menu for the user to make further selections.
     *
     * @param position The position of the item within the list
     */
    public void onMoreClick(final int position, final View viewMore) {
        // Which menu entries apply is read from the ChatActions tag on the "more" view; with no
        // tag, no menu appears.
        final ChatActions chatActions = (ChatActions) viewMore.getTag(R.id.osn_tag_chat_actions);
        if (chatActions == null) {
            return;
        }

        // The popup is built on the fragment's context at the time of the click.
        final PopupMenu contextMenu = new PopupMenu(m_fragmentReference.get().getContext(), viewMore);
        contextMenu.setOnMenuItemClickListener(this);
        contextMenu.inflate(R.menu.chat_row_context_menu);

        final Menu menu = contextMenu.getMenu();
        viewMore.getResources();

        // Each entry's visibility follows its ChatActions flag; for example, Editable false with
        // Removable true shows delete but hides edit.
        MenuUtil.setVisible(menu, R.id.osn_menu_post_read, chatActions.Markable);
        MenuUtil.setVisible(menu, R.id.osn_menu_post_unread, chatActions.Unmarkable);
        MenuUtil.setVisible(menu, R.id.osn_menu_comment_edit, chatActions.Editable);
        MenuUtil.setVisible(menu, R.id.osn_menu_comment_delete, chatActions.Removable);
        contextMenu.show();
    }
}
