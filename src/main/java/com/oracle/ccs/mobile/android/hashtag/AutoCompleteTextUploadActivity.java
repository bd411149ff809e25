package com.oracle.ccs.mobile.android.hashtag;

import android.app.ProgressDialog;
import android.os.Bundle;

public abstract class AutoCompleteTextUploadActivity extends AutoCompleteTextActivity
{
  public Boolean m_outsidersLurking = null;
  public long m_lChatId;
  public ProgressDialog m_progressDialog = null;

  /**
   * Returns the bundle to be sent to the service for asynchronous data transfer
   * @return the bundle
   */
  protected Bundle getBundleForAsyncTask(String commentText)
  {
    // Starts from the launching intent's extras. The three keys below replace any extras with the
    // same names.
    Bundle bundle = new Bundle(getIntent().getExtras());
    bundle.putString("osn.intent.chat.text", commentText);
    bundle.putLong("osn.intent.chat.id", m_lChatId);
    bundle.putLong("osn.intent.conversation.id", m_lConversationId);
    return bundle;
  }
}
