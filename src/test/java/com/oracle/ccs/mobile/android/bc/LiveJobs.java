package com.oracle.ccs.mobile.android.bc;

import android.app.Activity;
import android.content.Intent;

import com.oracle.ccs.documents.android.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import standin.social.SocialServer;

/** Shared steps of the conversation jobs C9-C15 tests: a signed-in app, the social stand-in, started screens. */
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
