/*
 * Fetches one page of content type definitions for the administration list. The base data manager
 * calls getData with a start index and page size. The request runs on the io scheduler, and its
 * result or error comes back on the main thread through the base class callbacks. The subscription
 * is kept in taskInProgress.
 */
package com.oracle.ccs.documents.android.ar.devonly.admin;

import android.content.Context;

import com.oracle.ccs.documents.android.ar.AbstractARDataManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;
import oracle.cloud.mobile.cec.sdk.management.model.type.ContentTypeDefinition;
import oracle.cloud.mobile.cec.sdk.management.request.type.GetContentTypeList;

public final class ARContentTypesDataManager extends AbstractARDataManager<ContentTypeDefinition> {

  protected ARContentTypesDataManager(Context ctx)
  {
    super(ctx);
  }

  @Override
  protected void getData(int startIndex, int numItemsPerPage) {
    // totalResults(true) asks the service to include the overall count. Subscribing on io keeps
    // the network call off the main thread, and observing on the main thread lets the callbacks
    // touch views.
    Single<? extends PaginatedListResponse<ContentTypeDefinition>> singleSource = Single.create(
      new GetContentTypeList(managementClient).offset(startIndex).limit(numItemsPerPage).totalResults(true)
    ).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());

    // Storing the Disposable lets the base class track or cancel the running page request.
    this.taskInProgress = singleSource.subscribe(this::onGetDataSuccess, this::onGetDataError);
  }

}
