package com.oracle.ccs.documents.android.item;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.folder.FilesHost;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewDataManagerAdapter;
import com.oracle.ccs.documents.android.upload.UploadService;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.Item;

/** Helpers of the documents job tests: the screens the app starts, the items its lists show. */
public final class DocsHost {

    private DocsHost() {
    }

    /** The signed-in account's client, as the app's tasks take it. */
    public static SyncClient client() {
        return SyncClientManager.getClient(ServerAccountManager.getLastAccessedAccountId());
    }

    /** The Files home with a filter, as the dashboard's tiles open it, with its list loaded. */
    public static Activity home(Activity from, int filterId) throws Exception {
        Activity home = AppHost.start(DocsIntentGenerator.buildDocumentsHomeIntent(from, filterId));
        AppHost.waitFor(() -> list(home) != null && !list(home).isEmpty(), 1000);
        return home;
    }

    /** Runs the upload service the app started, as Android does. */
    public static void runUpload() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] service = new Intent[1];
        Assert.assertTrue(AppHost.waitFor(() -> (service[0] = Shadows.shadowOf(app).getNextStartedService()) != null
                && service[0].hasExtra(UploadService.INTENT_EXTRA_UPLOAD_MULTIPLE), 1000));
        UploadService upload = Robolectric.buildService(UploadService.class, service[0]).create().startCommand(0, 1).get();
        // until the service stops itself its uploads may still post to the screens, also after a test ends
        Assert.assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(upload).isStoppedBySelf()));
    }

    /** The items the screen's item list shows, or null while it has none loaded. */
    public static List<Item> list(Activity activity) {
        AbstractRecyclerViewDataManagerAdapter adapter = adapter(activity.getWindow().getDecorView());
        if (adapter == null || adapter.getRecyclerViewDataManager() == null) {
            return null;
        }
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object o = adapter.getItem(i);
            if (o instanceof Item) {
                items.add((Item) o);
            }
        }
        return items;
    }

    public static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        List<Item> items = list(activity);
        if (items != null) {
            for (Item item : items) {
                names.add(item.getName());
            }
        }
        return names;
    }

    /** Opens the row menu of the item list's row at a position and picks one of its items, as a user does. */
    public static void rowMenu(Activity activity, int position, int menuItemId) throws InterruptedException {
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        row(activity, position).findViewById(R.id.osn_row_action_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup == before ? null : popup.getMenu().findItem(menuItemId);
        if (item == null || !item.isVisible()) {
            throw new AssertionError("The row menu offers no " + activity.getResources().getResourceEntryName(menuItemId));
        }
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    /** The laid-out view of the item list's row at a position. */
    public static View row(Activity activity, int position) throws InterruptedException {
        RecyclerView list = recycler(activity.getWindow().getDecorView());
        AppHost.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return ((AbstractRecyclerViewDataManagerAdapter) list.getAdapter()).getItem(position) instanceof Item
                    && list.findViewHolderForAdapterPosition(position) != null;
        }, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Presses the positive button of the dialog shown last, as a user confirms. */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts the screen's shown text views show. */
    public static List<String> texts(Activity activity) {
        return FilesHost.texts(activity.getWindow().getDecorView());
    }

    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof AbstractRecyclerViewDataManagerAdapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AbstractRecyclerViewDataManagerAdapter adapter(View view) {
        RecyclerView list = recycler(view);
        return list == null ? null : (AbstractRecyclerViewDataManagerAdapter) list.getAdapter();
    }
}
