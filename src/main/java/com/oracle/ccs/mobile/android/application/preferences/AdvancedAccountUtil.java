/*
 * Static helpers that move a profile's access-token refresh time. They save the profile on a
 * background thread and show the old and new times in a long Toast and in the login log. All times
 * are handled in epoch seconds.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import android.widget.Toast;

import com.oracle.ccs.documents.android.session.LoginLoggingUtils;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AdvancedAccountUtil
{

  /**
   * Month, two-digit day, four-digit year, 12-hour hour, minutes and an AM/PM marker; it formats
   * both times in the message.
   */
  private static final SimpleDateFormat DATE_PARSE_FORMAT = new SimpleDateFormat("M/dd/yyyy, h:mm a");

  /**
   * Takes the current time, moves it back one calendar day, converts milliseconds to seconds by
   * integer division, and stores the result as the refresh time.
   */
  static void expireAT(ConnectionProfile profile)
  {
    final long existingAdvExpiryTimeSecs = profile.getAccessTokenRefreshTime();
    final Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());
    calendar.add(Calendar.DATE, -1);
    final Date newDate = calendar.getTime();
    final long newExpiryTimeSecs = newDate.getTime() / 1000;
    profile.setAccessTokenRefreshTime(newExpiryTimeSecs);
    updateDatabaseAndDisplayToast(profile, "Set the Access Token to expire one hour ago", existingAdvExpiryTimeSecs, newExpiryTimeSecs);
  }

  static void updateDatabaseAndDisplayToast(ConnectionProfile profile, String info, long existingAdvExpiryTimeSecs, long newExpiryTimeSecs)
  {
    updateProfileInDatabase(profile);
    // The seconds are multiplied back by 1000 because Date takes milliseconds.
    final String message = (info + "\nExpiry before = " + DATE_PARSE_FORMAT.format(new Date(existingAdvExpiryTimeSecs * 1000)) + "\nExpiry after  = " + DATE_PARSE_FORMAT.format(new Date(newExpiryTimeSecs * 1000)));
    Toast.makeText(GlobalContext.getContext(),
                   message,
                   Toast.LENGTH_LONG).show();
    LoginLoggingUtils.log("AdvancedFragment: " + message);
  }

  /**
   * Starts a new thread on each call, so the Toast can show before the write finishes; a failure
   * is only printed and never reaches the caller.
   */
  static void updateProfileInDatabase(ConnectionProfile profile)
  {
    new Thread(() -> {
      try
      {
        AccountProvider.INSTANCE.insertOrUpdate(GlobalContext.getContext().getContentResolver(), profile);
      }
      catch (final Exception e)
      {
        e.printStackTrace();
      }
    }).start();
  }

}
