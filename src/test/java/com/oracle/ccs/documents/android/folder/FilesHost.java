package com.oracle.ccs.documents.android.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.oracle.ccs.documents.android.AbstractRecyclerViewDataManagerFragment;
import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.DocsBaseListActivity;
import com.oracle.ccs.documents.android.DocumentsActivity;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import oracle.webcenter.sync.data.Item;

/** Drives the documents screens as a user does: the drawer, the lists and their rows. */
public final class FilesHost {

    private FilesHost() {
    }

    /** Picks the drawer item on a screen and starts the screen the app goes to. */
    public static Activity navigate(Activity screen, int navId) throws InterruptedException {
        BaseActivity base = (BaseActivity) screen;
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        MenuItem item = ((NavigationView) screen.findViewById(R.id.slideout_menu)).getMenu().findItem(navId);
        base.onNavigationItemSelected(item);
        Intent[] next = new Intent[1];
        // the drawer slides shut as it is drawn, then the app starts the screen
        AppHost.waitFor(() -> {
            drawer.computeScroll();
            return next[0] != null || (next[0] = nextExplicit(screen)) != null;
        });
        return AppHost.start(next[0]);
    }

    /** The next screen the activity started by name, skipping implicit intents. */
    public static Intent nextExplicit(Activity activity) {
        for (Intent i; (i = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                return i;
            }
        }
        return null;
    }

    public static AbstractRecyclerViewDataManagerFragment list(Activity screen) {
        Fragment f = ((DocsBaseListActivity) screen).getSupportFragmentManager().findFragmentByTag(DocsBaseListActivity.LIST_FRAGMENT_TAG);
        return (AbstractRecyclerViewDataManagerFragment) f;
    }

    /** Lays the list out (so its rows ask for their items) until it shows the given number of items. */
    public static List<Item> items(Activity screen, int expected) throws InterruptedException {
        return items(screen, items -> items.size() == expected);
    }

    /** The names of the list's items, once they are the expected ones (or after a while). */
    public static List<String> shown(Activity screen, List<String> expected) throws InterruptedException {
        return names(items(screen, items -> names(items).equals(expected)));
    }

    public static List<Item> items(Activity screen, Predicate<List<Item>> done) throws InterruptedException {
        List<Item> items = new ArrayList<>();
        AppHost.waitFor(() -> {
            layout(screen);
            items.clear();
            AbstractRecyclerViewDataManagerFragment list = list(screen);
            if (list != null && list.getDataManager() != null) {
                for (int i = 0; i < list.getDataManager().size(); i++) {
                    Object o = list.getDataManager().get(i);
                    if (o instanceof Item) {
                        items.add((Item) o);
                    }
                }
            }
            return done.test(items);
        });
        return items;
    }

    public static List<String> names(List<Item> items) {
        List<String> names = new ArrayList<>();
        for (Item i : items) {
            names.add(i.getName());
        }
        return names;
    }

    /** The shown row of the named item (the list is laid out first). */
    public static View row(Activity screen, String name) throws InterruptedException {
        View[] row = new View[1];
        AppHost.waitFor(() -> {
            layout(screen);
            RecyclerView view = find(list(screen).getView(), RecyclerView.class);
            for (int i = 0; i < view.getChildCount(); i++) {
                int position = view.getChildAdapterPosition(view.getChildAt(i));
                Object o = position < 0 ? null : list(screen).getDataManager().get(position);
                if (o instanceof Item && name.equals(((Item) o).getName())) {
                    row[0] = view.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    /** Taps the named item's row. */
    public static void open(Activity screen, String name) throws InterruptedException {
        row(screen, name).performClick();
        settle();
    }

    /** Opens the named row's menu and picks an action, when the app shows it; returns whether it did. */
    public static boolean rowAction(Activity screen, String name, int actionId) throws InterruptedException {
        row(screen, name).findViewById(R.id.osn_row_action_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem action = popup.getMenu().findItem(actionId);
        if (action == null || !action.isVisible()) {
            return false;
        }
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(action);
        settle();
        return true;
    }

    /**
     * Long-presses the first named row and taps the others, as a user selects several items, then picks an action
     * of the selection's bar, when the app shows it; returns whether it did.
     */
    public static boolean selectionAction(Activity screen, int actionId, String... names) throws InterruptedException {
        row(screen, names[0]).performLongClick();
        for (int i = 1; i < names.length; i++) {
            row(screen, names[i]).performClick();
        }
        Menu menu = find(screen.findViewById(R.id.action_mode_bar), ActionMenuView.class).getMenu();
        MenuItem action = menu.findItem(actionId);
        if (action == null || !action.isVisible()) {
            return false;
        }
        menu.performIdentifierAction(actionId, 0);
        settle();
        return true;
    }

    /** Waits until the app has done on the main thread what a tap set off (a dialog, a screen, a task handed on). */
    public static void settle() throws InterruptedException {
        AppHost.waitFor(() -> Shadows.shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Picks a filter of the screen's filter spinner, as a user does. */
    public static void filter(Activity screen, int filterId) {
        BaseActivity base = (BaseActivity) screen;
        for (int i = 0; i < base.m_filters.size(); i++) {
            if (base.m_filters.get(i).getId() == filterId) {
                base.m_filterSpinner.setSelection(i);
                base.onItemSelected(base.m_filterSpinner, null, i, filterId);
            }
        }
    }

    /** The labels of the breadcrumb, root first. */
    public static List<String> breadcrumb(Activity screen) {
        ViewGroup crumbs = screen.findViewById(R.id.breadcrumb_layout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < crumbs.getChildCount(); i++) {
            View crumb = crumbs.getChildAt(i);
            labels.add(crumb instanceof TextView ? ((TextView) crumb).getText().toString() : String.valueOf(crumb.getContentDescription()));
        }
        return labels;
    }

    /** The texts the shown text views hold, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        List<T> all = all(view, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /** The views of a type under a view, in layout order. */
    public static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> all = new ArrayList<>();
        if (type.isInstance(view)) {
            all.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return all;
    }

    public static void layout(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
