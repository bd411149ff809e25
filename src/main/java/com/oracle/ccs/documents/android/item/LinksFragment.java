package com.oracle.ccs.documents.android.item;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.DocsBaseFragment;
import com.oracle.ccs.documents.android.api.SyncClientDataLoader;
import com.oracle.ccs.documents.android.ui.FloatingActionButton;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.util.ViewUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.Link;
import oracle.webcenter.sync.data.PublicLink;
import oracle.webcenter.sync.data.PublicLinkList;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.impl.IdMapper;

/**
 * Manages the display and interaction of the links attached to an item.
 */
public final class LinksFragment extends DocsBaseFragment {

    /**
     * Identifies this fragment's public links loader, so initLoader and restartLoader act on the
     * same loader.
     */
    private static final int LINKS_LOADER_ID = 35;

    private ResourceId resourceId;
    private Item item;

    private PublicLinkList.LinksConfiguration linksConfig;
    private List<PublicLink> linksList = null;

    private LinksAdapter adapter;
    private ListView listView;
    private FloatingActionButton addLinksFab;


    public static LinksFragment newInstance(Item item) {
        Bundle args = new Bundle();
        // onCreate reads this key back, so both places must use the same key.
        args.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", item);

        LinksFragment f = new LinksFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        //register this fragment with the scoped bus
        scopedBus.register(this);

        // read arguments; the item itself is set once it has been retrieved
        resourceId = ((Item) getArguments().getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM"))
                .getResolvedResourceId();

        // create the list adapter
        adapter = new LinksAdapter(getActivity());

        // show menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.docs_item_details_links_tab, container, false);

        // init list
        listView = view.findViewById(android.R.id.list);

        // add the FAB button to the listview to keep the scroll behavior
        View placeholderView = inflater.inflate(R.layout.list_fab_footer, null);
        // Passing false makes the footer unselectable, so row clicks never reach the placeholder
        // and the cast in rowClickListener only sees link rows.
        listView.addFooterView(placeholderView,null,false);

        // The footer is added before the adapter is set, which older ListView versions require.
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(rowClickListener);

        addLinksFab = view.findViewById(R.id.action_create_public_link);

        //retrieve the fabs button background so we can change the color
        GradientDrawable background = (GradientDrawable) addLinksFab.getBackground();

        //tint the button with the activity's action bar color
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            // getActionbarColor is used as a color resource id and resolved here.
            int color = getResources().getColor(activity.getActionbarColor());
            background.setColor(color);
        }

        // Reads item and linksList when clicked, not when created. The button is only made visible
        // once item and linksConfig are set.
        addLinksFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View callerView) {
                ShareLinkActivity.create(getActivity(), item,
                        (ArrayList<PublicLink>) linksList, linksConfig, null, true);
            }
        });

        //set the next focus to the list, so the user can focus the fab buttons while navigating up and down
        if(addLinksFab != null) {
            addLinksFab.setNextFocusUpId(android.R.id.list);
            addLinksFab.setNextFocusDownId(android.R.id.list);
            addLinksFab.setNextFocusLeftId(android.R.id.list);
            addLinksFab.setNextFocusRightId(android.R.id.list);
        }

        return view;
    }

    /**
     * Show contextual menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        //inflate the menu
        menuInflater.inflate(R.menu.docs_public_links_menu, menu);

        // Both item and linksConfig arrive asynchronously. The menu is invalidated after each
        // arrives, so this is recomputed.
        boolean showCreateLinkButton = (item != null
                && item.getCapability(CapabilityEnum.LINK_SHARE_WRITE)
                && linksConfig != null);

        //show or hide the add public link button
        ViewUtil.setVisible(addLinksFab, showCreateLinkButton);

        // only show option to delete all links if user has delete permission
        // and there is something to delete!
        boolean showDeleteAll = adapter.getPublicLinkCount() > 0
                && item.getCapability(CapabilityEnum.LINK_SHARE_DELETE);
        // Delete-all is shown only when at least one public link exists and the item grants
        // delete.
        MenuItem deletePublicLinksItem = menu.findItem(R.id.action_delete_all_public_links);
        deletePublicLinksItem.setVisible(showDeleteAll);
    }

    /**
     * Refresh is only shown when the user may read the links of the item.
     *
     * @param actionButton - ActionButton to check
     * @return True if the action should be visible.
     */
    @Override
    protected boolean isActionVisible(ActionButton actionButton) {
        if (actionButton == ActionButton.REFRESH) {
            // Item is null until the first retrieval, so refresh stays hidden until then.
            return (item != null && item.getCapability(CapabilityEnum.LINK_SHARE_READ));
        } else {
            return super.isActionVisible(actionButton);
        }
    }

    @Override
    public void onResume() {
        // Refetches the item on every resume. The result comes back through onItemsRetrieved.
        super.onResume();
        // get details of item, in case caches have changed
        ItemCache.instance().getItemAsync(resourceId,
                IdMapper.isFileId(resourceId.id) ? 1 : 0,
                16);
    }

    /**
     * Called when the user selects an item. Check the menu item ID to see what the user asked to do. Note that this is
     * called when the user clicks an item in options menu as well as an actionbar button.
     *
     * @param item
     * @return True if the event was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item, ActionButton actionButton) {

        FragmentActivity activity = getActivity();

        // The parameter item is the MenuItem and shadows the field, so the content item is reached
        // as this.item.
        switch(item.getItemId()) {
            case R.id.action_delete_all_public_links:
                DeletePublicLinkTask.deleteAllPublicLinks(activity, this.item);
                return true;
            case R.id.action_refresh:
                refreshLinks();
                // Redraws at once. New links only arrive later, in onLoadFinished.
                adapter.notifyDataSetChanged();
                return true;
            case R.id.action_create_public_link:
                ShareLinkActivity.create(activity, this.item, (ArrayList<PublicLink>) linksList,
                        linksConfig, null, true);
                return true;
        }

        // Ids not handled here fall back to the base single-argument handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requires item to be set. restartLoader drops any previous result and loads again.
     */
    private void refreshLinks() {
        if (item.getCapability(CapabilityEnum.LINK_SHARE_READ)) {
            getLoaderManager().restartLoader(LINKS_LOADER_ID, null, loaderCallbacks);
        } else {
            adapter.setCantViewPublicLinks();
        }
    }

    /* ***** Broadcast event handlers ***** */

    @Subscribe
    public void onPublicLinksUpdatedEvent(PublicLinksUpdatedEvent event) {
        // something added/edited/deleted, so re-do the list
        if (!item.equals(event.item)) {
            return;
        }
        // Runs only for events about the item shown here. Events for other items are ignored.
        refreshLinks();
    }


    @Subscribe
    public void onItemsRetrieved(ItemsRetrievedCallback event) {
        // get details of updated item, in case caches have changed
        Item refreshedItem = null;
        // Takes the first retrieved item that updateDisplayedMetadata accepts and ignores the
        // rest.
        for (Item tempItem : event.items) {
            if (updateDisplayedMetadata(item, tempItem)) {
                refreshedItem = tempItem;
                break;
            }
        }

        if (refreshedItem != null) {
            item = refreshedItem;
            adapter.setItem(refreshedItem);

            if (item.getCapability(CapabilityEnum.LINK_SHARE_READ)) {
                // initLoader reuses an existing loader with this id and its last result instead of
                // reloading. Forced reloads go through refreshLinks.
                getLoaderManager().initLoader(LINKS_LOADER_ID, null /* args */, loaderCallbacks);
            } else {
                adapter.setCantViewPublicLinks();
            }
            // Capabilities may have changed, so menu and action visibility are recomputed.
            invalidateOptionsMenu();
        }
    }

    /* ***** Callback routines ***** */

    private final AdapterView.OnItemClickListener rowClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adView, View view, int pos, long id) {
            ListView list = (ListView) adView;
            Link link = (Link) list.getItemAtPosition(pos);
            // send the link
            ItemActions.sendLink(LinksFragment.this.getActivity(), LinksFragment.this.item, link.getURL());
        }
    };


    private final SyncClientDataLoader.Callbacks<PublicLinkList> loaderCallbacks
            = new SyncClientDataLoader.Callbacks<PublicLinkList>() {
        /**
         * This method is called when we need to start one of the loaders.
         *
         * @param id - Loader ID
         * @param bundle - Optional arguments
         * @return The new Loader
         */
        @Override
        public PublicLinksLoader onCreateLoader(int id, Bundle bundle) {
            // Always loads for the resourceId taken from the arguments, not from the refreshed
            // item.
            return new PublicLinksLoader(getActivity(), resourceId);
        }

        /**
         * This is called when the loader has finished, and with the results of the load operation. Pass them to the
         * list adapter so it can render them in the list.
         *
         */
        @Override
        public void onLoadFinished(SyncClientDataLoader.Result<PublicLinkList> result) {
            // The adapter gets the result whatever the outcome, including null or failure.
            adapter.setPublicLinksFromLoadResults(result);

            // On failure, linksConfig and linksList keep their previous values.
            if (result != null && result.isSuccess()) {
                linksConfig = result.data.getLinksConfig();
                linksList = result.data.getLinks();
            }

            //the add link button visibility depends on the links config, so we invalidate the menu
            invalidateOptionsMenu();
        }
    };
}
