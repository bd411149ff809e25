/*
 * Builds the about screen by loading four preference XML resources in turn (about, help, general,
 * legal), filling in version text and removing entries according to build flags, what's-new
 * availability and coach mark state. Clicks on the rate, privacy and reset-coach-marks entries all
 * reach onPreferenceClick, which dispatches on the preference key. Each findPreference call must
 * come after the resource that defines its key has been loaded, because a key not yet added
 * returns null and the following setter would throw.
 */
package com.oracle.ccs.documents.android.application;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.BasePreferenceFragment;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.coachmark.CoachMarkManager;
import com.oracle.ccs.documents.android.help.WhatsNewActivity;
import com.oracle.ccs.mobile.android.application.build.Version;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

public final class AboutFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * These keys must match the keys in the preference XML, since onPreferenceClick switches on
     * the key string to pick an action.
     */
    private static final String KEY_PREF_PRIVACY = "pref_key_privacy";
    public static final String KEY_PREF_RESET_COACH_MARKS = "pref_key_coachmark_reset";
    public static final String KEY_PREF_RESET_DISPLAY_WHATS_NEW = "pref_key_reset_whats_new";
    private static final String KEY_PREF_RATE = "pref_key_rate";
    private Preference resetCoachMarkPref;
    private ContentApplication app;
    private Preference displayWhatsNewPref;

    public static final String MEMBERS_MENTION_SHOW_WARNING_MESSAGE = "members_mention_show_warning_message";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached because onPreferenceClick later needs the package name and the privacy policy
        // action.
        app = ContentApplication.appCtx();
        addPreferencesFromResource(R.xml.docs_about_preferences);

        String buildId = Version.getBuildString();
        Preference appVersionPref = findPreference("pref_key_build_number");
        appVersionPref.setSummary(buildId);

        // App name and version
        Preference versionPref = findPreference("pref_key_version");
        versionPref.setTitle(app.getApplicationName());
        versionPref.setSummary(app.getVersionName());

        // Rate the app click listener
        findPreference(KEY_PREF_RATE).setOnPreferenceClickListener(this);

        // Help pref hierarchy
        addPreferencesFromResource(R.xml.docs_help_preferences);

        // With advanced settings hidden, the advanced entry is always removed; the login settings
        // entry and the whole advanced category are removed only when external browser settings
        // are also hidden, so the category can survive holding just the login entry.
        if (!CloudDocumentsApplication.SHOW_ADVANCED_SETTINGS) {

            // remove preferences from the about settings if the advanced settings flag is not set
            Preference advancedPref;
            Preference advancedCategoryPref = findPreference("category_key_advanced");
            // instanceof is also false for null, so a layout without this category skips all of
            // the pruning.
            if (advancedCategoryPref instanceof PreferenceCategory) {

                PreferenceCategory advancedCategory = (PreferenceCategory) advancedCategoryPref;
                Preference externalAuthenticationPref = findPreference("pref_key_login_settings");
                advancedPref = findPreference("pref_key_advanced");

                if (advancedPref != null) {
                    advancedCategory.removePreference(advancedPref);
                }

                if (!CloudDocumentsApplication.SHOW_EXTERNAL_BROWSER_SETTINGS) {
                    if (externalAuthenticationPref != null) {
                        advancedCategory.removePreference(externalAuthenticationPref);
                    }

                    // Remove the advanced category from the about preferences
                    PreferenceGroup parent = advancedCategory.getParent();
                    if (parent != null)
                        parent.removePreference(advancedCategory);
                }
            }
        }

        // Looked up only after the help resource has been added, since the what's-new entry lives
        // in that hierarchy.
        Preference whatsNewPref = findPreference("pref_key_whats_new");
        //remove Whats New Pref if there are no whats new items
        if (!WhatsNewActivity.areThereWhatsNewItems(getActivity())) {
            // The cast assumes the help key names a PreferenceCategory; removePreference then
            // detaches the what's-new entry from it.
            PreferenceCategory help = (PreferenceCategory) findPreference("category_key_help");
            help.removePreference(whatsNewPref);
        }

        //send feedback
        Preference sendFeedbackPref = findPreference("pref_key_send_feedback");
        if (!FeatureFlag.SEND_FEEBACK.Enabled) {
            PreferenceCategory help = (PreferenceCategory) findPreference("category_key_help");
            help.removePreference(sendFeedbackPref);
        }

        // Coach Mark
        resetCoachMarkPref = findPreference(KEY_PREF_RESET_COACH_MARKS);
        // When every coach mark has already been shown, the entry is disabled and no click
        // listener is attached, so a reset can only start while some mark is still pending.
        if (CoachMarkManager.areAllCoachMarksDisplayed(getActivity())) {
            resetCoachMarkPref.setEnabled(false);
            resetCoachMarkPref.setShouldDisableView(true);
        } else {
            resetCoachMarkPref.setEnabled(true);
            resetCoachMarkPref.setOnPreferenceClickListener(this);
        }

        // General about prefs
        addPreferencesFromResource(R.xml.about_general_preferences);

        // Legal pref hierarchy
        addPreferencesFromResource(R.xml.docs_legal_preferences);

        // Privacy prefs
        Preference privacyPref = findPreference(KEY_PREF_PRIVACY);
        // The privacy entry is registered last because its key only becomes findable once the
        // legal hierarchy has been added.
        privacyPref.setOnPreferenceClickListener(this);
    }

    /**
     * Returns true for a handled click and false otherwise, letting the framework apply its
     * default handling to every other key.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Keyless preferences are rejected first because a switch on a null string throws a
        // NullPointerException.
        if (!preference.hasKey()) {
            return false;
        }

        switch (preference.getKey()) {
        case KEY_PREF_RATE:
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market scheme targets an installed store app; if no activity can handle it, the
            // same intent is retried with the https store page.
            intent.setData(Uri.parse("market://details?id=" + app.getPackageName()));
            try {
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No store app, fall back to the web store page
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // nothing can open the store page
                }
            }
            // Reported as handled even when neither launch found an activity, so no further click
            // processing happens.
            return true;
        case KEY_PREF_PRIVACY:
            app.openPrivacyPolicy(getActivity());
            return true;
        case KEY_PREF_RESET_COACH_MARKS:
            resetCoachMarks();
            return true;
        default:
        }

        return false;
    }

    /**
     * Only the positive button clears the coach mark state; cancel dismisses the dialog and leaves
     * everything unchanged.
     */
    private void resetCoachMarks() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.coach_marks_settings_title)
                .setMessage(R.string.coach_marks_settings_confirm)
                .setPositiveButton(R.string.coach_marks_settings_reset, (dialog, which) -> {
                    CoachMarkManager.resetAllPreferences(getActivity());
                    // Disabling the entry after the reset keeps it from being clicked again,
                    // matching the disabled state onCreate sets when all marks are already
                    // displayed.
                    resetCoachMarkPref.setEnabled(false);
                    resetCoachMarkPref.setShouldDisableView(true);
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }
}
