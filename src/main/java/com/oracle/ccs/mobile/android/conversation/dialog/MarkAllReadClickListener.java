/*
 * Starts a background task that marks all chats in the stored conversations as read when the
 * positive button is pressed, then cancels the dialog whatever button was pressed.
 */
package com.oracle.ccs.mobile.android.conversation.dialog;

import android.content.DialogInterface;

import com.oracle.ccs.mobile.android.conversation.async.MarkAllChatsReadTask;

import welvatec.core.id.XObjectID;

/**
 * Marks all chats in the given conversations as read
 */
public final class MarkAllReadClickListener implements DialogInterface.OnClickListener
{
  /**
   * The varargs array is kept as passed and handed whole to the task's execute call.
   */
  private XObjectID[] m_lConversationId;
  
  public MarkAllReadClickListener(XObjectID... lConversationId)
  {
    m_lConversationId = lConversationId;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if (which == DialogInterface.BUTTON_POSITIVE)
    {
      new MarkAllChatsReadTask().execute(m_lConversationId);
    }
    dialog.cancel();    
  }
}
