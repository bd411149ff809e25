/*
 * Base activity for a comment box backed by a MultiAutoCompleteTextView. Subclasses assign
 * m_commentText and m_lConversationId and then call initializeAutoCompleteCommentText. That call
 * attaches the mentions adapter and tokenizer when the feature flag is on, and always registers
 * this activity as the text watcher. Each text change is passed to MentionsAutoCompleteUtils, and
 * clicks either start the insert-reference flow or act as back.
 */
package com.oracle.ccs.mobile.android.autocomplete;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.mentions.chat.MentionsAutoCompleteAdapter;
import com.oracle.ccs.mobile.android.mentions.chat.MentionsAutoCompleteTokenizer;
import com.oracle.ccs.mobile.android.mentions.chat.MentionsAutoCompleteUtils;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Defines a class that processes an activity that uses an
 * AutoCompleteTextView.
 */
public abstract class AutoCompleteTextActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    public MultiAutoCompleteTextView m_commentText = null;
    protected long m_lConversationId;
    protected MentionsAutoCompleteTokenizer m_tokenizer;

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        MentionsAutoCompleteUtils.onTextChanged(s, start, before, count, m_commentText);
    }

    protected void initializeAutoCompleteCommentText() {

        // The adapter reads m_lConversationId when it is built, so that id and m_commentText must
        // be set before this method runs.
        if(FeatureFlag.isMentionsFeatureEnabled()) {
            // Construct a new adapter for show new found match names
            MentionsAutoCompleteAdapter adapter = new MentionsAutoCompleteAdapter(this, m_lConversationId);
            m_commentText.setAdapter(adapter);

            // create the tokenizer to use to determine the token to use to request for match names
            m_tokenizer = new MentionsAutoCompleteTokenizer();
            m_commentText.setTokenizer(m_tokenizer);
        }

        m_commentText.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any clicked view other than the insert-reference action bar item, such as a back button,
        // triggers onBackPressed.
        if(id != R.id.osn_actionbar_id_insert_reference)
            onBackPressed();
        else
            startInsertReference();
    }

    /**
     * Starts activity to insert reference. Currently, started for result.
     */
    protected void startInsertReference() {
        Intent refIntent = OSNIntentGenerator.buildIntentForInsertReference(m_lConversationId);
        // 950 is the request code that a subclass's onActivityResult must match to receive the
        // chosen reference.
        startActivityForResult(refIntent, 950);
    }

}
