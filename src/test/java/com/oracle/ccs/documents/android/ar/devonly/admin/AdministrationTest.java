/*
 * Turns on the advanced setting for repository object lists, signs in, opens the administration
 * screen from the navigation drawer and checks that each filter lists the expected names. Each
 * select switches the list by filter id. The assert after it waits for that filter's rows before
 * the next switch, so the order select then assert matters.
 */
package com.oracle.ccs.documents.android.ar.devonly.admin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.navigation.NavigationView;
import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.ar.AssetsHost;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The administration lists behind the advanced setting. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdministrationTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void listsRepositoriesChannelsPoliciesAndTypes() throws Exception {
        // The setting is written before sign-in so that the drawer of the first screen is built
        // with the administration item visible; navigate asserts that visibility and would fail
        // otherwise.
        AssetsHost.turnOn(ApplicationPreference.ADVANCED_PREFERENCE_ASSET_REPOSITORY_OBJECTS_LIST_ACTIVITY);
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        // the search of all assets has a setting of its own, still off
        assertFalse(((NavigationView) m_session.screen.findViewById(R.id.slideout_menu)).getMenu().findItem(R.id.nav_ar_search_all_assets).isVisible());
        Activity admin = AssetsHost.navigate(m_session.screen, R.id.nav_ar_asset_administration);
        assertTrue(admin instanceof ARAdministrationActivity);
        AssetsHost.assertListShows(admin, "Marketing", "Product documentation");
        // select walks the activity's filters until one has this id, so the constant must be among
        // the filters the screen was built with.
        AssetsHost.select((ARAdministrationActivity) admin, ARPublishingChannelsListFragment.FILTER_PUBLISHING_CHANNELS);
        AssetsHost.assertListShows(admin, "Website", "Intranet");
        AssetsHost.select((ARAdministrationActivity) admin, ARLocalizationListFragment.FILTER_LOCALIZATION_POLICIES);
        AssetsHost.assertListShows(admin, "Default localization");
        AssetsHost.select((ARAdministrationActivity) admin, ARContentTypesListFragment.FILTER_CONTENT_TYPES);
        AssetsHost.assertListShows(admin, "Article", "Photo");
    }
}
