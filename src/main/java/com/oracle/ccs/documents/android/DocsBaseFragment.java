package com.oracle.ccs.documents.android;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;

import java.util.Objects;

import oracle.webcenter.sync.data.Item;

/**
 * The fragment counterpart of {@link BaseActivity}: a layout from {@link #getLayoutResourceId()},
 * arguments handed to {@link #initializeIntentExtras(Bundle)}, views set up in
 * {@link #initializeViews()}, action bar actions through {@link ActionButton}s and the account in use.
 */
public abstract class DocsBaseFragment extends AbstractBusFragment {

    protected Resources m_resources;

    private String accountId;

    /**
     * @return true when the item that arrived is the one displayed (same resolved id) and not older,
     * or nothing is displayed yet, so the display should take it
     */
    public static boolean updateDisplayedMetadata(Item displayed, Item arrived) {
        return arrived != null
               && (displayed == null || Objects.equals(displayed.getResolvedResourceId(), arrived.getResolvedResourceId())
                                        && arrived.getServerTimestamp() >= displayed.getServerTimestamp());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        m_resources = context.getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            initializeIntentExtras(arguments);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutResId = getLayoutResourceId();
        return layoutResId > 0 ? inflater.inflate(layoutResId, container, false)
                               : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews();
    }

    /** @return the layout to inflate, or 0 when the subclass makes its own view */
    protected int getLayoutResourceId() {
        return 0;
    }

    /** Reads the fragment arguments. */
    protected void initializeIntentExtras(Bundle extras) {
    }

    /** Finds and sets up the views once the view exists. */
    protected void initializeViews() {
    }

    /** @return the title string resource, or 0 for none */
    protected int getActionBarTitleResourceId() {
        return 0;
    }

    /** @return the title for {@link #getActionBarTitleResourceId()}, or null when that is 0 */
    public String getActionBarTitle() {
        int titleResId = getActionBarTitleResourceId();
        return titleResId == 0 ? null : getString(titleResId);
    }

    public void setActionBarTitle(String title) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.setActionBarTitle(title);
        }
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /** @return the account set on this fragment, else the last accessed one */
    public String getAccountId() {
        if (accountId == null) {
            accountId = ServerAccountManager.getLastAccessedAccountId();
        }
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /** Shown in the bar when there is room if the action has an icon, else in the overflow. */
    protected MenuItem addAction(Menu menu, ActionButton action) {
        return addAction(menu, action, action.getDrawableResourceId() > 0 ? MenuItem.SHOW_AS_ACTION_IF_ROOM
                                                                          : MenuItem.SHOW_AS_ACTION_NEVER);
    }

    protected MenuItem addAction(Menu menu, ActionButton action, int showAsAction) {
        int labelResId = action.getContentResourceId();
        return addAction(menu, action, labelResId > 0 ? getString(labelResId) : "", showAsAction);
    }

    protected MenuItem addAction(Menu menu, ActionButton action, String title) {
        return addAction(menu, action, title, action.getDrawableResourceId() > 0 ? MenuItem.SHOW_AS_ACTION_IF_ROOM
                                                                                 : MenuItem.SHOW_AS_ACTION_NEVER);
    }

    private MenuItem addAction(Menu menu, ActionButton action, String title, int showAsAction) {
        MenuItem item = menu.add(Menu.NONE, action.getId(), Menu.NONE, title);
        item.setShowAsAction(showAsAction);
        if (action.getDrawableResourceId() > 0) {
            item.setIcon(action.getDrawableResourceId());
        }
        return item;
    }
}
