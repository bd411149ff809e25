package com.oracle.ccs.documents.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.view.Menu;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's resources as the code uses them: format arguments of strings and plurals, the menu
 * items the screens look up, and the preference keys and list values the settings read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ResourcesTest {

    private Context context;
    private Resources res;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.Theme_Oracle);
        res = context.getResources();
    }

    @Test
    public void stringsTakeTheArgumentsTheCodePasses() {
        // ItemActions / UnlockFileTask: getString(id, fileName, lockOwner)
        final String unlock = context.getString(R.string.confirm_unlock, "plan.docx", "Ann");
        assertTrue(unlock, unlock.contains("plan.docx") && unlock.contains("Ann"));
        // DateUtil: String.format(getString(id), long minutes)
        assertEquals("5 min ago", String.format(res.getString(R.string.friendly_date_x_minutes_ago_short), 5L));
        // ConversationCursorAdapter: getString(id, "%s", author), then format(result, time, author)
        final String filter = context.getString(R.string.conversation_updated_by_timeago, "%s", "Ann");
        assertEquals("Updated today by Ann", String.format(filter, "today", "Ann"));
        // UploadDataActivity: getQuantityString(id, count, count, size)
        assertEquals("Upload 3 files (2 MB)?", res.getQuantityString(R.plurals.upload_confirmation_multiple, 3, 3, "2 MB"));
        // WebUrlActivity reads its deep-link scheme from here
        assertEquals("orcldocs", context.getString(R.string.custom_scheme));
    }

    @Test
    public void menusHoldTheItemsTheScreensLookUp() {
        final Menu members = inflate(R.menu.docs_members_menu);
        // MembersFragment.onCreateOptionsMenu calls findItem(..).setVisible(..) on these
        assertNotNull(members.findItem(R.id.action_members_leave));
        assertNotNull(members.findItem(R.id.action_members_unshare));
        // PreviewFragmentVideo checks item 0 for "on" and item 1 for "off"
        final Menu captions = inflate(R.menu.exo_captions_menu);
        assertEquals(R.id.captions_id_on, captions.getItem(0).getItemId());
        assertEquals(2, captions.size());
    }

    @Test
    public void preferenceScreensHoldTheKeysAndValuesTheCodeReads() {
        final PreferenceScreen login = new PreferenceManager(context).inflateFromResource(context, R.xml.login_preferences, null);
        assertNotNull(login.findPreference("simulate_expired_token_pref"));

        final PreferenceScreen sync = new PreferenceManager(context).inflateFromResource(context, R.xml.docs_sync_preferences, null);
        final ListPreference freq = sync.findPreference("key_pref_sync_freq");
        assertNotNull(freq);
        assertNotNull(sync.findPreference("key_pref_sync_auto"));
        // SyncSettingsFragment maps a frequency to its title by index and falls back to "86400"
        final List<String> values = Arrays.asList(res.getStringArray(R.array.sync_freq_values));
        assertEquals(values.size(), res.getStringArray(R.array.sync_freq_titles).length);
        assertTrue(values.contains("86400"));
        assertEquals(values, Arrays.asList(freq.getEntryValues()).stream().map(CharSequence::toString).collect(Collectors.toList()));
    }

    @Test
    public void sortFieldsPairWithTheirLabels() {
        // SortHandlerDocs pairs the arrays by index (Validate.isTrue on the lengths) and parses each
        // field with OrderByParam.valueOf ("field:asc|desc")
        final String[] fields = res.getStringArray(R.array.sort_fields);
        assertEquals(fields.length, res.getStringArray(R.array.sort_labels).length);
        assertEquals(fields.length, res.getStringArray(R.array.trash_sort_labels).length);
        for (String field : fields) {
            assertTrue(field, field.matches("\\w+:(asc|desc)"));
        }
    }

    private Menu inflate(final int menuRes) {
        final MenuBuilder menu = new MenuBuilder(context);
        new SupportMenuInflater(context).inflate(menuRes, menu);
        return menu;
    }
}
