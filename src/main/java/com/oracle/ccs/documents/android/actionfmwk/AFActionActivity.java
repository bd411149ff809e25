/*
 * Shows one Action Framework UI action full screen. create packs the item, the action and an
 * optional request context into intent extras and starts the activity. onCreate reads them back,
 * sets the title and adds an AFActionFragment built from them. The action bar's home button closes
 * the screen.
 */
package com.oracle.ccs.documents.android.actionfmwk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.oracle.ccs.documents.android.BaseFragmentActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.AFAction;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.lang3.StringUtils;

/**
 * Activity to show UI for Action Framework UI type actions.
 */
public class AFActionActivity extends BaseFragmentActivity {
    /**
     * Tag under which the fragment is added, so onCreate can find a fragment the fragment manager
     * has already restored.
     */
    public static final String AF_FRAGMENT_TAG = "action_framework_fragment";

    /**
     * Creates an intent for an AFActionActivity and starts it.
     */
    public static void create(final Context context, final Item contentItem, final AFAction action,
                              final RequestContext requestContext) {
        final Intent intent = new Intent(context, AFActionActivity.class);
        intent.putExtra("oracle.wcc.intent.extra.CONTENT_ITEM", contentItem);
        intent.putExtra("oracle.wcc.intent.extra.AF_ACTION", action);
        // The request context is optional; when it is left out, onCreate reads null for it and
        // passes null on to the fragment.
        if (requestContext != null) {
            intent.putExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //No need to have the drawers in this activity
        setContentView(R.layout.main_no_nav);
        initializeActionBar();

        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.content_frame);

        // The extras keys read here must match those written in create, which always puts the item
        // and the action.
        final Bundle args = getIntent().getExtras();
        final Item item = (Item) args.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
        final AFAction action = (AFAction) args.getSerializable("oracle.wcc.intent.extra.AF_ACTION");
        final RequestContext requestContext = (RequestContext) args.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");

        // A blank or null display name falls back to the raw action name.
        setTitle(StringUtils.stripToNull(action.getDisplayName()) != null ? action.getDisplayName() : action.getName());

        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment bodyFragment = fragmentManager.findFragmentByTag(AF_FRAGMENT_TAG);

        // After a recreation the restored fragment is found by its tag, so skipping the add keeps
        // a second copy from stacking in the same container.
        if (bodyFragment == null) {
            final Fragment fragment = AFActionFragment.newInstance(item, action, requestContext);
            fragmentManager.beginTransaction().add(relativeLayout.getId(), fragment, AF_FRAGMENT_TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The action bar's home button just closes this screen; every other item is passed to the
        // base class.
        if (item.getItemId() == android.R.id.home) {
            //home selected from action bar
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected boolean showHomeAsUpEnabled() {
        return true;
    }
}
