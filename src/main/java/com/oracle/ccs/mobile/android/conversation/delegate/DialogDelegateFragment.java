/*
 * Builds yes/no confirmation dialogs for a conversation fragment: mark all read, close, discard,
 * delete a post, and reopen. Each dialog is built on the fragment's context, and its "no" button
 * has no listener, so declining only dismisses it. For close, discard and open, the state or
 * discard task is created when the dialog is shown and runs only when "yes" is chosen. Close and
 * discard first require the fragment to implement the detail callback interface and to hold a
 * conversation; open makes neither check. Post deletion is passed back to the fragment as a
 * callback interface when "yes" is chosen.
 */
package com.oracle.ccs.mobile.android.conversation.delegate;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.mobile.ConversationState;
import com.oracle.ccs.mobile.android.conversation.ConversationDetailListAdapter;
import com.oracle.ccs.mobile.android.conversation.ConversationHelper;
import com.oracle.ccs.mobile.android.conversation.async.ConversationStateTask;
import com.oracle.ccs.mobile.android.conversation.async.DiscardConversationTask;
import com.oracle.ccs.mobile.android.conversation.dialog.MarkAllReadClickListener;
import com.oracle.webcenter.cloud.documents.android.R;

import welvatec.common.modules.conversation.enums.XConversationState;
import welvatec.core.id.XObjectID;

public final class DialogDelegateFragment {

    /**
     * Provides the dialog context and strings; close, discard and open cast it to
     * BaseConversationFragment, so for those it must be one.
     */
    private final Fragment m_fragment;

    public DialogDelegateFragment(final Fragment fragment) {
        m_fragment = fragment;
    }

    public void showUnreadDialog(final long conversationId) {
        // The confirmation work belongs to MarkAllReadClickListener, which gets the conversation
        // id as an XObjectID.
        final MarkAllReadClickListener clickListener = new MarkAllReadClickListener(XObjectID.valueOf(conversationId));

        new AlertDialog.Builder(m_fragment.getContext())
                .setTitle(R.string.conversation_chats_read)
                .setMessage(R.string.conversation_mark_read_dialog_message)
                .setPositiveButton(R.string.button_yes, clickListener)
                .setNegativeButton(R.string.button_no, null)
                .show();

    }

    /**
     * Shows the 'Close' dialog
     */
    public void showCloseDialog(final long conversationId,
                                final String displayName, final ConversationState conversationState) {

        //Check to make sure we can perform the operation first
        if (!(m_fragment instanceof ConversationDetailListAdapter.IConversationDetailCallback)) {
            return;
        }

        //Nothing to do without a conversation
        if (((BaseConversationFragment)m_fragment).m_conversation == null) {
            return;
        }

        // The task is prepared now but receives its target state only in the "yes" listener, which
        // passes CLOSED_RESOLVED.
        final ConversationStateTask task = new ConversationStateTask((BaseConversationFragment)m_fragment, conversationId, conversationState);
        final String title = ConversationHelper.getStringWithType(R.string.conversation_close_dialog_title);
        // The display name is formatted into the message string, while the title comes from
        // ConversationHelper.
        final String message = m_fragment.getString(R.string.conversation_close_dialog_message, displayName);

        new AlertDialog.Builder(m_fragment.getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.button_yes, new CloseConversationClickListener(task))
                .setNegativeButton(R.string.button_no,null)
                .show();
    }

    /**
     * Shows the 'Discard' dialog
     */
    public void showDiscardDialog(final long conversationId,
                                  final String displayName) {

        //Check to make sure we can perform the operation first
        if (!(m_fragment instanceof ConversationDetailListAdapter.IConversationDetailCallback)) {
            return;
        }

        //Nothing to do without a conversation
        if (((BaseConversationFragment)m_fragment).m_conversation == null) {
            return;
        }

        // Unlike the state task, the discard task needs no target state, only the fragment and the
        // conversation id.
        final DiscardConversationTask task = new DiscardConversationTask((BaseConversationFragment)m_fragment, conversationId);
        final String title = ConversationHelper.getStringWithType(R.string.conversation_discard_dialog_title);
        final String message = m_fragment.getString(R.string.conversation_discard_dialog_message, displayName);

        new AlertDialog.Builder(m_fragment.getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.button_yes, new DiscardConversationClickListener(task))
                .setNegativeButton(R.string.button_no,null)
                .show();
    }

    /**
     * Shows the 'Delete' dialog
     */
    public void showDeleteDialog(final int position) {
        // The list position is captured in the listener, so "yes" removes that row even though the
        // dialog stays open for a while.
        final DeleteClickListener clickListener = new DeleteClickListener(position);

        new AlertDialog.Builder(m_fragment.getContext())
                .setTitle(R.string.delete_confirmation_dialog_title)
                .setMessage(R.string.conversation_delete_dialog_message)
                .setPositiveButton(R.string.button_yes, clickListener)
                .setNegativeButton(R.string.button_no, null)
                .show();
    }

    /**
     * Shows the 'Open' dialog
     */
    public void showOpenDialog(final long conversationId,
                               final String displayName, final ConversationState conversationState) {
        // Unlike close and discard, there is no callback or conversation check here, so the
        // fragment is cast directly.
        final ConversationStateTask task = new ConversationStateTask((BaseConversationFragment)m_fragment, conversationId, conversationState);
        final String title = ConversationHelper.getStringWithType(R.string.conversation_open_dialog_title);
        final String message = m_fragment.getString(R.string.conversation_open_dialog_message, displayName);

        new AlertDialog.Builder(m_fragment.getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.button_yes, new OpenConversationClickListener(task))
                .setNegativeButton(R.string.button_no, null)
                .show();

    }

    /**
     * Handles the delete button. Deleting the post calls removeComment on the fragment's callback.
     */
    private final class DeleteClickListener implements DialogInterface.OnClickListener {
        /**
         * An inner, non-static class, because it reaches the enclosing fragment when clicked.
         */
        private int m_iPosition;

        private DeleteClickListener(int iPosition) {
            m_iPosition = iPosition;
        }


        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // The callback check runs at click time, so a fragment without the interface just
            // leaves the dialog open.
            if (!(m_fragment instanceof ConversationDetailListAdapter.IConversationDetailCallback)) {
                return;
            }

            ((ConversationDetailListAdapter.IConversationDetailCallback)m_fragment).removeComment(m_iPosition);
            // The dialog is dismissed only after the comment has been removed.
            dialog.cancel();
        }
    }

    /**
     * A click listener that opens the conversation on confirmation
     */
    private static final class OpenConversationClickListener implements DialogInterface.OnClickListener {
        /**
         * The task is made when the dialog is shown and executed only if the user confirms.
         */
        private final ConversationStateTask m_task;

        private OpenConversationClickListener(final ConversationStateTask task) {
            m_task = task;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            //Open the conversation and dismiss the dialog
            m_task.execute(XConversationState.OPEN_ACTIVE);
            dialog.dismiss();
        }
    }

    /**
     * Confirms closing: it runs the prepared state task with the closed-resolved state, then
     * dismisses the dialog.
     */
    private static final class CloseConversationClickListener implements DialogInterface.OnClickListener {

        private final ConversationStateTask m_task;

        private CloseConversationClickListener(final ConversationStateTask task) {
            m_task = task;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            //Close the conversation and dismiss the dialog
            m_task.execute(XConversationState.CLOSED_RESOLVED);
            dialog.dismiss();
        }
    }

    /**
     * Confirms discarding: it executes the prepared discard task with no arguments, then dismisses
     * the dialog.
     */
    private static final class DiscardConversationClickListener implements DialogInterface.OnClickListener {

        private final DiscardConversationTask m_task;

        private DiscardConversationClickListener(final DiscardConversationTask task) {
            m_task = task;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            //Discard the conversation and dismiss the dialog
            m_task.execute();
            dialog.dismiss();
        }
    }



}
