package com.oracle.ccs.documents.android.trash;

import android.content.Context;
import android.database.DataSetObserver;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.item.AbstractItemListManager;
import com.oracle.ccs.documents.android.item.ItemListManagersAdministrator;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.data.Resource;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.SyncException;

public final class TrashItemListManager extends AbstractItemListManager {

    /**
     * Static, so one handler serves every instance. It is registered on the global bus the first
     * time an observer registers and is not unregistered here. It takes the account from each
     * event, so the trash list of any account is invalidated.
     */
    private static BusEventHandler busEventHandler;

    public TrashItemListManager(Context context, String accountId) {
        super(context, new ResourceId(accountId, "@trash"));
    }

    @Override
    protected ItemList executeGetItemsRequest(FolderBrowseRequest request) throws SyncException {
        return SyncClientManager.getClient(getAccountId()).getTrashService().getTrashItems(request);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);

        if (busEventHandler == null) {
            busEventHandler = new BusEventHandler();
            BusProvider.eventBus().register(busEventHandler);
        }
    }

    private static final class BusEventHandler {

        /**
         * Both the restored items' lists and the trash list of their account are invalidated so
         * they reload.
         */
        @Subscribe
        public void onItemRestored(ItemRestoredEvent itemRestoredEvent) {
            ItemListManagersAdministrator.invalidateItemLists(itemRestoredEvent.restoredItems);
            String accountId = Resource.getAccountId(itemRestoredEvent.restoredItems);
            if (accountId != null) {
                ItemListManagersAdministrator.invalidateItemList(new ResourceId(accountId, "@trash"));
            }
        }

        @Subscribe
        public void onTrashEmptied(TrashEmptiedEvent trashEmptiedEvent) {
            // Invalidates the trash list of the event's account.
            if (trashEmptiedEvent.accountId != null) {
                ItemListManagersAdministrator.invalidateItemList(new ResourceId(trashEmptiedEvent.accountId, "@trash"));
            }
        }
    }
}
