package com.oracle.ccs.mobile.android.application.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.mentions.list.HasNewMentionsTask;
import com.oracle.ccs.mobile.android.navigation.async.FlagCountTask;
import com.oracle.ccs.mobile.android.push.async.DeviceRegistrationThread;
import com.oracle.ccs.mobile.android.service.BackChannelService;
import com.oracle.ccs.mobile.android.service.HeartbeatService;
import com.oracle.ccs.mobile.android.util.DateUtil;
import com.oracle.ccs.mobile.annotations.FeatureFlag;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subscriber to the login intent.
 */
public final class LoginReceiver extends BroadcastReceiver
{
  private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

  /**
   * Retrieves the activity intent to filter on.
   * 
   * @return New login intent filter.
   */
  public static IntentFilter getIntentFilter()
  {
    // The action must match the one broadcast on login.
    return new IntentFilter("osn.intent.action.LOGIN");
  }

  /* (non-Javadoc)
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
   */
  @Override
  public void onReceive(final Context context, final Intent intent)
  {
    s_logger.log(Level.FINE, "Received the OSN Login Broadcast...");

    // Set before any service or task is started, since they may read the global context.
    GlobalContext.setContext(context);

    // Outside users get no services, no formatter reset, no dashboard counts and no device
    // registration.
    if (Welvatec.isOutsideUser())
    {
      s_logger.log(
          Level.WARNING,
          "[Login] This user is listed as an Outsider and is not permitted to use this application. Services and threads will not be started.");
      return;
    }
    else
    {
      final Intent serviceIntentBC = new Intent(context, BackChannelService.class);
      context.startService(serviceIntentBC);

      final Intent serviceIntentHB = new Intent(context, HeartbeatService.class);
      context.startService(serviceIntentHB);

      // Reset formatters
      DateUtil.resetFormatters(context);

      // Start the dashboard count tasks
      launchDashboardCountThreads();

      // Start the device registration thread
      final DeviceRegistrationThread thread = new DeviceRegistrationThread();
      // Registration runs on its own thread rather than in onReceive.
      thread.start();
    }
  }

  /**
   * Starts the flag count task, or the new mentions task when mentions are enabled and shown on the dashboard.
   */
  private void launchDashboardCountThreads()
  {
    // Mentions disabled runs the flag count. Mentions enabled and shown on the dashboard runs the
    // mentions task. Enabled but hidden starts neither.
    if (!FeatureFlag.isMentionsFeatureEnabled())
    {
      FlagCountTask.createAndExecute();
    }
    else if (FeatureFlag.isMentionsDashboardVisible())
    {
      HasNewMentionsTask.createAndExecute();
    }
  }
}
