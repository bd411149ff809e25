/*
 * Shows and edits the settings of one conversation: its name and whether membership messages are
 * hidden. onCreate reads the conversation id, name, type and notification override from the intent
 * extras, then fills the name editor and checkbox from ConversationCache and
 * MembershipMessageVisibilityCache. It records the starting values in the m_bOriginal*,
 * m_sOriginalName and m_originalNotificationOverride fields, which both onBackPressed and
 * UpdateSettingsTask compare against. Leaving the screen either shows an alert for a blank name,
 * finishes at once when nothing changed, or starts UpdateSettingsTask. That task sends each
 * changed setting to the server and then finishes the activity or shows an error.
 */
package com.oracle.ccs.mobile.android.conversation;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ConversationNotificationType;
import com.oracle.ccs.mobile.ConversationState;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.BasePreferenceActivity;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.preferences.ConversationPreference;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.cache.EvictingCache;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.contentprovider.conversation.XConversationInfoTable;
import com.oracle.ccs.mobile.android.conversation.cache.ConversationCache;
import com.oracle.ccs.mobile.android.conversation.cache.MembershipMessageVisibilityCache;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.device.XDeviceModule;
import welvatec.common.modules.device.infos.XDeviceConversationNotificationSettingInfo;
import welvatec.common.modules.notification.enums.XNotificationGroup;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

public class ConversationSettingsActivity extends BasePreferenceActivity
{
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    private static final ConversationCache s_conversationCache = ConversationCache.instanceOf();
    private static final MembershipMessageVisibilityCache s_membershipMessageCache = MembershipMessageVisibilityCache.instanceOf();

    private EditTextPreference m_conversationName = null;
    private String m_sOriginalName = null;
    private boolean m_bOriginalHideMessages;
    private boolean m_bMembersLocked;
    private long m_lConversationId;
    private CheckBoxPreference m_conversationHideMessages = null;
    private ObjectType m_conversationType = null;
    private ConversationNotificationType m_originalNotificationOverride;
    private boolean m_bOriginalPublic;
    private ProgressDialog m_progressDialog = null;
    protected String m_actionBarTitle = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.conversation_preferences);

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        m_bMembersLocked = extras.getBoolean("osn.intent.conversation.members.locked", false);
        // Bundle.getLong returns 0 when the extra is absent, so a caller that omits the id makes
        // every later cache lookup and server call use id 0.
        m_lConversationId = extras.getLong("osn.intent.conversation.id");
        // This name is only a fallback; it is replaced below whenever the conversation is found in
        // ConversationCache.
        m_sOriginalName = extras.getString("osn.intent.conversation.name");
        m_conversationType = (ObjectType) extras.getSerializable("osn.intent.conversation.type");
        m_originalNotificationOverride = (ConversationNotificationType) extras.getSerializable("osn.intent.conversation.notification.override");

        m_actionBarTitle = ConversationHelper.getStringWithType(R.string.titlebar_conversation_settings);
        initializeActionBar();
        getSupportActionBar().setTitle(m_actionBarTitle);
        setTitle(m_actionBarTitle);

        // Missing extras fall back to a plain conversation and the default notification behaviour,
        // so later code never sees null for these two fields.
        if (m_conversationType == null)
        {
            m_conversationType = ObjectType.CONVERSATION;
        }

        if (m_originalNotificationOverride == null)
        {
            m_originalNotificationOverride = ConversationNotificationType.DEFAULT;
        }

        // Both casts depend on R.xml.conversation_preferences declaring these keys with exactly
        // these preference types; otherwise a ClassCastException or NullPointerException follows.
        m_conversationName = (EditTextPreference) findPreference(ConversationPreference.OSN_PREFERENCE_CONVERSATION_NAME.getId());
        m_conversationHideMessages = (CheckBoxPreference) findPreference(ConversationPreference.OSN_PREFERENCE_CONVERSATION_HIDE_MEMBERSHIP_MESSAGES.getId());

        m_conversationName.setOnPreferenceChangeListener(new ConversationNameListener());
        m_conversationHideMessages.setOnPreferenceChangeListener(new HideMembershipSummaryChangeListener());

        // When the conversation is not cached, the name preference keeps whatever text it already
        // holds, and no cursor-placing click listener is set.
        final Conversation c = s_conversationCache.get(m_lConversationId);
        if (c != null)
        {
            m_sOriginalName = c.getName();
            m_conversationName.setText(m_sOriginalName);
            m_conversationName.setSummary(m_sOriginalName);

            // A conversation that is not open cannot be renamed, so its name preference is
            // disabled instead of made editable.
            if (!ConversationState.isOpen(c.getState()))
            {
                m_conversationName.setEnabled(false);
            }
            else
            {
                //when click on conversation name, place the cursor at end of string
                m_conversationName.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                {
                    public boolean onPreferenceClick(final Preference preference)
                    {
                        EditTextPreference editTextPreference = (EditTextPreference)preference;
                        final EditText et = editTextPreference.getEditText();
                        // Puts the caret after the last character. For example, with the text
                        // "Team" (length 4) the selection goes to index 4.
                        et.setSelection(editTextPreference.getText().length());
                        return true;
                    }
                });
            }
        }

        // The checkbox, its summary and m_bOriginalHideMessages all start from the same cached
        // value, so an untouched checkbox compares equal in onBackPressed.
        m_bOriginalHideMessages = s_membershipMessageCache.isHiddenFor(XObjectID.valueOf(m_lConversationId));
        m_conversationHideMessages.setChecked(m_bOriginalHideMessages);
        final int id = m_bOriginalHideMessages ? R.string.conversation_settings_hide_membership_summary_true : R.string.conversation_settings_hide_membership_summary_false;
        m_conversationHideMessages.setSummary(id);
    }

    @Override
    protected String getActionBarTitle()
    {
        return m_actionBarTitle;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int itemId = item.getItemId();
        switch (itemId)
        {
            case android.R.id.home:
                // The toolbar Up button goes through onBackPressed, so it takes the same
                // validate-and-save path as the hardware back key.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        final String sConversationNameNew = m_conversationName.getText();
        final boolean bHideSystemMessages = m_conversationHideMessages.isChecked();
        // This screen has no notification control, so the override stays as it was opened.
        final ConversationNotificationType notificationOverride = m_originalNotificationOverride;

        // A blank name blocks leaving. Only the dialog is shown, and the activity stays open so
        // the user can correct it.
        if (StringUtil.isBlank(sConversationNameNew))
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.conversation_settings_name_blank_title)
                    .setMessage(R.string.conversation_settings_name_blank_msg)
                    .setPositiveButton(R.string.button_ok, null)
                    .show();
        }
        else if ((bHideSystemMessages == m_bOriginalHideMessages) &&
                 m_sOriginalName.equals(sConversationNameNew) &&
                 (m_originalNotificationOverride == notificationOverride))
        {
            finish();
        }
        else
        {
            // The progress dialog is indeterminate and cannot be cancelled. It stays up until
            // onPostExecute dismisses it.
            m_progressDialog = ProgressDialog.show(this, null, getString(R.string.conversation_settings_update_progress), true, false);
            new UpdateSettingsTask(sConversationNameNew, bHideSystemMessages, notificationOverride).execute();
        }
    }

    @Override
    protected EvictingCache<?, ?> getCacheToRebuild()
    {
        return null;
    }

    /**
     * Runs the server updates off the UI thread for the values captured in onBackPressed, compared
     * against the outer activity's original-value fields.
     */
    private final class UpdateSettingsTask extends PooledAsyncTask<Void, Void, ResultType>
    {
        private final String m_sNewConversationName;
        private final boolean m_bHideSystem;
        private final ConversationNotificationType m_notificationOverride;

        private UpdateSettingsTask(final String newName, final boolean hideSystem, final ConversationNotificationType notificationOverride)
        {
            m_sNewConversationName = newName;
            m_bHideSystem = hideSystem;
            m_notificationOverride = notificationOverride;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. The new hide choice is written to the
            // local cache at once, before and regardless of the server result.
            s_membershipMessageCache.put(XObjectID.valueOf(m_lConversationId), m_bHideSystem);
        }

        @Override
        protected ResultType doInBackground(final Void... params)
        {
            boolean result = true;
            // The rename is sent only when the name differs and is not blank.
            if (!m_sNewConversationName.equals(m_sOriginalName) && !StringUtil.isBlank(m_sNewConversationName))
            {
                result = updateConversationName();
            }

            // Each step runs only while all earlier steps succeeded. For example, if the rename
            // fails, result becomes false, the visibility and notification steps are skipped, and
            // FAIL is returned.
            if (result && (m_bHideSystem != m_bOriginalHideMessages))
            {
                result = updateSystemMessageVisibility();
            }

            if (result && m_originalNotificationOverride != m_notificationOverride)
            {
                result = updateNotificationOverride();
            }

            return result ? ResultType.SUCCESS : ResultType.FAIL;
        }

        @Override
        protected void onPostExecute(final ResultType resultType)
        {
            // On failure the activity stays open after the alert, so pressing back again retries
            // the whole comparison and update.
            m_progressDialog.dismiss();
            if (ResultType.SUCCESS == resultType)
            {
                finish();
            }
            else
            {
                new AlertDialog.Builder(ConversationSettingsActivity.this)
                        .setTitle(R.string.conversation_settings_update_error_title)
                        .setMessage(R.string.conversation_settings_update_error_msg)
                        .setPositiveButton(R.string.button_ok, null)
                        .show();
            }
        }

        /**
         * Returns false with nothing changed locally when the server call throws. On success it
         * writes the new name to the conversation's content provider row and to the cached
         * Conversation, so screens reading either source show the new name.
         */
        private boolean updateConversationName()
        {
            try
            {
                XAPI api = Welvatec.getAPI();
                api.call(XConversationModule.Server.class).setConversationName(XObjectID.valueOf(m_lConversationId), m_sNewConversationName);
            }
            catch (final Exception e)
            {
                s_logger.log(Level.SEVERE, e.getMessage(), e);
                return false;
            }

            final ContentValues values = new ContentValues();
            values.put(XConversationInfoTable.Columns.CONVERSATION_NAME.getColumnName(), m_sNewConversationName);

            ContentResolver cr = GlobalContext.getContext().getContentResolver();
            ConversationProvider.INSTANCE.update(cr, values, m_lConversationId);

            final Conversation conversation = s_conversationCache.get(m_lConversationId);
            if (conversation != null)
            {
                conversation.setName(m_sNewConversationName);
            }

            return true;
        }

        private boolean updateSystemMessageVisibility()
        {
            try
            {
                XAPI api = Welvatec.getAPI();
                // The server call takes a "show" flag, so the stored hide choice is inverted. For
                // example, hide=true sends show=false.
                api.call(XConversationModule.Server.class).showMembershipMessages(XObjectID.valueOf(m_lConversationId), !m_bHideSystem);
                return true;
            }
            catch (final Exception e)
            {
                s_logger.log(Level.SEVERE, e.getMessage(), e);
            }

            return false;
        }

        /**
         * Sends one setting for the CONVERSATION_POST notification group for this device and
         * conversation. Its status is TRUE for ON, FALSE for OFF and null for DEFAULT. It returns
         * false without calling the server when no device id is available.
         */
        private boolean updateNotificationOverride()
        {
            final XDeviceConversationNotificationSettingInfo notificationSettingInfo = new XDeviceConversationNotificationSettingInfo();
            notificationSettingInfo.DeviceNotificationSetting = XNotificationGroup.CONVERSATION_POST;
            final List<XDeviceConversationNotificationSettingInfo> notificationSettingInfoList = new ArrayList<XDeviceConversationNotificationSettingInfo>(1);
            notificationSettingInfoList.add(notificationSettingInfo);

            try
            {
                final XObjectID deviceId = Welvatec.getDeviceId();
                if (deviceId == null)
                {
                    s_logger.log(Level.WARNING, "Unable to update the notification settings for this conversation because there is no device ID for this device");
                    return false;
                }

                final XObjectID conversationID = XObjectID.valueOf(m_lConversationId);
                XAPI api = Welvatec.getAPI();
                // The info object was already added to the list above, so setting its status here
                // changes what the list sends in the call.
                switch (m_notificationOverride)
                {
                case ON:
                    notificationSettingInfo.DeviceNotificationStatus = Boolean.TRUE;
                    api.call(XDeviceModule.Server.class).updateConversationDevice(conversationID, deviceId, notificationSettingInfoList);
                    break;

                case OFF:
                    notificationSettingInfo.DeviceNotificationStatus = Boolean.FALSE;
                    api.call(XDeviceModule.Server.class).updateConversationDevice(conversationID, deviceId, notificationSettingInfoList);
                    break;

                case DEFAULT:
                    notificationSettingInfo.DeviceNotificationStatus = null;
                    api.call(XDeviceModule.Server.class).updateConversationDevice(conversationID, deviceId, notificationSettingInfoList);
                    break;
                }
            }
            catch (final Exception e)
            {
                s_logger.log(Level.SEVERE, e.getMessage(), e);
                return false;
            }

            return true;
        }
    }

    private final class NotificationOverrideListener implements Preference.OnPreferenceChangeListener
    {
        @Override
        public boolean onPreferenceChange(final Preference preference, final Object newValue)
        {
            // Maps the preference's new string value to a ConversationNotificationType and shows
            // that type's title and summary on the preference.
            final ConversationNotificationType notificationType = ConversationNotificationType.findByValue(newValue.toString());
            preference.setTitle(notificationType.getPreferenceTitleId());
            preference.setSummary(notificationType.getPreferenceSummary());
            return true;
        }
    }

    private final class ConversationNameListener implements Preference.OnPreferenceChangeListener
    {
        public boolean onPreferenceChange(final Preference preference, final Object newValue)
        {

            // Returning false rejects the change, so the preference keeps its previous text, and a
            // toast explains why.
            if (StringUtil.isBlank(newValue.toString()))
            {
                Toast.makeText(ConversationSettingsActivity.this, R.string.conversation_settings_name_blank_msg, Toast.LENGTH_LONG)
                        .show();
                return false;
            }

            // Keeps the summary showing the accepted name, matching how onCreate sets it from the
            // cached name.
            preference.setSummary(newValue.toString());
            return true;
        }
    }

    private static final class HideMembershipSummaryChangeListener implements Preference.OnPreferenceChangeListener
    {
        public boolean onPreferenceChange(final Preference preference, final Object newValue)
        {
            // A CheckBoxPreference delivers its new state as a Boolean, so this cast holds for the
            // checkbox this listener is attached to.
            final boolean shouldHide = (Boolean) newValue;

            final int ResourceId = shouldHide ? R.string.conversation_settings_hide_membership_summary_true : R.string.conversation_settings_hide_membership_summary_false;

            preference.setSummary(ResourceId);

            return true;
        }
    }
}
