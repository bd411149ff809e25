/*
 * Activity that shows the tabbed details of a single file or folder item. The item comes from the
 * CONTENT_ITEM extra and the account id from the intent's data URI. The tabs are hosted in an
 * ItemDetailsTabbedFragment that receives the same extras. The screen title tracks the item as it
 * changes: a bus handler closes the screen when the item is deleted and retitles it when an update
 * arrives, and fragment callbacks retitle it when the fragment switches items.
 */
package com.oracle.ccs.documents.android.item;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.oracle.ccs.documents.android.AbstractBaseDetailsActivity;
import com.oracle.ccs.documents.android.OnFragmentItemChangedListener;
import com.oracle.ccs.documents.android.application.ActionUri;
import com.oracle.ccs.documents.android.item.async.ItemsUpdatedEvent;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.Validate;

public final class ItemDetailsTabbedActivity extends AbstractBaseDetailsActivity implements OnFragmentItemChangedListener
    {
        /**
         * The item whose details are shown; it drives the title and decides which bus events apply
         * to this screen.
         */
        protected Item item;

        @Override
        protected Fragment createDetailsFragment()
            {
                // The fragment gets the activity's whole extras bundle, so it reads the
                // CONTENT_ITEM extra on its own.
                return ItemDetailsTabbedFragment.newInstance(getIntent().getExtras());
            }

        @Override
        protected void initializeIntentExtras(final Bundle extras)
            {
                // setItem rejects a missing extra or an item that is neither a file nor a folder
                // by throwing from Validate.
                final Item item = (Item)extras.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
                setItem(item);
            }

        @Override
        public void onCreate(final Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);

                final Uri data = getIntent().getData();
                // Validate.notNull throws NullPointerException when the intent has no data URI, so
                // this activity must be started with one; the account id is parsed from it.
                Validate.notNull(data);
                final ActionUri actionUri = new ActionUri(data);
                setAccountId(actionUri.accountId);

                // scopedBus is inherited; the handler is registered only after super.onCreate has
                // run.
                scopedBus.register(new EventHandler());
            }

        @Override
        protected String getScreenTitle()
            {
                return getScreenTitle(item);
            }

        private String getScreenTitle(Item item)
            {
            	String title = null;
            	if (null != item) {
            		String itemName = item.getName();
            		// Content items and assets drop the extension ("report.pdf" becomes "report");
            		// other types keep the full name, and a null item gives a null title.
            		title = ("content_item".equals(item.getType()) || "asset".equals(item.getType())) ?
	            					FilenameUtils.getBaseName(itemName) : itemName;
            	}
                
            	return title;
            }

        public void setItem(Item item)
        {
            Validate.notNull(item, "Cannot set item to null");
            Validate.isTrue(item.isFile() || item.isFolder(), "Item is neither a file nor a folder");
            this.item = item;
        }
        
        private final class EventHandler
        {
            @Subscribe
            public void onItemDeleted(ItemsDeletedCallback itemsDeletedCallback)
                {
                    // Matching depends on Item equality, not on an id comparison.
                    if (itemsDeletedCallback.items.contains(item))
                        finish();
                }

            @Subscribe
            public void onItemsUpdatedEvent(ItemsUpdatedEvent itemsUpdatedEvent)
            {
                // contains() only gates the loop; the title then comes from the updated copy found
                // by id, while the item field itself keeps the old object.
                if (itemsUpdatedEvent.items.contains(item))
                {
                    for (Item updatedItem : itemsUpdatedEvent.items)
                    {
                        if (updatedItem.getId().equals(item.getId()))
                        {
                            setScreenTitle(getScreenTitle(updatedItem));
                            break;
                        }
                    }
                }
            }
        }

        public RequestContext getRequestContext()
        {
            return null;
        }

        @Override
        public void onFragmentItemChanged(Item item) {
            // Replaces the item without the checks in setItem, then recomputes the title from it.
            this.item = item;

            String title = getScreenTitle();
            setScreenTitle(title);
        }
    }
