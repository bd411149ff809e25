/*
 * Hosts the settings screen for one account, whose id comes from the data URI of the launching
 * intent, and lets the user delete that account from the options menu. onCreate reads the id
 * before delegating to the superclass, and onCreateFragment passes that id to the settings
 * fragment. The delete item builds a delete task and asks for confirmation. A bus handler finishes
 * the activity once an AccountDeletedEvent for the same id arrives.
 */
package com.oracle.ccs.documents.android.account;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.oracle.ccs.documents.android.BasePreferenceFragment;
import com.oracle.ccs.documents.android.BaseSettingsActivity;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.application.AccountDeletedEvent;
import com.oracle.ccs.documents.android.application.ActionUri;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import org.apache.commons.lang3.Validate;

/**
 * Activity that modifies account settings.
 */
public final class AccountSettingsActivity extends BaseSettingsActivity {


    protected String accountId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler is registered before accountId is set, but it reads the field only when an
        // event arrives.
        scopedBus.register(new EventHandler());
        Uri data = getIntent().getData();
        // Validate.notNull throws NullPointerException when the intent has no data URI, so the
        // screen never opens without an account.
        Validate.notNull(data);
        this.accountId = new ActionUri(data).accountId;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BasePreferenceFragment onCreateFragment(Bundle savedInstanceState) {
        return AccountSettingsFragment.newInstance(accountId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // The task is only created here; nothing is deleted unless the user confirms the dialog.
        if (itemId == R.id.athena_id_action_delete) {
            Context context = this;
            DeleteAccountTask task = ContentApplication.appCtx().getTaskManager().createDeleteAccountTask(accountId);
            DeleteAccountTask.showDeleteConfirmDialog(context, task);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private final class EventHandler {
        @Subscribe
        public void onAccountDeletedEvent(AccountDeletedEvent event) {
            // Events for other accounts are ignored, so deleting a different account leaves this
            // screen open.
            if (event.accountId.equals(accountId)) {
                // cleanup this activity after account is deleted
                finish();
            }
        }
    }
}
