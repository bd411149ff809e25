/*
 * Shows the stored accounts in a list so the user can switch the active one, add another or sign
 * out. The caller passes the current profile id through generateIntent, and onCreate reads it back
 * and hands it to an AccountSelectorAdapter, which marks that row and is reloaded in every
 * onResume. Tapping a different account starts a login with switch-account arguments and closes
 * this screen. Tapping the trailing add entry opens AddAccountActivity and keeps this screen on
 * the back stack.
 */
package com.oracle.ccs.documents.android.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.oracle.ccs.documents.android.BaseFragmentActivity;
import com.oracle.ccs.mobile.android.application.AddAccountActivity;
import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * An activity to let the user switch the current active account
 */
public class AccountSelectorActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener  {

      /**
       * Builds the launch intent; the extra key must match the one onCreate reads, or the current
       * account would not be recognised.
       */
      public static Intent generateIntent(Context context, long profileId) {
        Intent intent = new Intent(context, AccountSelectorActivity.class);
        intent.putExtra("oracle.wcc.intent.extra.EXTRA_PROFILE_ID", profileId);
        return intent;
    }

    private AccountSelectorAdapter adapter;

    /**
     * Id of the account active when the screen opens; it stays -1 when the intent has no extras,
     * so normally no row is marked current.
     */
    private long currentlySelectedProfileId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_no_nav);
        initializeActionBar();
        RelativeLayout mainFrame = (RelativeLayout) findViewById(R.id.content_frame);
        LayoutInflater inflater = getLayoutInflater();
        // The list layout is inflated into the content frame of the generic no-navigation screen
        // rather than set as the content view itself.
        inflater.inflate(R.layout.docs_account_selector_list, mainFrame);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Read the extras from the intent
        Bundle extras = getIntent().getExtras();
        // If extras exist but lack the profile-id key, Bundle.getLong yields 0 rather than keeping
        // -1.
        if (extras != null) {
            currentlySelectedProfileId = extras.getLong("oracle.wcc.intent.extra.EXTRA_PROFILE_ID");
        }

        ListView listView = (ListView)findViewById(R.id.oracle_recyclerview_list);
        // The adapter receives the id once here and never again, so the marked row reflects the
        // account active at launch.
        adapter = new AccountSelectorAdapter(AccountSelectorActivity.this, currentlySelectedProfileId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is loaded here rather than in onCreate, so returning from AddAccountActivity shows
        // the newly added account.
        adapter.refreshData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.docs_account_switcher_action_bar_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action bar's up arrow simply closes this screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_sign_out) {
            ServerAccountManager.signout(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter returns either a ConnectionProfile or the ADD_ACCOUNT_OPTION string, and
        // that decides the branch below.
        Object item = parent.getItemAtPosition(position);

        if (item instanceof ConnectionProfile) {
            ConnectionProfile account = (ConnectionProfile)item;
            // clicking current item should do nothing
            if (currentlySelectedProfileId == account.getId()) {
                return;
            }
            Bundle args = new Bundle();

            // The chosen profile and a switch flag travel to the login flow as one bundle.
            args.putSerializable("oracle.wcc.intent.extra.ACCOUNT", account);
            args.putBoolean("oracle.wcc.intent.extra.SWITCH_ACCOUNT", true);
            GeneralIntentGenerator.invokeLogin(this, false, args);

            // Finishing after starting the login removes the selector from the back stack.
            finish();
        } else if (item.equals(AccountSelectorAdapter.ADD_ACCOUNT_OPTION)) {
            Intent intent = new Intent(this, AddAccountActivity.class);
            startActivity(intent);
        }
    }

}
