package com.oracle.ccs.mobile.android.autocomplete;

import android.app.ProgressDialog;
import android.os.Bundle;

public abstract class AutoCompleteTextUploadActivity extends AutoCompleteTextActivity {

    // Used to manage the progress dialog that displays information for the end user.
    public ProgressDialog m_progressDialog = null;
    public long m_lChatId;
    /**
     * Boxed so that null can stand apart from true and false. Check for null before unboxing.
     */
    public Boolean m_outsidersLurking = null;

    /**
     * Provides a bundle of input parameters that should be used when calling the asynchronous task (as well as any
     * subclasses of it) that will attempt to publish the activity stream entry.
     * 
     * @return a bundle with the input parameters for the chat/comment upload task(s).
     */
    protected Bundle getBundleForAsyncTask(String chatComment) {
        // Create a bundle with all of the intent values.
        Bundle bundle = new Bundle(getIntent().getExtras());

        // Place the comment text into the bundle as a parameter so the async task may use it.
        bundle.putString("osn.intent.chat.text", chatComment);
        // Place the chat and conversation ids for which the comment is being saved into bundle as parameters.
        bundle.putLong("osn.intent.chat.id", m_lChatId);
        // These values are written after the intent extras are copied, so the comment text, chat
        // id and conversation id replace any extras with the same keys.
        bundle.putLong("osn.intent.conversation.id",m_lConversationId);
        return bundle;
    }
}
