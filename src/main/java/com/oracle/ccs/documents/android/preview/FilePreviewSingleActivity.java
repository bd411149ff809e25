/*
 * Shows a single file, choosing a CAAS or DOCS container fragment by whether a non-blank CAAS GUID
 * extra is present. For DOCS items the intent's action URI supplies the account, file id and
 * revision. These are kept so that inserting a reference posts an event with whichever identity
 * was set.
 */
package com.oracle.ccs.documents.android.preview;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.oracle.ccs.documents.android.application.ActionUri;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.mobile.android.events.InsertReferenceEvent;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Preview when invoked for viewing of a single item
 *
 * @see FilePreviewPaginatedActivity
 */
public final class FilePreviewSingleActivity extends AbstractFilePreviewActivity {

    private final static Logger LOGGER = LogUtil.getLogger(FilePreviewSingleActivity.class);

    private final static String FILE_PREVIEW_PARENT_FRAGMENT_TAG = "file_preview_parent_fragment";
    private ResourceId  fileResourceId;
    private String      revisionId;
    private String      caasId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOGGER.log(Level.FINEST, "File Preview invoked for a single file");
        FilePreviewFragmentContainer fileContainer;
        Bundle previewExtras = getIntent().getExtras();
        // stripToNull makes a blank or whitespace-only GUID count as absent, so such intents take
        // the DOCS path.
        if (StringUtils.stripToNull(previewExtras.getString("oracle.wcc.intent.extra.EXTRA_CAAS_GUID")) != null) {
            // CAAS item
            caasId = previewExtras.getString("oracle.wcc.intent.extra.EXTRA_CAAS_GUID");
            fileContainer = FilePreviewFragmentContainer.newInstanceCAAS(getIntent());

        } else {
            // DOCS item
            fileContainer = FilePreviewFragmentContainer.newInstanceDOCS(getIntent());
            Uri actionUri = getIntent().getData();
            // The DOCS path requires a data URI; if it is missing, Validate.notNull throws a
            // NullPointerException.
            Validate.notNull(actionUri);
            ActionUri parsedActionUri = new ActionUri(actionUri);
            // The account is set first so getAccountId on the next line returns the parsed
            // account.
            setAccountId(parsedActionUri.accountId);
            fileResourceId = new ResourceId(getAccountId(), parsedActionUri.id);
            // A blank revision becomes null.
            revisionId = StringUtils.stripToNull(parsedActionUri.revisionId);
        }

        FrameLayout fragmentParentContainer = (FrameLayout) findViewById(R.id.preview_fragment_container);
        fragmentParentContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().add(fragmentParentContainer.getId(), fileContainer, FILE_PREVIEW_PARENT_FRAGMENT_TAG).commit();
    }

    @Override
    protected void handleInsertReference(final String reference) {
        // fileResourceId is set only on the DOCS path and caasId only on the CAAS path, so at most
        // one branch runs; if neither is set, nothing is posted.
        if (fileResourceId != null) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.eventBus().post(new InsertReferenceEvent(fileResourceId, revisionId, reference));
                }
            });
        }
        else if (caasId != null) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.eventBus().post(new InsertReferenceEvent(caasId, reference));
                }
            });            
        }
    }    
}
