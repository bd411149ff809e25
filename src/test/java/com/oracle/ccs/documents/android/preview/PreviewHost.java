package com.oracle.ccs.documents.android.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.ui.lists.AbstractSelectableRecyclerViewAdapter;
import oracle.webcenter.sync.data.Item;
import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.DocsBaseListActivity;
import com.oracle.ccs.documents.android.DocumentsActivity;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.item.AbstractDOCSItemListFragment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Opens screens of the documents area as a user reaches them: the Files home, then a row of its list. */
public final class PreviewHost {

    private static final Map<Activity, ActivityController<? extends Activity>> s_controllers = new HashMap<>();

    private PreviewHost() {
    }

    /** Opens the Files home from a signed-in screen and waits until its list shows the given number of rows. */
    public static DocumentsActivity openFiles(Activity from, int rows) throws Exception {
        DocumentsActivity files = Robolectric.buildActivity(DocumentsActivity.class,
                DocsIntentGenerator.buildDocumentsHomeIntent(from)).setup().get();
        AppHost.waitFor(() -> adapter(files) != null && adapter(files).getItemCount() >= rows);
        return files;
    }

    public static AbstractDOCSItemListFragment list(DocsBaseListActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(DocsBaseListActivity.LIST_FRAGMENT_TAG);
        return (AbstractDOCSItemListFragment) f;
    }

    /** The adapter of the list the screen shows, or null before it shows one. */
    public static AbstractSelectableRecyclerViewAdapter<?> adapter(DocsBaseListActivity activity) {
        Fragment list = list(activity);
        RecyclerView view = list == null || list.getView() == null ? null : list.getView().findViewById(android.R.id.list);
        return view == null ? null : (AbstractSelectableRecyclerViewAdapter<?>) view.getAdapter();
    }

    /** Taps the row with the given name and starts the screen the app asked for. */
    public static Activity tap(DocsBaseListActivity activity, String name) throws Exception {
        AbstractSelectableRecyclerViewAdapter<?> adapter = adapter(activity);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (name.equals(((Item) adapter.getItem(i)).getName())) {
                list(activity).onRowSingleClicked(i);
                Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
                ActivityController<? extends Activity> screen = AppHost.controller(next).setup();
                s_controllers.put(screen.get(), screen);
                return screen.get();
            }
        }
        throw new AssertionError("No row " + name);
    }

    /**
     * Comes back to a screen that {@link #tap} started from a screen it started in turn, once the app's background tasks
     * are done (as Espresso waits for them): the screen was stopped meanwhile and resumes.
     */
    public static void back(Activity screen) throws InterruptedException {
        AppHost.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        ShadowLooper.idleMainLooper();
        s_controllers.get(screen).pause().stop().restart().start().resume();
    }

    /** The shown views of a class on a screen. */
    public static <T extends View> List<T> views(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
