/*
 * Stars or unstars a batch of object IDs in a single server round trip. The direction is fixed in
 * the constructor. doInBackground builds one package per ID holding a star or unstar call and
 * sends every package together through XAPI.call. A failure on a single item comes back as an
 * XExceptionInfo in the result array and is only logged, so the task still reports SUCCESS. Only
 * an exception thrown by the call itself yields FAIL.
 */
package com.oracle.ccs.mobile.android.star.async;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.star.XStarModule;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

public class FavoriteTask extends PooledAsyncTask<XObjectID, Void, ResultType>
{
  private static final Logger s_logger =
      Logger.getLogger(LogCategory.OSN.getCategory());
  /**
   * True stars every ID passed in, false unstars every one.
   */
  private final boolean m_bStar;

  public FavoriteTask(final boolean bStar)
  {
    m_bStar = bStar;
  }

  @Override
  protected ResultType doInBackground(final XObjectID... params)
  {
    ResultType result = null;
    // Sized to the ID count because each ID gets exactly one package; with no IDs an empty list is
    // sent.
    final List<XAPIPackage> packs =
        new ArrayList<XAPIPackage>(params.length);
    for (final XObjectID id : params) {
      final XAPIPackage pack = new XAPIPackage();
      if (m_bStar) {
        pack.stuff(XStarModule.Server.class).star(id);
      }
      else {
        pack.stuff(XStarModule.Server.class).unstar(id);
      }
      packs.add(pack);
    }
    try {
      final XAPI api = Welvatec.getAPI();
      final Object[] retArray = api.call(packs);
      for (int i = 0; i < retArray.length; ++i) {
        // Entries that are not XExceptionInfo are treated as successful and skipped.
        if (!(retArray[i] instanceof XExceptionInfo)) continue;
        s_logger.log(Level.WARNING, "Unable to favorite {0}", retArray[i]);
      }
      result = ResultType.SUCCESS;
    }
    catch (final Exception ex) {
      // Any exception from getting the API or from the batched call marks the whole batch FAIL,
      // with no per-item detail.
      result = ResultType.FAIL;
    }
    return result;
  }
}
