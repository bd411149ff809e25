/*
 * Loads pages of content repositories for the admin list. The base data manager calls getData with
 * an offset and a limit. getData builds a GetContentRepositoryList request on the inherited
 * management client, runs it on the IO scheduler and observes it on the main thread. The page goes
 * to onGetDataSuccess and any failure to onGetDataError, and the subscription is kept in
 * taskInProgress.
 */
package com.oracle.ccs.documents.android.ar.devonly.admin;

import android.content.Context;

import com.oracle.ccs.documents.android.ar.AbstractARDataManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;
import oracle.cloud.mobile.cec.sdk.management.model.repository.ContentRepository;
import oracle.cloud.mobile.cec.sdk.management.request.repository.GetContentRepositoryList;

public final class ARRepositoriesDataManager extends AbstractARDataManager<ContentRepository>
{
    /**
     * Passes the page size and cache limit straight to the base class.
     */
    protected ARRepositoriesDataManager(Context context,
                                        int pageSize,
                                        long maxPagesInCache)
    {
        super(context, pageSize, maxPagesInCache);
    }

    /**
     * Used by the list fragment, keeping the base class paging defaults.
     */
    protected ARRepositoriesDataManager(Context context)
    {
        super(context);
    }

    @Override
    protected void getData(int offset, int limit)
    {
        // The request is used as the Single's subscribe callback, so the call starts only on
        // subscribe. The unchecked cast relies on it emitting a PaginatedListResponse of
        // ContentRepository.
        this.taskInProgress = Single.create(new GetContentRepositoryList(this.managementClient).offset(offset).limit(limit).totalResults(true))
                .subscribeOn(Schedulers.io())
                .observeOn (AndroidSchedulers.mainThread())
                .subscribe (
                        response -> onGetDataSuccess((PaginatedListResponse<ContentRepository>)response),
                        error -> onGetDataError(error));
    }
}
