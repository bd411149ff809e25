/*
 * Loads pages of publishing channels for the admin list. The base data manager calls getData with
 * an offset and a limit. getData builds a GetPublishChannelList request on the inherited
 * management client, runs it on the IO scheduler and hands the result back on the main thread. The
 * page goes to onGetDataSuccess and any failure to onGetDataError, and the live subscription is
 * kept in taskInProgress.
 */
package com.oracle.ccs.documents.android.ar.devonly.admin;

import android.content.Context;

import com.oracle.ccs.documents.android.ar.AbstractARDataManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import oracle.cloud.mobile.cec.sdk.management.model.channel.PublishChannel;
import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;
import oracle.cloud.mobile.cec.sdk.management.request.channel.GetPublishChannelList;

public final class ARPublishingChannelsDataManager extends AbstractARDataManager<PublishChannel>
{
    /**
     * Forwards the page size and cache limit to the base class; nothing else is set here.
     */
    protected ARPublishingChannelsDataManager(Context context,
                                              int pageSize,
                                              long maxPagesInCache)
    {
        super(context, pageSize, maxPagesInCache);
    }

    /**
     * Used by the list fragment, leaving paging settings to the base class defaults.
     */
    protected ARPublishingChannelsDataManager(Context context)
    {
        super(context);
    }

    @Override
    protected void getData(int offset, int limit)
    {
        // Single.create takes the request as its subscribe callback, so nothing is sent until
        // subscribe runs. The unchecked cast relies on the request emitting a
        // PaginatedListResponse of PublishChannel.
        this.taskInProgress = Single.create(new GetPublishChannelList(this.managementClient).offset(offset).limit(limit).totalResults(true))
                .subscribeOn(Schedulers.io())
                .observeOn (AndroidSchedulers.mainThread())
                .subscribe (
                        response -> onGetDataSuccess((PaginatedListResponse<PublishChannel>)response),
                        error -> onGetDataError(error));
    }
}
