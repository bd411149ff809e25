/*
 * Stars or unstars a single object on the server in the background and shows a long toast if that
 * fails. onPreExecute creates a Handler, which binds to the looper of the thread that starts the
 * task. doInBackground then makes one star or unstar call. Any exception is logged with the
 * localized add or remove error message and turns the result into FAIL. onPostExecute posts a
 * ToastyRunnable through that Handler, choosing the same error string from the star flag.
 */
package com.oracle.ccs.mobile.android.star.async;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.async.ToastyRunnable;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.star.XStarModule;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

@Deprecated
public class StarTask extends PooledAsyncTask<Void, Void, ResultType>
{
  private static final Logger s_logger =
      Logger.getLogger(LogCategory.OSN.getCategory());
  /**
   * Null until onPreExecute runs; onPostExecute relies on it having been set there.
   */
  private Handler m_handler = null;
  private final XObjectID m_objectId;
  private final boolean m_bStar;

  public StarTask(final XObjectID id, final boolean bStar)
  {
    m_objectId = id;
    m_bStar = bStar;
  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
    m_handler = new Handler();
  }

  @Override
  protected ResultType doInBackground(final Void... params)
  {
    // SUCCESS unless the catch below replaces it.
    ResultType result = ResultType.SUCCESS;
    try {
      final XAPI api = Welvatec.getAPI();
      if (m_bStar) {
        api.call(XStarModule.Server.class).star(m_objectId);
      }
      else {
        api.call(XStarModule.Server.class).unstar(m_objectId);
      }
    }
    catch (final Exception ex) {
      result = ResultType.FAIL;
      final Context context = GlobalContext.getContext();
      final int errorResId = m_bStar
          ? R.string.error_star_add : R.string.error_star_remove;
      // The log message is the same resource text the user later sees in the toast.
      s_logger.log(Level.SEVERE, context.getString(errorResId), ex);
    }
    return result;
  }

  @Override
  protected void onPostExecute(final ResultType result)
  {
    super.onPostExecute(result);
    // Any result other than SUCCESS triggers the error toast.
    if (result != ResultType.SUCCESS) {
      final int errorResId = m_bStar
          ? R.string.error_star_add : R.string.error_star_remove;
      m_handler
          .post(new ToastyRunnable(
              GlobalContext.getContext(),
              errorResId,
              Toast.LENGTH_LONG));
    }
  }
}
