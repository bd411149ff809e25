/*
 * Lists every per-account notification setting. Each constant carries a preference key loaded from
 * a string resource, a default value, the XNotificationGroup it controls and the WelvatecFeature
 * it needs. A static map resolves a key back to its constant, and the change listeners use it to
 * find the setting that fired. The static helpers build one private SharedPreferences file per
 * server UUID and account id. The keys are read through GlobalContext.getContext() when the enum
 * is first loaded, so that context must exist before any constant is touched.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.WelvatecFeature;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import welvatec.common.modules.notification.enums.XNotificationGroup;

public enum AccountPreference implements IPreference
{

  /**
   * The master switch; it has no notification group and no required feature.
   */
  OSN_PREFERENCE_NOTIFICATION_ENABLE                    (R.string.osn_preference_key_account_notification_enable,
                                                         Boolean.TRUE,
                                                         /*welvatecEvent*/ null,
                                                         /*requiredFeature*/ null),

  /**
   * Defaults to FALSE, unlike every other notification setting, which defaults to TRUE.
   */
  OSN_PREFERENCE_NOTIFICATION_POSTS                     (R.string.osn_preference_key_account_notification_posts,
                                                         Boolean.FALSE,
                                                         XNotificationGroup.CONVERSATION_POST,
                                                         WelvatecFeature.GCM),

  OSN_PREFERENCE_NOTIFICATION_FAVORITE_POSTS            (R.string.osn_preference_key_account_notification_favorite_posts,
                                                         Boolean.TRUE,
                                                         XNotificationGroup.FAVORITE_CONVERSATION_POST,
                                                         WelvatecFeature.GCM),

  OSN_PREFERENCE_NOTIFICATION_CONVERSATION_MEMBERSHIP   (R.string.osn_preference_key_account_notification_conversation_membership,
                                                         Boolean.TRUE,
                                                         XNotificationGroup.CONVERSATION_MEMBERSHIP_CHANGED,
                                                         WelvatecFeature.GCM),

  OSN_PREFERENCE_NOTIFICATION_FLAGS_FYI                 (R.string.osn_preference_key_account_notification_flags_fyi,
                                                         Boolean.TRUE,
                                                         XNotificationGroup.FOLLOWUP_OPENED_FYI,
                                                         WelvatecFeature.GCM),

  OSN_PREFERENCE_NOTIFICATION_FLAGS_REPLY               (R.string.osn_preference_key_account_notification_flags_reply,
                                                         Boolean.TRUE,
                                                         XNotificationGroup.FOLLOWUP_OPENED_PR,
                                                         WelvatecFeature.GCM),

  /**
   * AccountNotificationPreferenceActivity keeps this one checked, disables it and keeps it off the
   * master switch.
   */
  OSN_PREFERENCE_NOTIFICATION_FLAGS_URGENT              (R.string.osn_preference_key_account_notification_flags_urgent,
                                                         Boolean.TRUE,
                                                         XNotificationGroup.FOLLOWUP_OPENED_PRU,
                                                         WelvatecFeature.GCM),

  OSN_PREFERENCE_NOTIFICATION_FLAGS_CLEAR_FYI           (R.string.osn_preference_key_account_notification_flags_fyi_clear,
                                                         Boolean.TRUE,
                                                         XNotificationGroup.FOLLOWUP_CLOSED_ASSIGNER_FYI,
                                                         WelvatecFeature.GCM),

  OSN_PREFERENCE_NOTIFICATION_FLAGS_CLEAR_REPLY         (R.string.osn_preference_key_account_notification_flags_reply_clear,
                                                         Boolean.TRUE,
                                                         XNotificationGroup.FOLLOWUP_CLOSED_ASSIGNER_PR,
                                                         WelvatecFeature.GCM),

  OSN_PREFERENCE_NOTIFICATION_FLAGS_CLEAR_URGENT        (R.string.osn_preference_key_account_notification_flags_urgent_clear,
                                                         Boolean.TRUE,
                                                         XNotificationGroup.FOLLOWUP_CLOSED_ASSIGNER_PRU,
                                                         WelvatecFeature.GCM),

  ;

  /**
   * Filled after every constant has been built; if two resources gave the same key string, the
   * constant put later would replace the earlier one.
   */
  private final static Map<String,AccountPreference>  s_typeLookup = new HashMap<>();
  static
  {
    for(final AccountPreference type : EnumSet.allOf(AccountPreference.class))
    {
      s_typeLookup.put(type.getId(),
                       type);
    }
  }

  /** The unique Id of the preference; useful when we need to determine who fired an event. */
  private String                m_sPreferenceKey                      = null;

  /**
   * A Boolean for every constant declared here.
   */
  private Object                m_defaultValue                        = null;

  /**
   * Null only for the master switch.
   */
  private XNotificationGroup    m_welvatecPreference                    = null;

  private final WelvatecFeature m_requiredFeature;


  AccountPreference(final int               preferenceKeyResourceId,
                    final Object            defaultValue,
                    final XNotificationGroup welvatecEvent,
                    final WelvatecFeature requiredFeature)
  {
    // Resolved once, while the enum class is initialized, so the key follows the resource string
    // at that moment.
    m_sPreferenceKey = GlobalContext.getContext().getString(preferenceKeyResourceId);
    m_defaultValue = defaultValue;
    m_welvatecPreference = welvatecEvent;
    m_requiredFeature = requiredFeature;
  }

  /**
   * Returns the the corresponding preference by matching on the Id.
   *
   * @param preferenceId
   *          The Id of the preference to lookup
   * @return The corresponding preference by Id; null if not found
   */
  public static AccountPreference findTypeById(final String preferenceId)
  {
    return s_typeLookup.get(preferenceId);
  }

  @Override
  public String getId()
  {
    return m_sPreferenceKey;
  }

  @Override
  public Object getDefaultValue()
  {
    return m_defaultValue;

  }

  public XNotificationGroup getWelvatecPreference()
  {
    return m_welvatecPreference;
  }


  /**
   * Returns the key, so the log messages and the MessageFormat error text show the key rather than
   * the constant name.
   */
  @Override
  public String toString()
  {
    return m_sPreferenceKey;
  }


  /**
   * Joins a fixed prefix, the UUID, an underscore and the id; UUID "u1" with id 7 gives the prefix
   * followed by "u1_7". A null UUID becomes the text "null".
   */
  public static String getSharedPreferenceName(final String sServerUuid,
                                               final long   lAccountId)
  {
    return "com.oracle.ccs.mobile.android_preferences_" + sServerUuid + "_" + lAccountId;
  }

  public static SharedPreferences getSharedPreferences(final String sServerUniqueId,
                                                       final long   lAccountId)
  {
    // MODE_PRIVATE and the same name as the activity, so this reads the file the settings screen
    // writes.
    return GlobalContext.getContext().getSharedPreferences(getSharedPreferenceName(sServerUniqueId, lAccountId), Context.MODE_PRIVATE);
  }

  @Override
  public WelvatecFeature getRequiredFeature()
  {
    return m_requiredFeature;
  }
}
