package com.oracle.ccs.documents.android.dam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.ar.AssetsHost;
import com.oracle.ccs.documents.android.item.ItemViewHolderGrid;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;

import standin.StandInServers;

/** The digital assets of the collections: browse, filter by collection, add to and remove from a collection, see the pictures in the grid. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DigitalAssetsTest {

    /**
     * Started inside the test and stopped in stop(); it stays null if the test fails first, hence
     * the null check there.
     */
    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    /** Signs in to a server with the legacy digital assets and opens them from the drawer. */
    static Activity open(StandInServers servers) throws Exception {
        // Starts from the sign-in form each time, so every caller gets a fresh dashboard before
        // navigating to the assets entry of the drawer.
        Activity login = AppHost.startAtSignInForm();
        Activity dashboard = AppHost.signIn(login, servers.url(), "casey", "casey-pass-1");
        return AssetsHost.navigate(dashboard, R.id.nav_dam_assets);
    }

    /** Opens the row menu of the list row that shows the text. */
    static Menu openRowMenu(Activity activity, String row) throws Exception {
        // The list loads asynchronously after open or filter, so the row must exist before its
        // button is clicked.
        AppHost.waitFor(() -> AssetsHost.row(activity, row) != null);
        // Remembers the current latest popup so that the wait below can tell when the click has
        // shown a new one; a null check would pass at once if an earlier step had left a popup.
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        AssetsHost.row(activity, row).findViewById(R.id.osn_row_action_more).performClick();
        AppHost.waitFor(() -> ShadowPopupMenu.getLatestPopupMenu() != before);
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /** Picks an item of the row menu of the list row that shows the text. */
    static void rowMenu(Activity activity, String row, int itemId) throws Exception {
        // findItem returns null when the menu lacks the id, so a missing item fails here with a
        // NullPointerException rather than at the visibility assertion.
        MenuItem item = openRowMenu(activity, row).findItem(itemId);
        assertTrue(item.isVisible());
        // Calls the popup's listener directly through the shadow instead of clicking, passing the
        // item taken from that same latest popup.
        Shadows.shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    /** Chooses the collection filter of that name. */
    static void filter(Activity activity, String collection) throws Exception {
        DigitalAssetsActivity dam = (DigitalAssetsActivity) activity;
        // Waits until filters beyond the first have loaded, since the collections arrive from the
        // server.
        AppHost.waitFor(() -> dam.m_filters.size() > 1);
        // Selects every filter whose title matches, with no early exit; if no title matches,
        // nothing is selected and the caller's later waits are what fail.
        for (int i = 0; i < dam.m_filters.size(); i++) {
            if (dam.m_filters.get(i).getTitle().equals(collection)) {
                AssetsHost.select(dam, dam.m_filters.get(i).getId());
            }
        }
    }

    @Test
    public void browsesFiltersAndMovesFilesBetweenCollections() throws Exception {
        m_servers = StandInServers.start(0);
        m_servers.content().setServerVersion("127.0");
        // The 64 by 48 picture is checked later against its grid tile's width.
        String sunset = m_servers.content().addFile("casey", null, "sunset.png", AppHost.picture("png", 64, 48));
        String notes = m_servers.content().addFile("casey", null, "plan.pdf", "%PDF-1.4".getBytes());
        String launch = m_servers.content().addCollection("casey", "Launch", true);
        // Archive is created without approval, so its rows must not offer submit for approval.
        String archive = m_servers.content().addCollection("casey", "Archive", false);
        m_servers.content().addToCollection(launch, sunset);
        m_servers.content().addToCollection(launch, notes);
        // Five files go into Launch; the list assertions name four, and forest.png is only looked
        // for in the grid.
        m_servers.content().addToCollection(launch, m_servers.content().addFile("casey", null, "todo.txt", "call".getBytes()));
        m_servers.content().addToCollection(launch, m_servers.content().addFile("casey", null, "sales.csv", "a,b".getBytes()));
        m_servers.content().addToCollection(launch, m_servers.content().addFile("casey", null, "forest.png", AppHost.picture("png", 40, 30)));

        Activity dam = open(m_servers);
        assertTrue(dam instanceof DigitalAssetsActivity);
        AssetsHost.assertListShows(dam, "sunset.png", "plan.pdf");
        filter(dam, "Archive");
        // Archive is empty at this point, so the wait ends once the Launch rows leave the list.
        AppHost.waitFor(() -> AssetsHost.row(dam, "sunset.png") == null);
        assertNull(AssetsHost.row(dam, "sunset.png"));

        filter(dam, "Launch");
        AssetsHost.assertListShows(dam, "sunset.png", "plan.pdf", "todo.txt", "sales.csv");
        rowMenu(dam, "sunset.png", R.id.dam_actionbar_id_add_to_collection);
        // The picker fragment, its view and its Archive row each appear asynchronously, so all
        // three are checked in one wait before use.
        AppHost.waitFor(() -> picker(dam) != null && picker(dam).getView() != null && AssetsHost.find(picker(dam).getView(), "Archive") != null);
        View archiveRow = AssetsHost.find(picker(dam).getView(), "Archive");
        // find returns the text view; climbing to the direct child of the RecyclerView reaches the
        // list item whose click picks the collection.
        while (!(archiveRow.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            archiveRow = (View) archiveRow.getParent();
        }
        archiveRow.performClick();
        // Waits on the server until the file is in Archive, then checks that it is the only file
        // there.
        AppHost.waitFor(() -> m_servers.content().collectionFiles(archive).contains(sunset));
        assertEquals(Collections.singletonList(sunset), m_servers.content().collectionFiles(archive));

        filter(dam, "Archive");
        AssetsHost.assertListShows(dam, "sunset.png");
        // a collection without approval offers no review
        assertFalse(openRowMenu(dam, "sunset.png").findItem(R.id.dam_actionbar_id_submit_for_approval).isVisible());
        // Removal asks for confirmation; the wait then needs both the server and the list to have
        // dropped the file.
        rowMenu(dam, "sunset.png", R.id.dam_actionbar_id_remove_from_collection);
        AssetsHost.confirm();
        AppHost.waitFor(() -> m_servers.content().collectionFiles(archive).isEmpty() && AssetsHost.row(dam, "sunset.png") == null);
        assertTrue(m_servers.content().collectionFiles(archive).isEmpty());
        assertNull(AssetsHost.row(dam, "sunset.png"));

        // the grid, chosen in the filter options, shows each picture in its tile
        filter(dam, "Launch");
        // Opens the filter options, a drawer sliding from the end edge that holds the grid view
        // choice.
        AppHost.clickMenu(dam, R.id.actionbar_menu_id_filter);
        // The filter frame's parent is the DrawerLayout that holds it.
        DrawerLayout filters = (DrawerLayout) dam.findViewById(R.id.filter_frame).getParent();
        // The result of waitFor is asserted, so a drawer that never opens fails here instead of at
        // the click.
        assertTrue(AppHost.waitFor(() -> {
            filters.computeScroll(); // the drawer's slide, which Robolectric does not draw
            return filters.isDrawerOpen(GravityCompat.END) && AppHost.shown(dam, R.id.dam_grid_view);
        }));
        // Picks the grid view; Done then applies the choice.
        dam.findViewById(R.id.dam_grid_view).performClick();
        dam.findViewById(R.id.osn_button_done).performClick();
        // Both tiles must hold their pictures before their sizes are read.
        assertTrue(AppHost.waitFor(() -> tile(dam, "sunset.png") != null && tile(dam, "forest.png") != null));
        // Each bitmap keeps its seeded size: 64 wide for sunset.png, 30 high for forest.png.
        assertEquals(64, tile(dam, "sunset.png").getWidth());
        assertEquals(30, tile(dam, "forest.png").getHeight());
    }

    /** The picture the grid tile of that name shows, or null while it shows none (or the file type's tile). */
    private static Bitmap tile(Activity activity, String name) {
        View row = AssetsHost.row(activity, name);
        // A row not yet bound as a grid holder still uses the list layout, so it counts as no
        // tile.
        return row != null && AssetsHost.list(activity).getChildViewHolder(row) instanceof ItemViewHolderGrid
                ? AssetsHost.thumbnail(activity, name) : null;
    }

    private static DialogFragment picker(Activity activity) {
        // Looks the dialog up by its tag; null until the add-to-collection action has shown it.
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(CollectionPickerDialog.getDialogTag());
    }
}
