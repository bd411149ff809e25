/*
 * Base fragment for an item's properties tab. onCreateView inflates the layout, optionally wires
 * an inline menu presenter, then runs the setupUIElements hook and displayProperties.
 * displayProperties fills the summary form through a lazily created adapter, but only once the
 * subclass reports that its data has been obtained. Every onResume calls refreshMetadata so
 * subclasses can reload their data. When the fragment is hosted by a details activity and data is
 * available, onCreateOptionsMenu inflates the action bar menu and builds the inline menu, whose
 * selections go to the fragment's onOptionsItemSelected.
 */
package com.oracle.ccs.documents.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.item.BaseDetailsSummaryAdapter;
import com.oracle.ccs.documents.android.ui.InlineMenuPresenter;
import com.oracle.ccs.documents.android.ui.InlineMenuView;
import com.oracle.ccs.documents.android.ui.form.LinearFormLayout;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * This fragment shows the details (properties) of an item. This
 * class contains the common implementation of its subclasses.
 */
public abstract class AbstractPropertiesFragment extends DocsBaseFragment {
    
    /**
     * The fragment's main view
     */
    protected View view;
    /**
     * Null unless includeInlineMenu() returned true when the view was created; the same holds for
     * the presenter and the section view.
     */
    protected InlineMenuView inlineMenu;
    private InlineMenuPresenter inlineMenuPresenter;
    /**
     * The inline actions containers
     */
    protected View inlineActionsSection;
    
    protected LinearFormLayout summary;
    
    /**
     * Set in onCreate; when false, neither the action bar menu nor the inline menu is ever built.
     */
    protected boolean fragmentDisplayedInOwnActivity = true;
    protected ProgressBar progressBar = null;
    /**
     * Created on the first getSummaryAdapter call and reused by every later displayProperties.
     */
    private BaseDetailsSummaryAdapter summaryAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is only shown when this fragment is hosted
        // by a details activity.
        fragmentDisplayedInOwnActivity = getActivity() instanceof AbstractBaseDetailsActivity;
    }
    
    /**
     * The boolean to control whether the inline menu section will be created or not
     * @return true if this item needs to show inline menu.
     */
    protected boolean includeInlineMenu() {
        // A subclass returning false leaves the inline menu fields null, so createInlineMenu must
        // then never run; onCreateOptionsMenu checks this again for that reason.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called, and the inline menu is built there.
        setHasOptionsMenu(true);

        view = inflater.inflate(R.layout.docs_item_details_properties_tab, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        if (includeInlineMenu()) {
            inlineActionsSection = view.findViewById(R.id.item_details_inline_actions_section);
            inlineMenu = (InlineMenuView) view.findViewById(R.id.docs_properties_inline_actions_container);
            inlineMenuPresenter = new InlineMenuPresenter(inlineMenu);
        }

        summary = (LinearFormLayout) view.findViewById(R.id.item_detail_summary_form);

        setupUIElements();
        // If data has not been obtained yet this shows nothing and leaves the progress bar
        // visible, so it must be called again once data arrives.
        displayProperties();

        return view;
    }
    
    /**
     * Set up the UI elements
     */
    protected void setupUIElements() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreateView.
        refreshMetadata();
    }

    protected abstract void refreshMetadata();

    /**
     * Getting detail metadata data from item.
     */
    protected abstract void updateDataInAdapter(BaseDetailsSummaryAdapter adapter);
    
    /**
     * Gates both the action bar menu and displayProperties.
     */
    protected abstract boolean hasDataBeenObtained();

    /**
     * Create a menu inline with the summary list in the details screen
     * right above the summary fields.
     */
    protected void createInlineMenu() {
        // A new MenuBuilder is made on each call, so every options menu creation rebuilds the
        // inline actions from scratch.
        inlineActionsSection.setVisibility(View.VISIBLE);
        final FragmentActivity activity = getActivity();
        MenuBuilder menu = new MenuBuilder(activity);
        menu.setCallback(new MenuBuilder.Callback() {

            @Override
            public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
                // Inline items go through the same handler as action bar items.
                return onOptionsItemSelected(menuItem);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menuBuilder) {
            }
        });
        MenuInflater inflater = new SupportMenuInflater(activity);
        onCreateInlineMenu(menu, inflater);
        // The presenter is attached last, after the menu has been inflated, and it shows those
        // items in inlineMenu.
        menu.addMenuPresenter(inlineMenuPresenter);
    }

    public void onCreateInlineMenu(Menu inlineMenu, MenuInflater menuInflater) {
        // A subclass that keeps includeInlineMenu() true must override getInlineMenuResourceId,
        // because the default -1 is not a valid resource id.
        menuInflater.inflate(getInlineMenuResourceId(), inlineMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item, ActionButton actionButton) {
        return onOptionsItemSelected(item.getItemId());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inline menu is created only here, so it appears only together with the action bar
        // menu.
        if (fragmentDisplayedInOwnActivity && hasDataBeenObtained()) {
            inflater.inflate(R.menu.docs_details_actionbar_menu, menu);
            if (includeInlineMenu()) {
                createInlineMenu();
            }
        }
    }

    /**
     * Handles the selected menu item id.
     */
    public abstract boolean onOptionsItemSelected(int id);

    protected void displayProperties() {
        FragmentActivity activity = getActivity();
        // The guard turns this into a no-op before the view exists, after the fragment is
        // detached, or while data is still loading.
        if (activity != null && view != null && this.hasDataBeenObtained()) {
            progressBar.setVisibility(View.GONE);
            if (isSmallPreviewDisplayed()) {
                this.displaySmallPreview();
            }

            BaseDetailsSummaryAdapter adapter = getSummaryAdapter();
            updateDataInAdapter(adapter);
            // The same adapter instance is refilled by updateDataInAdapter and then bound to
            // summary again.
            summary.setAdapter(adapter);
        }
    }

    /**
     * summary must already be set by onCreateView, because the adapter is created once with
     * whatever value summary has at that moment.
     */
    protected BaseDetailsSummaryAdapter getSummaryAdapter() {
        if (summaryAdapter == null) {
            summaryAdapter = createSummaryAdapter(summary);
        }
        return summaryAdapter;
    }

    protected abstract BaseDetailsSummaryAdapter createSummaryAdapter(LinearFormLayout summary);

    protected void displaySmallPreview() {
        // Default implementation is to do nothing. Override when needed.
    }

    protected boolean isSmallPreviewDisplayed() {
        return false;
    }

    protected boolean isTagsSectionEnabled() {
        return true;
    }

    /**
     * -1 means the subclass supplies no inline menu resource.
     */
    public int getInlineMenuResourceId() {
        return -1;
    }
}
