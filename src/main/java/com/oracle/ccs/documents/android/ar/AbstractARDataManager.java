/*
 * Keeps a paged, in-memory list of items of type T for list screens, fetched through the last
 * accessed account's content management client. Subclasses implement getData to start an
 * asynchronous request, store its Disposable in taskInProgress, and report back through
 * onGetDataSuccess or onGetDataError. ensureItemAvailable and refresh decide when to fetch and
 * with what offset and limit. A successful reply appends items, or replaces them when its offset
 * is 0. A failed reply sets an error state and empties the list. Either reply disposes the task so
 * the next fetch can start.
 */
package com.oracle.ccs.documents.android.ar;

import android.content.Context;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.ui.lists.AbstractDataManager;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.application.authentication.CaasSDK;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;
import oracle.cloud.mobile.oce.sdk.ContentException;
import oracle.webcenter.sync.exception.UnauthorizedException;

public abstract class AbstractARDataManager<T> extends AbstractDataManager {

    protected Disposable taskInProgress = null;
    protected PaginatedListResponse<T> listResponse = null;
    protected List<T> dataList = new ArrayList<T>();
    protected ContentManagementClient managementClient;

    protected AbstractARDataManager(Context context, int pageSize, long expiry) {
        super(context, pageSize, expiry);
        managementClient = ServerAccountManager.getLastAccessedAccount().getContentManagementClient();
    }

    protected AbstractARDataManager(Context context) {
        // Defaults to pages of 20 items and an expiry of 300000 ms, which is five minutes, since
        // refresh compares it with currentTimeMillis differences.
        this(context, 20, 300000);
    }

    @Override
    public T get(int position) {
        return dataList.get(position);
    }

    @Override
    public int size() {
        return dataList.size();
    }

    @Override
    protected ConnectionState getServerConnectionState() {
        return ConnectionState.CONNECTED;
    }

    @Override
    public boolean ensureItemAvailable(int position) {
        boolean result = false;

        // Returns true only when the item is already loaded. When this call starts a fetch it
        // still returns false, and the caller learns of new items through notifyDataSetChanged.
        if (position < dataList.size()) {
            result = true;
        }
        else if (!endOfFetch && (!isTaskInProgress())) {
            int offset = dataList.size();
            // Requests from the current end up to the end of the page holding position. Example:
            // size 20, pageSize 20, position 45 gives (2+1)*20 = 60, so the limit is 60-1-20+1 =
            // 40 and items 20 to 59 are requested.
            getData(offset, (((position / pageSize) + 1) * pageSize) - 1 - offset + 1);
        }

        return result;
    }

    /**
     * A task counts as running from the moment a subclass stores its Disposable until taskComplete
     * disposes it.
     */
    boolean isTaskInProgress() {
        return taskInProgress != null && !taskInProgress.isDisposed();
    }

    void taskComplete() {
        // Null before the first fetch, so this guard keeps early calls safe.
        if (taskInProgress != null) {
            taskInProgress.dispose();
        }
    }

    @Override
    protected boolean isServerConnected() {
        return true;
    }

    @Override
    public void refresh(boolean forceUpdate) {
        if (forceUpdate) {
            if (isTaskInProgress()) {
                return;
            }

            // A forced refresh within the expiry window after the last first-page load does not
            // refetch. It only rechecks the network.
            if (System.currentTimeMillis() - timeRetrievedMillis < expiry) {
                checkForNetworkConnection();
                return;
            }
        }

        // Reloads from offset 0 with at least as many items as are now shown, so the user keeps
        // their scroll depth. Offset 0 makes onGetDataSuccess clear the old items first.
        getData(0, Math.max(pageSize, dataList.size()));
    }

    protected abstract void getData(int offset, int limit);

    protected void checkIfGettingItemsIsComplete(PaginatedListResponse<T> response) {
        if (!response.hasMore()) {
            endOfFetch = true;
        }
    }

    protected void onGetDataSuccess(PaginatedListResponse<T> response) {
        isFirstFetchDone = true;
        if (response.getOffset().intValue() == 0) {
            // A reply for offset 0 replaces the list instead of appending to it, which avoids
            // duplicates on refresh. Only first-page loads reset the expiry clock.
            clear(false);
            timeRetrievedMillis = System.currentTimeMillis();
        }

        listResponse = response;

        List<T> newdataList = response.getItems();
        dataList.addAll(newdataList);

        checkIfGettingItemsIsComplete(response);

        notifyDataSetChanged();
        // Disposing here makes isTaskInProgress false, which lets ensureItemAvailable and refresh
        // start the next fetch.
        taskComplete();
    }

    @Override
    public void clear(boolean hasSetInvalidatedBeenCalled) {
        dataList.clear();
        super.clear(hasSetInvalidatedBeenCalled);
    }

    protected void onGetDataError(Throwable throwable) {
        isFirstFetchDone = true;
        String message = throwable.getLocalizedMessage();
        int resId = getBoilerplateResId();
        AbstractDataManager.State state = AbstractDataManager.State.ERROR;
        boolean handled = SyncAsyncTaskFailure.handleNetworkConnectionOrServerIssue(throwable);
        // The specific mappings apply only when the shared network and server handler did not take
        // the failure.
        if (!handled) {
            if (throwable instanceof UnauthorizedException) {
                state = AbstractDataManager.State.CREDENTIALS_ERROR;
            }
            else if (throwable instanceof ContentException) {
                message = CaasSDK.getUserErrorForCaasException((ContentException) throwable);
            }
        }

        // A subclass resource string formats the message into its text. The default id of 0 shows
        // the raw message.
        this.setState(state, resId != 0 ? getContext().getString(resId, message) : message);
        clear(true);
        notifyDataSetInvalidated();
        taskComplete();
    }

    @Override
    public boolean contains(Object object) {
        return dataList.contains(object);
    }

    @Override
    public int getIndexForPreview(Object previewItem) {
        return dataList.indexOf(previewItem);
    }

    protected int getBoilerplateResId() {
        return 0;
    }
}
