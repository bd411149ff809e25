/*
 * Loads content items in review one page at a time, running the request on an IO thread and
 * delivering the results on the main thread. Each success or failure marks that a load has run. A
 * success also posts the server's total result count as an ApprovalsTotalNumApprovalsEvent on this
 * manager's own ScopedBus.
 */
package com.oracle.ccs.documents.android.ar.approvals;

import android.content.Context;

import com.oracle.ccs.documents.android.ar.AbstractARDataManager;
import com.oracle.ccs.documents.android.async.ScopedBus;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItemSearchResult;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetContentItemsInReview;

public class ApprovalsListManager extends AbstractARDataManager<CaasItem> {

    private boolean                  hasRunTask = false;
    private GetContentItemsInReview getContentItemsInReview = null;
    private ScopedBus scopedBus = new ScopedBus();

    protected ApprovalsListManager(final Context context)
    {
        super(context);
    }

    public boolean hasRunTask() { return this.hasRunTask; }

    @Override
    public void refresh(boolean forceRefresh)
    {
        super.refresh(forceRefresh);
    }

    @Override
    protected void getData(int offset, int limit)
    {
        // One request object serves all later pages and is only reconfigured. It is rebuilt when
        // none exists yet or when a load starts again from offset 0.
        if (getContentItemsInReview == null || offset == 0) {
            getContentItemsInReview = new GetContentItemsInReview(this.managementClient);
        }
        getContentItemsInReview.offset(offset).limit(limit);
        // The subscription is kept in taskInProgress.
        this.taskInProgress = Single.create(getContentItemsInReview)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onGetDataSuccess, this::onGetDataError);
    }

    protected void onGetDataSuccess(PaginatedListResponse response)
    {
        this.hasRunTask = true;
        super.onGetDataSuccess(response);
        // The response is assumed to be a CaasItemSearchResult so that its total count can be
        // read.
        CaasItemSearchResult rsp = (CaasItemSearchResult) response;
        scopedBus.post(new ApprovalsTotalNumApprovalsEvent(rsp.getTotalResultCount()));
    }

    protected void onGetDataError(Throwable throwable)
    {
        this.hasRunTask = true;
        super.onGetDataError(throwable);
    }
}
