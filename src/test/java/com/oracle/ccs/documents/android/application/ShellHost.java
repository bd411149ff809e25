package com.oracle.ccs.documents.android.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.BaseSettingsActivity;
import com.oracle.ccs.documents.android.folder.FilesHost;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Moving between the app's shell screens as a user does: the drawer, the settings rows, the screens they start. */
public final class ShellHost {

    private static final Map<Activity, ActivityController<? extends Activity>> s_controllers = new HashMap<>();

    private ShellHost() {
    }

    /** The next screen the activity started by class name (implicit starts are skipped), waiting for it; null if none. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = FilesHost.nextExplicit(from)) != null);
        return next[0];
    }

    /** Starts the screen an intent names, as Android does. */
    public static Activity open(Intent intent) {
        Foreground.pauseAll();
        ActivityController<? extends Activity> controller = AppHost.controller(intent).setup();
        s_controllers.put(controller.get(), controller);
        Foreground.stopPaused(controller.get());
        return controller.get();
    }

    /** Starts the next screen the activity started. */
    public static Activity openNext(Activity from) throws Exception {
        Intent next = nextStarted(from);
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        return open(next);
    }

    /**
     * Waits for the app to start a screen of that class, skipping others (a finished screen that
     * Robolectric does not destroy may still start one), and starts it.
     */
    public static <T extends Activity> T openNext(Activity from, Class<T> screen) throws Exception {
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> {
            for (Intent started; next[0] == null && (started = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
                next[0] = started.getComponent() != null && started.getComponent().getClassName().equals(screen.getName()) ? started : null;
            }
            return next[0] != null;
        });
        if (next[0] == null) {
            throw new AssertionError(screen.getSimpleName() + " was not started");
        }
        return screen.cast(open(next[0]));
    }

    /** Forgets the screens started so far. */
    public static void drain(Activity any) {
        while (Shadows.shadowOf(any).getNextStartedActivity() != null) {
            // started before the action of interest
        }
    }

    /** Opens one of the drawer's footer entries (settings, help, about) and lets the drawer close. */
    public static Activity openFromDrawer(Activity screen, int id) throws Exception {
        drain(screen);
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        screen.findViewById(id).performClick();
        drawer.closeDrawer(GravityCompat.START, false); // the slide Robolectric does not animate
        return openNext(screen);
    }

    /** Types digits on the passcode keypad the screen shows. */
    public static void typeOnKeypad(Activity screen, String digits) {
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
                R.id.button7, R.id.button8, R.id.button9};
        for (char digit : digits.toCharArray()) {
            screen.findViewById(keys[digit - '0']).performClick();
        }
    }

    /** Clicks the positive button of the dialog shown last (framework or AppCompat). */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper(); // the dialog hands the click on through its handler
    }

    /**
     * Follows which screens are resumed, and moves between them as Android does: the screen on top is
     * paused before the next one resumes, and stopped after. Robolectric leaves the screens below resumed.
     */
    public static final class Foreground implements Application.ActivityLifecycleCallbacks {
        private static Foreground s_watching;
        private final Set<Activity> m_resumed = new LinkedHashSet<>();

        /** Call before the app starts. */
        public static void watch() {
            s_watching = new Foreground();
            RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(s_watching);
        }

        static void pauseAll() {
            if (s_watching != null) {
                for (Activity activity : new ArrayList<>(s_watching.m_resumed)) {
                    if (s_controllers.containsKey(activity)) {
                        s_controllers.get(activity).pause();
                    } else {
                        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
                    }
                }
            }
        }

        static void stopPaused(Activity except) {
            if (s_watching != null) {
                for (Activity activity : new ArrayList<>(s_watching.m_started)) {
                    if (activity != except && !s_watching.m_resumed.contains(activity)) {
                        if (s_controllers.containsKey(activity)) {
                            s_controllers.get(activity).stop();
                        } else {
                            InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
                        }
                    }
                }
            }
        }

        /** The user leaves the app: every screen is paused and stopped. */
        public static void leave() {
            pauseAll();
            stopPaused(null);
        }

        /** The user comes back to a screen the test opened (from another app or from a screen that closed). */
        public static void returnTo(Activity activity) {
            pauseAll();
            ActivityController<? extends Activity> controller = s_controllers.get(activity);
            if (!s_watching.m_started.contains(activity)) {
                controller.restart();
            }
            controller.resume();
            stopPaused(activity);
        }

        private final Set<Activity> m_started = new LinkedHashSet<>();

        @Override
        public void onActivityResumed(Activity activity) {
            m_resumed.add(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            m_resumed.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            m_started.add(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            m_started.remove(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            m_resumed.remove(activity);
            m_started.remove(activity);
        }
    }

    /** Chooses an entry of the drawer's menu (a section) and lets the drawer close. */
    public static void chooseInDrawer(Activity screen, int itemId) {
        drain(screen);
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView menu = screen.findViewById(R.id.slideout_menu);
        ((BaseActivity) screen).onNavigationItemSelected(menu.getMenu().findItem(itemId));
        drawer.closeDrawer(GravityCompat.START, false); // the slide Robolectric does not animate
    }

    public static PreferenceFragment preferences(Activity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentByTag(BaseSettingsActivity.PREF_FRAGMENT_TAG);
    }

    /** Clicks the settings row with that key, as a user does. */
    public static Preference click(Activity settings, String key) {
        PreferenceFragment fragment = preferences(settings);
        Preference preference = fragment.findPreference(key);
        preference.performClick(fragment.getPreferenceScreen());
        return preference;
    }
}
