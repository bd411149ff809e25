/*
 * Looks up a user by name on the server off the main thread, then either opens that user's detail
 * screen or shows a long toast saying the member is not available. doInBackground returns the
 * found search info, or logs a severe message and returns null. onPostExecute branches on that
 * null. The context passed to the constructor is used both to start the activity and to build the
 * toast. It is released only on the success path.
 */
package com.oracle.ccs.mobile.android.people.async;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.user.XUserModule;
import welvatec.common.modules.user.infos.XUserSearchInfo;

/**
 * Starts the user details page for this user
 */
public class StartProfileTask extends PooledAsyncTask<Void, Void, XUserSearchInfo> {

  protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
  private final String m_userName;

  /**
   * Not final, because it is cleared once the detail screen has been started.
   */
  private Context m_context;

  public StartProfileTask(Context context, final String userName) {
    m_context = context;
    m_userName = userName;
  }

  @Override
  protected XUserSearchInfo doInBackground(Void... params) {
    XUserModule.Server mapi = Welvatec.getAPI().call(XUserModule.Server.class);

    // A null result means the user could not be found and leads to the toast branch after
    // execution.
    XUserSearchInfo userInfo = mapi.getUserByNameEx(m_userName);

    if (userInfo != null) {
      return userInfo;
    }

    s_logger.log(Level.SEVERE, "[member]Unable to retrieve user for " + m_userName);

    return null;
  }

  @Override
  protected void onPostExecute(XUserSearchInfo user) {
    if (user != null) {
      // The detail intent needs only the user's numeric id and display name.
      Intent intent = OSNIntentGenerator.buildIntentForPersonDetail(user.ID.toLong(), user.DisplayName);
      m_context.startActivity(intent);
      // Dropping the reference stops the task from holding the context after the activity starts;
      // the toast branch keeps it.
      m_context = null;
    } else {
      // The user name fills the format argument of the string, so the toast names who could not be
      // found.
      Toast toast = Toast.makeText(m_context, m_context.getString(R.string.folder_member_not_available, m_userName),
          Toast.LENGTH_LONG);
      toast.show();
    }
  }
}
