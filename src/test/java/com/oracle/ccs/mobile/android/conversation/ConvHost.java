package com.oracle.ccs.mobile.android.conversation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.folder.FilesHost;
import com.oracle.webcenter.cloud.documents.android.R;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.mobile.WelvatecObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Drives the conversation screens as a user does, for the conversation tests. */
public final class ConvHost {

    private ConvHost() {
    }

    /** The screen an activity started last (explicit intents only), started and set up; null when none. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        AppHost.waitFor(() -> {
            for (Intent i; (i = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0] == null ? null : Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Picks a drawer item of a screen, as a user does. */
    public static void drawer(Activity screen, int itemId) throws InterruptedException {
        DrawerLayout drawer = (DrawerLayout) ((NavigationView) screen.findViewById(R.id.slideout_menu)).getParent();
        drawer.openDrawer(GravityCompat.START, false);
        AppHost.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = screen.findViewById(R.id.slideout_menu);
        MenuItem item = nav.getMenu().findItem(itemId);
        ((NavigationView.OnNavigationItemSelectedListener) screen).onNavigationItemSelected(item);
        // the closing slide runs from drawing, which Robolectric leaves out: end it at once
        drawer.closeDrawer(GravityCompat.START, false);
    }

    /** Opens the conversation list from the dashboard's drawer and waits for its first page. */
    public static ConversationListCursorActivity openList(Activity dashboard) throws InterruptedException {
        drawer(dashboard, R.id.nav_conversations);
        ConversationListCursorActivity list = next(dashboard, ConversationListCursorActivity.class);
        AppHost.waitFor(() -> list.getListAdapter().getCount() > 0);
        return list;
    }

    /** Taps a row of the conversation list and waits for the conversation's posts. */
    public static BaseConversationFragment open(ConversationListCursorActivity list, int row) throws InterruptedException {
        ListView view = list.findViewById(R.id.osn_listview);
        list.onItemClick(view, null, row, 0);
        BaseConversationFragment posts = posts(next(list, ConversationFragmentActivity.class));
        AppHost.waitFor(() -> !posts.getBackingList().isEmpty());
        return posts;
    }

    /** The list of posts that a conversation screen shows. */
    public static BaseConversationFragment posts(ConversationFragmentActivity screen) {
        return (BaseConversationFragment) screen.getSupportFragmentManager().findFragmentByTag(ConversationFragmentActivity.LIST_FRAGMENT_TAG);
    }

    /** The row of the conversation screen, laid out as on screen, that shows the post. */
    public static View row(BaseConversationFragment posts, String text) {
        ListView rows = posts.getView().findViewById(R.id.osn_listview);
        ConvHost.layout(rows);
        return rows.getChildAt(ConvHost.texts(posts).indexOf(text) - rows.getFirstVisiblePosition() + rows.getHeaderViewsCount());
    }

    /** The plain texts of the posts a conversation screen holds, in list order. */
    public static List<String> texts(BaseConversationFragment posts) {
        List<String> out = new ArrayList<>();
        for (WelvatecObject post : posts.getBackingList()) {
            out.add(post.ChatInfo.PlainText);
        }
        return out;
    }

    /** Writes a new post with the screen's new-post button and its post button. */
    public static void post(BaseConversationFragment posts, String text) throws InterruptedException {
        View root = posts.getView();
        root.findViewById(R.id.athena_id_action_new_message).performClick();
        Assert.assertTrue(AppHost.waitFor(() -> root.findViewById(R.id.edit_layout).getVisibility() == View.VISIBLE));
        ((TextView) root.findViewById(R.id.comment_text)).setText(text);
        root.findViewById(R.id.button_post).performClick();
    }

    /** Taps a row of the suggestions a text field shows (the drop-down list is the framework's own). */
    public static void tapSuggestion(AutoCompleteTextView field, int row) throws Exception {
        field.showDropDown();
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(field)).performItemClick(row);
    }

    /** Taps the dashboard tile with the given name and returns the screen it starts. */
    public static <T extends Activity> T tile(Activity dashboard, int nameId, Class<T> type) throws InterruptedException {
        RecyclerView tiles = dashboard.findViewById(android.R.id.list);
        layout(tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView name = tiles.getChildAt(i).findViewById(R.id.item_name);
            if (name != null && name.getText().toString().equals(dashboard.getString(nameId))) {
                tiles.getChildAt(i).performClick();
            }
        }
        return next(dashboard, type);
    }

    /** Measures and lays out a list at phone size, so that its rows exist as they do on screen. */
    public static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Drags a finger over a list from one height to another, as a user scrolls it (down the screen to see the rows above). */
    public static void drag(View list, int fromY, int toY) {
        layout(list);
        long t = SystemClock.uptimeMillis();
        int step = fromY < toY ? 100 : -100;
        for (int y = fromY; y != toY + step; y += step) {
            int action = y == fromY ? MotionEvent.ACTION_DOWN : y == toY ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(y - fromY), action, 500, y, 0));
        }
    }

    /** Picks a row of the list the dialog shown last offers. */
    public static void pick(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        list.performItemClick(null, row, row);
    }

    /** Picks an item of a post's menu (its row's more button) once the menu offers it. */
    public static void rowMenu(BaseConversationFragment posts, String text, int itemId) throws InterruptedException {
        Assert.assertTrue(AppHost.waitFor(() -> {
            row(posts, text).findViewById(R.id.osn_row_action_more).performClick();
            return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(itemId).isVisible();
        }));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    /** Taps the text a view shows, or a view around it that takes the tap (as the rows of the app's popups); false when none shows it. */
    public static boolean tap(View view, String text) {
        for (TextView shown : FilesHost.all(view, TextView.class)) {
            for (View v = shown; text.contentEquals(shown.getText()) && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        return false;
    }
}
