/*
 * Fetches one page of localization policies for the administration list. getData builds a paged
 * request from the start index and page size and runs it on the io scheduler. The result or error
 * is delivered on the main thread to the base class callbacks, and the subscription is kept in
 * taskInProgress.
 */
package com.oracle.ccs.documents.android.ar.devonly.admin;

import android.content.Context;

import com.oracle.ccs.documents.android.ar.AbstractARDataManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import oracle.cloud.mobile.cec.sdk.management.localization.LocalizationPolicy;
import oracle.cloud.mobile.cec.sdk.management.model.common.PaginatedListResponse;
import oracle.cloud.mobile.cec.sdk.management.request.localization.GetLocalizationPolicyList;

public final class ARLocalizationDataManager extends AbstractARDataManager<LocalizationPolicy> {

  /**
   * Passes pageSize and expiry unchanged to the base constructor.
   */
  protected ARLocalizationDataManager(Context ctx, int pageSize, long expiry)
  {
    super(ctx, pageSize, expiry);
  }

  /**
   * Uses the base class defaults for page size and expiry; ARLocalizationListFragment builds its
   * data manager through this constructor.
   */
  protected ARLocalizationDataManager(Context ctx)
  {
    super(ctx);
  }

  @Override
  protected void getData(int startIndex, int numItemsPerPage) {
    // offset and limit map the base class paging onto the request, and totalResults(true) asks for
    // the overall count. The call runs on io and delivers on the main thread so the callbacks can
    // update views.
    Single<? extends PaginatedListResponse<LocalizationPolicy>> singleSource = Single.create(
      new GetLocalizationPolicyList(managementClient).offset(startIndex).limit(numItemsPerPage).totalResults(true)
    ).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());

    // Storing the Disposable lets the base class track or cancel the running page request.
    this.taskInProgress = singleSource.subscribe(this::onGetDataSuccess, this::onGetDataError);
  }
}
