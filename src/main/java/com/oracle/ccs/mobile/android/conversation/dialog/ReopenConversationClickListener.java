/*
 * Starts a task to reopen every stored conversation when the positive button is pressed, passing
 * the stored callback to that task, and cancels the dialog whatever button was pressed.
 */
package com.oracle.ccs.mobile.android.conversation.dialog;

import android.content.DialogInterface;

import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.conversation.async.ReopenConversationStateTask;

import welvatec.core.id.XObjectID;

/**
 * Reopens the given conversations
 */
public final class ReopenConversationClickListener implements DialogInterface.OnClickListener
{
  /**
   * Handed unchanged to the reopen task's constructor.
   */
  private IAsyncTaskCallback m_callback;
  private XObjectID[] m_lConversationId;
  
  public ReopenConversationClickListener(IAsyncTaskCallback callback, XObjectID... lConversationId)
  {
    m_callback = callback;
    m_lConversationId = lConversationId;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if (which == DialogInterface.BUTTON_POSITIVE)
    {
      new ReopenConversationStateTask(m_callback).execute(m_lConversationId);
    }
    dialog.cancel();
  }
}
