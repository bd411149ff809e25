package com.oracle.ccs.mobile.android.bc;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.mobile.android.conversation.ConvHost;
import com.oracle.ccs.mobile.android.search.AndroidSearchActivity;
import com.oracle.ccs.mobile.android.service.BackChannelService;
import com.oracle.ccs.mobile.android.service.HeartbeatService;
import com.oracle.webcenter.cloud.documents.android.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import standin.social.SocialServer;
import welvatec.common.modules.search.infos.XSearchResultInfo;

/** Shared steps of the conversation tests: a signed-in app, the social stand-in, search, started screens. */
public final class LiveJobs {

    private LiveJobs() {
    }

    public static SocialServer social(AppHost.Session session) {
        return SocialServer.of(session.servers.server());
    }

    /** Starts a screen as Android would, from an Intent, and waits until it settled. */
    public static <A extends Activity> A start(Class<A> screen, Intent intent) throws InterruptedException {
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens the search screen from a screen's drawer and submits a search, as a user does. */
    public static AndroidSearchActivity search(Activity screen, String query) throws InterruptedException {
        ConvHost.drawer(screen, R.id.nav_search);
        AndroidSearchActivity search = ConvHost.next(screen, AndroidSearchActivity.class);
        ((SearchView) search.findViewById(R.id.oracle_searchview)).setQuery(query, true);
        return search;
    }

    /** Taps the search result of that name and returns the screen it starts. */
    public static <A extends Activity> A open(AndroidSearchActivity search, String name, Class<A> screen) throws InterruptedException {
        ListView list = search.findViewById(R.id.osn_listview);
        int[] row = {-1};
        AppHost.waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof XSearchResultInfo && name.equals(((XSearchResultInfo) item).ObjectInfo.Name)) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        Shadows.shadowOf(list).performItemClick(row[0]);
        return ConvHost.next(search, screen);
    }

    /** Types into a field at its cursor, as the keyboard does, and picks the first suggestion it then offers (as the keyboard's completion does). */
    public static void pickSuggestion(android.widget.AutoCompleteTextView field, String typed) throws InterruptedException {
        field.requestFocus();
        field.getText().insert(field.getSelectionStart(), typed);
        if (!AppHost.waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0)) {
            throw new AssertionError("no suggestion for " + typed);
        }
        field.showDropDown();
        if (!field.isPopupShowing()) {
            throw new AssertionError("no suggestion list shown");
        }
        field.onCommitCompletion(new android.view.inputmethod.CompletionInfo(0, 0, null));
    }

    /** Whether the screen shows a text view with exactly this text. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString().trim())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final java.util.List<org.robolectric.android.controller.ServiceController<?>> s_running = new java.util.ArrayList<>();

    /** Ends the services runStartedServices ran, as Android does with the app's process (a test's next app starts them anew). */
    public static void stopStartedServices() {
        s_running.forEach(org.robolectric.android.controller.ServiceController::destroy);
        s_running.clear();
    }

    /** Runs the live-update services the app started (back channel, heartbeat) as Android would. */
    public static void runStartedServices() {
        org.robolectric.shadows.ShadowApplication app = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
            if (name.equals(BackChannelService.class.getName())) {
                s_running.add(Robolectric.buildService(BackChannelService.class, i).create().startCommand(0, 1));
            } else if (name.equals(HeartbeatService.class.getName())) {
                s_running.add(Robolectric.buildService(HeartbeatService.class, i).create().startCommand(0, 1));
            }
        }
    }

    /** The next screen the activity started, of the given class (others, such as implicit ones, are skipped). */
    public static Intent next(Activity activity, Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        AppHost.waitFor(() -> {
            for (Intent i; (i = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
