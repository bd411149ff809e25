/*
 * Builds DocumentsActivity with or without a filter-id extra, drives filter changes as the spinner
 * would, and inspects the fragment stored under the list tag. open starts the screen and idles the
 * main looper so pending fragment work finishes. select maps a filter id to its spinner position.
 * list fetches the current list fragment. assertBrowse checks the browse fragment's
 * selected-filter argument.
 */
package com.oracle.ccs.documents.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.oracle.ccs.documents.android.application.PreferenceKeys;
import com.oracle.ccs.documents.android.folder.FavoritesFragment;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.trash.TrashFragment;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Files home shows one list per filter; the first filter may come with the intent. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = TestContentApplication.Bare.class)
public class DocumentsActivityTest {

    /** As after a sign-in: the global context is set and an account was used last. */
    @Before
    public void setUp() {
        // Must be set before any activity is built, because the screen reads the global context.
        GlobalContext.setContext(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the account is stored before any test opens the screen.
        PreferenceKeys.getSessionPreferences(RuntimeEnvironment.getApplication()).edit()
                      .putString(ServerAccountManager.KEY_PREF_LAST_ACCESSED_ACCOUNT, "account").commit();
    }

    @Test
    public void theIntentChoosesTheFirstList() {
        // Without the extra the browse list starts on the "all" filter. With the trash id the
        // trash list is shown instead.
        assertBrowse(list(open(null)), R.id.documents_filter_all);
        assertTrue(list(open(R.id.documents_filter_trash)) instanceof TrashFragment);
    }

    @Test
    public void aNewFilterSwapsTheListUnlessPersonalBrowseTakesItInPlace() {
        // Favorites replaces the browse list, owned-by-me brings a browse list back, and
        // shared-with-me must then reuse that same instance.
        DocumentsActivity activity = open(null);

        select(activity, R.id.documents_filter_favorites);
        assertTrue(list(activity) instanceof FavoritesFragment);

        select(activity, R.id.documents_filter_owned_by_me);
        Fragment browse = list(activity);
        assertBrowse(browse, R.id.documents_filter_owned_by_me);

        select(activity, R.id.documents_filter_shared_with_me);
        // The same object shows that the browse fragment took the new filter in place instead of
        // being swapped.
        assertSame(browse, list(activity));
    }

    private static DocumentsActivity open(Integer filterId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentsActivity.class);
        if (filterId != null) {
            // The value is a filter's resource id under the key the activity reads.
            intent.putExtra("osn.intent.list.filter.id", filterId);
        }
        DocumentsActivity activity = Robolectric.buildActivity(DocumentsActivity.class, intent).setup().get();
        // Idling runs the work the activity posted while starting, such as committing the list
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** As the filter spinner does. */
    private static void select(DocumentsActivity activity, int filterId) {
        int position = 0;
        // Searches linearly. An id missing from m_filters runs past the end and throws
        // IndexOutOfBoundsException.
        while (activity.m_filters.get(position).getId() != filterId) {
            position++;
        }
        // The spinner would pass its view and the row, which the activity does not need here. The
        // position and the filter id carry the choice.
        activity.onItemSelected(null, null, position, filterId);
        // Idling lets the fragment swap or update complete before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment list(DocumentsActivity activity) {
        // Returns null when no fragment carries the list tag.
        return activity.getSupportFragmentManager().findFragmentByTag(DocsBaseListActivity.LIST_FRAGMENT_TAG);
    }

    private static void assertBrowse(Fragment fragment, int filterId) {
        assertTrue(fragment instanceof BrowsePersonalFragment);
        // The browse fragment keeps its filter in its arguments under this key.
        assertEquals(filterId, fragment.getArguments().getInt("athena.browse.selectedFilter"));
    }
}
