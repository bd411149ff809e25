package com.oracle.ccs.documents.android.ar;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.folder.FilesHost;
import com.google.android.material.navigation.NavigationView;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.Assert;

import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;

/** Drives the asset screens as a user does: tiles, list rows, the screens the app starts. */
public final class AssetsHost {

    private AssetsHost() {
    }

    /** The list of a list screen, laid out on a phone-sized surface so its rows exist. */
    public static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** The shown row of the list with a text view whose text contains the given text, or null. */
    public static View row(Activity activity, String text) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The bitmap the thumbnail of the row of that name shows, or null while it shows none (or its type's tile). */
    public static Bitmap thumbnail(Activity activity, String name) {
        View row = row(activity, name);
        ImageView image = row == null ? null : row.findViewById(R.id.oracle_thumbnail_image);
        return image != null && image.isShown() && image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** The first text view under the view whose text contains the given text, or null. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the next explicit screen the activity started (skipping implicit ones), as Android would. */
    public static Activity next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = FilesHost.nextExplicit(from)) != null);
        return AppHost.start(next[0]);
    }

    /** The item of the row of the list whose name starts so, or null. */
    public static Object item(Activity activity, String name) {
        AbstractRecyclerViewAdapter adapter = (AbstractRecyclerViewAdapter) list(activity).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof ContentManagementObject && ((ContentManagementObject) adapter.getItem(i)).getName().startsWith(name)) {
                return adapter.getItem(i);
            }
        }
        return null;
    }

    /** Opens the preview of the item of the approvals (or workflow tasks) whose name starts so. */
    public static Activity preview(Activity approvals, String name) throws Exception {
        AppHost.waitFor(() -> row(approvals, name) != null);
        row(approvals, name).findViewById(R.id.asset_preview_and_info_layout).performClick();
        return next(approvals);
    }

    /** Waits until the view shows all the texts, then asserts it does. */
    public static void assertShows(View root, String... texts) throws Exception {
        assertShowing(() -> root, texts);
    }

    /** Waits until the list of the screen shows all the texts, then asserts it does. */
    public static void assertListShows(Activity activity, String... texts) throws Exception {
        assertShowing(() -> list(activity), texts);
    }

    /** Waits until the view the supplier gives shows all the texts, then asserts it does. */
    public static void assertShowing(Supplier<View> root, String... texts) throws Exception {
        AppHost.waitFor(() -> {
            for (String text : texts) {
                if (find(root.get(), text) == null) {
                    return false;
                }
            }
            return true;
        });
        for (String text : texts) {
            Assert.assertNotNull(text, find(root.get(), text));
        }
    }

    /** Chooses a filter of a list screen as its filter spinner does. */
    public static void select(BaseActivity activity, int filterId) throws Exception {
        int position = 0;
        while (activity.m_filters.get(position).getId() != filterId) {
            position++;
        }
        activity.onItemSelected(null, null, position, filterId);
        AppHost.waitFor(() -> true);
    }

    /** Turns an advanced setting on, as its check box on the advanced settings screen does. */
    public static void turnOn(ApplicationPreference preference) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(preference.getId(), true).commit();
    }

    /** Picks the item of the navigation drawer (which must be shown) and starts the screen it opens. */
    public static Activity navigate(Activity activity, int itemId) throws Exception {
        MenuItem item = ((NavigationView) activity.findViewById(R.id.slideout_menu)).getMenu().findItem(itemId);
        Assert.assertTrue(item.isVisible());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((BaseActivity) activity).onNavigationItemSelected(item);
        drawer.closeDrawer(GravityCompat.START, false); // the slide Robolectric does not animate
        return next(activity);
    }

    /** Presses the positive button of the dialog shown last, as a user confirms. */
    public static void confirm() throws Exception {
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Clicks the dashboard tile of that title and starts the screen it opens. */
    public static Activity openTile(Activity dashboard, int titleRes) throws Exception {
        String title = dashboard.getString(titleRes);
        AppHost.waitFor(() -> row(dashboard, title) != null);
        row(dashboard, title).performClick();
        return next(dashboard);
    }
}
