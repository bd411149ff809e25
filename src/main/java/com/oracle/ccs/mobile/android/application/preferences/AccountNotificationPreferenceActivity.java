/*
 * Shows the notification settings for one account and saves them to a preferences file that
 * belongs to that server and account. onCreate reads the account id from the intent extras and
 * resolves its ConnectionProfile. It stores the server UUID and server account id, then builds the
 * master switch and the check boxes from XML. Those two ids must be set before
 * getPreferenceManager() runs, because that method names the scoped file. Every change passes
 * through a listener that writes the new value into AccountPreferencesCache. onDestroy starts a
 * DeviceUpdateThread while CloudMessaging is active.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import androidx.appcompat.app.ActionBar;

import com.oracle.ccs.mobile.android.BaseSwitchPreferenceActivity;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.cache.AccountPreferencesCache;
import com.oracle.ccs.mobile.android.application.fcm.CloudMessaging;
import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.push.async.DeviceUpdateThread;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.text.MessageFormat;
import java.util.logging.Level;

public class AccountNotificationPreferenceActivity extends BaseSwitchPreferenceActivity
{
  private static final String MISSING_REQUIRED_EXTRAS_MSG = "[Preference] This Actvitiy requires the server UUID and account ID in order to create scoped account preferences";
  private static final String ACCOUNT_SHARED_PREFERENCE_ERROR_MSG = "[Preference] Unable to setup a shared preferences instance for a specific account.";

  /**
   * String account id taken from the intent extras and used to look up the ConnectionProfile; it
   * differs from m_lAccountId, the numeric server account id that goes into the preferences file
   * name.
   */
  protected String m_sAccountId;

  private PreferenceScreen m_screen = null;
  private PreferenceCategory m_generalCategory = null;
  private PreferenceCategory m_flagsCategory = null;
  private CheckBoxPreference m_urgentFlagPreference = null;
  private CheckBoxPreference m_conversationPostsPreference = null;
  private CheckBoxPreference m_conversationFavoritePostsPreference = null;
  private PreferenceCategory m_flagsClearedCategory = null;
  /**
   * Shared by every account preference found in the three categories; it only writes the new value
   * to AccountPreferencesCache.
   */
  private final AccountPreferenceChangeListener m_defaultListener =  new AccountPreferenceChangeListener();
  /**
   * Used only for the conversation-posts check box, so that changing it also locks or unlocks the
   * favorite-posts check box.
   */
  private final ConversationPreferenceChangeListener m_conversationListener = new ConversationPreferenceChangeListener();

  /**
   * Stays null until onCreate resolves the profile; while it is null, getPreferenceManager leaves
   * the manager unscoped and getSharedPreferences builds its name from "null" and 0.
   */
  private String m_sServerUuid = null;
  private long m_lAccountId = 0l;

  @Override
  protected void initializeActionBar()
  {
    // m_actionBar is an inherited field; onCreate dereferences it later without a null check.
    m_actionBar = getSupportActionBar();
    if (m_actionBar != null)
    {
      m_actionBar.setBackgroundDrawable(
          new ColorDrawable(
              this.getResources().getColor(
                  getActionbarColor())));

      final boolean bUpEnable = showHomeAsUpEnabled();
      m_actionBar.setDisplayHomeAsUpEnabled(bUpEnable);
      if (bUpEnable)
        m_actionBar.setHomeAsUpIndicator(getHomeUpIconDrawableResId());

      // getActionBarTitle here returns "", so the title starts empty and onCreate replaces it when
      // a profile is found.
      String sActionBarTitle = getActionBarTitle();
      if (sActionBarTitle != null)
      {
        m_actionBar.setTitle(sActionBarTitle);
        this.setTitle(sActionBarTitle);
      }
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    initializeActionBar();

    final Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      m_sAccountId = extras.getString("osn.intent.preference.account.id");

      // The profile can be null; the title and subtitle are then left untouched, but the null
      // profile is still passed to the two id lookups below.
      final ConnectionProfile profile = AccountProvider.INSTANCE.getConnectionProfile(getContentResolver(), m_sAccountId);
      if (profile != null)
      {
        final String sPreferenceTitle = getString(R.string.osn_preference_notifications);
        m_actionBar.setTitle(sPreferenceTitle);
        m_actionBar.setSubtitle(profile.getDisplayableAccountName());
      }
      m_sServerUuid = AccountProvider.INSTANCE.getServerUniqueId(profile);
      m_lAccountId  = AccountProvider.INSTANCE.getServerAccountId(profile);

      // Called for its side effect: it points the manager at the account-scoped file before any
      // preference is inflated, so values are read from and written to that file and not the
      // default one.
      getPreferenceManager();
      addMasterPreference(/*preferenceEnableResourceId*/ R.xml.account_notification_preferences_enable,
                          /*preferenceResourceId*/       R.xml.account_notification_preferences);

      // The categories and check boxes looked up below are taken from this resource.
      addPreferencesFromResource(R.xml.account_notification_preferences);
      m_screen = (PreferenceScreen) findPreference(this.getString(R.string.osn_preference_screen_key_account_notifications));

      m_generalCategory      = (PreferenceCategory) findPreference(getString(R.string.osn_preference_category_key_account_notification_general));
      m_flagsCategory        = (PreferenceCategory) findPreference(getString(R.string.osn_preference_category_key_account_notification_flags));
      m_flagsClearedCategory = (PreferenceCategory) findPreference(getString(R.string.osn_preference_category_key_account_notification_flags_cleared));

      m_urgentFlagPreference               = (CheckBoxPreference) findPreference(AccountPreference.OSN_PREFERENCE_NOTIFICATION_FLAGS_URGENT.getId());
      m_conversationPostsPreference        = (CheckBoxPreference) findPreference(AccountPreference.OSN_PREFERENCE_NOTIFICATION_POSTS.getId());
      m_conversationFavoritePostsPreference= (CheckBoxPreference) findPreference(AccountPreference.OSN_PREFERENCE_NOTIFICATION_FAVORITE_POSTS.getId());
      // The urgent box is forced on and disabled here, and isPreferenceDependentOnSwitch returns
      // false for its key so the master switch is not tied to it.
      if (m_urgentFlagPreference != null)
      {
        m_urgentFlagPreference.setChecked(true); // urgent flag notifications cannot be turned off
        m_urgentFlagPreference.setEnabled(false);
      }

      PreferenceCategory[] pPreferenceGroups =
      {
          m_generalCategory,
          m_flagsCategory,
          m_flagsClearedCategory
      };

      // Searches for every enum key in each of the three categories and attaches the default
      // listener to each match, so any matched change reaches the cache; a null category is logged
      // and skipped.
      for (AccountPreference pref : AccountPreference.values())
      {
        for (int i = 0; i < pPreferenceGroups.length; i++)
        {
          PreferenceCategory category = pPreferenceGroups[i];
          if (category == null)
          {
            s_logger.warning("category is null!");
            continue;
          }
          final Preference p = category.findPreference(pref.getId());
          if (p != null)
            p.setOnPreferenceChangeListener(m_defaultListener);
        }
      }

      // A Preference keeps a single change listener, so this replaces the default listener set
      // above for the posts box; the following call brings the favorite box in line with the
      // stored posts value.
      if (m_conversationPostsPreference != null && m_conversationFavoritePostsPreference != null)
      {
        m_conversationPostsPreference.setOnPreferenceChangeListener(m_conversationListener);
        updateConversationFavoriteSetting(m_conversationPostsPreference.isChecked());
      }

      // If a category has no preferences, remove it so the category header does not appear
      for (int i = 0; i < pPreferenceGroups.length; i++)
      {
        final PreferenceCategory category = pPreferenceGroups[i];
        // Removing an empty category hides its header; this loop does not skip null categories as
        // the one above does.
        if (category.getPreferenceCount() == 0)
          m_screen.removePreference(category);
      }
    }
    else
      s_logger.log(Level.SEVERE, MISSING_REQUIRED_EXTRAS_MSG);
  }


  /**
   * When posts is checked, favorite posts is forced on and locked; when posts is unchecked,
   * favorite posts is unlocked but keeps its current checked state.
   * m_conversationFavoritePostsPreference must be non-null, and both callers ensure this.
   */
  public void updateConversationFavoriteSetting(boolean isChecked)
  {
    if (isChecked)
    {
      m_conversationFavoritePostsPreference.setChecked(true);
      m_conversationFavoritePostsPreference.setEnabled(false);
    }
    else
    {
      m_conversationFavoritePostsPreference.setEnabled(true);
    }
  }

  @Override
  public PreferenceManager getPreferenceManager()
  {
    // Sets the Shared preferences to a scoped name so we can get access to the correct the preference values throughout the application
    final PreferenceManager pm = super.getPreferenceManager();
    try
    {
      // Scopes only when both ids are known; for example, UUID "u1" and account 7 give a name
      // ending in "_u1_7", the same name getSharedPreferences opens.
      if (m_sServerUuid != null && m_sAccountId != null)
      {
        pm.setSharedPreferencesName(AccountPreference.getSharedPreferenceName(m_sServerUuid, m_lAccountId));
        pm.setSharedPreferencesMode(Context.MODE_PRIVATE);
      }
      else
      {
        s_logger.log(Level.SEVERE,
                     ACCOUNT_SHARED_PREFERENCE_ERROR_MSG);
      }
    }
    catch(final Exception e)
    {
      // Failures are only logged; the manager is still returned, without the scoped name.
      s_logger.log(Level.SEVERE,
                   ACCOUNT_SHARED_PREFERENCE_ERROR_MSG,
                   e);
    }

    return pm;
  }


  @Override
  protected boolean isPreferenceDependentOnSwitch(final Preference p)
  {
    // True for any preference with a key other than the urgent flag; false for a null preference
    // or a null key.
    return ((p != null) && (p.getKey() != null)) ? !p.getKey().equals(AccountPreference.OSN_PREFERENCE_NOTIFICATION_FLAGS_URGENT.getId()) : false;
  }


  /* (non-Javadoc)
   * @see android.app.Activity#onDestroy()
   */
  @Override
  protected void onDestroy()
  {
    CloudMessaging.log("Preferences Changed - send to server!");
    super.onDestroy();
    // Runs on every destroy, whether or not a value changed, and only after super.onDestroy() has
    // returned.
    if (CloudMessaging.isActive())
    {
      final DeviceUpdateThread t = new DeviceUpdateThread();
      t.start();
    }
  }

  @Override
  protected EvictingCache<?, ?> getCacheToRebuild()
  {
    return AccountPreferencesCache.instanceOf();
  }


  /** The preference Id for the top-level master preference */
  @Override
  public String getSwitchPreferenceKey()
  {
    return AccountPreference.OSN_PREFERENCE_NOTIFICATION_ENABLE.getId();
  }

  @Override
  public SharedPreferences getSharedPreferences()
  {
    // Opens the same file name that getPreferenceManager assigns, so code reading it sees the
    // values written on this screen.
    return AccountPreference.getSharedPreferences(m_sServerUuid, m_lAccountId);
  }


  @Override
  protected String getActionBarTitle()
  {
    return "";
  }


  /**
   * Works like AccountPreferenceChangeListener, but first updates the favorite-posts lock from the
   * new value.
   */
  public final class ConversationPreferenceChangeListener implements Preference.OnPreferenceChangeListener
  {
    private static final String PREFERENCE_CHANGED_MSG = "[Preference] {0} changed to {1}";

    @Override
    public final boolean onPreferenceChange(final Preference preference,
                                            final Object newValue)
    {
      final String sPreferenceId = preference.getKey();
      if ( ! StringUtil.isBlank(sPreferenceId))
      {
        final AccountPreference type = AccountPreference.findTypeById(sPreferenceId);
        if (type != null)
        {
          try
          {
            // The cast assumes a Boolean; a failed cast is caught below and logged, and in that
            // case the cache is not updated.
            updateConversationFavoriteSetting((boolean) newValue);
            AccountPreferencesCache.instanceOf().put(type,
                newValue);
            if (s_logger.isLoggable(Level.FINE))
              s_logger.log(Level.FINE,
                  PREFERENCE_CHANGED_MSG,
                  new Object[] { type.getId(), newValue });
          }
          catch (final Exception e)
          {
            final String sErrorMsg = MessageFormat.format("[Cache] Unable to change preference ''{0}'' to value ''{1}''", preference, newValue);
            s_logger.log(Level.SEVERE,
                         sErrorMsg,
                         e);
          }
        }
      }
      // Returns true even after a failure, so the check box still stores the new value.
      return true;
    }
  }

}
