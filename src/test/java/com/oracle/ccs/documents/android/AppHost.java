package com.oracle.ccs.documents.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.oracle.ccs.documents.android.download.DownloadService;
import com.oracle.ccs.documents.android.session.LoginActivity;
import com.oracle.ccs.documents.android.upload.UploadService;
import com.oracle.ccs.mobile.android.service.BackChannelService;
import com.oracle.webcenter.cloud.documents.android.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.StandInServers;

/**
 * What Android does for the app and Robolectric leaves out: the manifest's content providers are installed,
 * as they are at process start. Also waits for work the app hands to background threads.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Providers, and the app's services that its components bind to, as Android would serve them. */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> bound : Arrays.asList(DownloadService.class, UploadService.class, BackChannelService.class)) {
            Intent intent = new Intent(app, bound);
            IBinder binder = Robolectric.buildService(bound, intent).create().get().onBind(intent);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, bound), binder);
        }
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    /** The stand-in servers and the screens of a started app. */
    public static final class Session {
        public final StandInServers servers;
        public final Activity login;
        /** The screen the app went to after signing in (the dashboard), or null when it stayed at the login. */
        public final Activity screen;

        Session(StandInServers servers, Activity login, Activity screen) {
            this.servers = servers;
            this.login = login;
            this.screen = screen;
        }
    }

    /**
     * Starts the stand-in servers and the app from its launcher, accepts the terms and signs in with the given
     * account as a user does. Stop {@code session.servers} after the test.
     */
    public static Session startSignedIn(String user, String password) throws Exception {
        StandInServers servers = StandInServers.start(0);
        Activity login = startAtSignInForm();
        return new Session(servers, login, signIn(login, servers.url(), user, password));
    }

    /** Starts the app from its launcher and accepts the terms, up to the sign-in form. */
    public static Activity startAtSignInForm() throws Exception {
        installProviders();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> login.findViewById(R.id.eula_webview) != null);
        login.findViewById(R.id.oracle_button_ok_docs).performClick();
        waitFor(() -> shown(login, R.id.account_settings_server_edittext));
        return login;
    }

    /**
     * Fills in the sign-in form of the login screen as a user does (the server first, then the user name and
     * password that the server asks for) and starts the screen the app goes to, if it goes to one.
     */
    public static Activity signIn(Activity login, String server, String user, String password) throws InterruptedException {
        ShadowActivity shadow = Shadows.shadowOf(login);
        while (shadow.getNextStartedActivity() != null) {
            // screens started before the sign-in, such as the product tour
        }
        ((TextView) login.findViewById(R.id.account_settings_server_edittext)).setText(server);
        for (int i = 0; i < 2 && !shown(login, R.id.account_settings_username_edittext); i++) {
            // a plain http server is warned about once, then taken
            String before = errorShown(login);
            login.findViewById(R.id.oracle_button_ok_docs).performClick();
            waitFor(() -> shown(login, R.id.account_settings_username_edittext)
                    || (!errorShown(login).isEmpty() && !errorShown(login).equals(before)));
        }
        if (!shown(login, R.id.account_settings_username_edittext)) {
            return null;
        }
        ((TextView) login.findViewById(R.id.account_settings_username_edittext)).setText(user);
        ((TextView) login.findViewById(R.id.account_settings_password_edittext)).setText(password);
        login.findViewById(R.id.oracle_button_ok_docs).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> {
            for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null) {
                    next[0] = started;
                    return true;
                }
            }
            return shown(login, R.id.account_settings_error_textview);
        });
        return next[0] == null ? null : start(next[0]);
    }

    /** Starts the screen an intent names, as Android does when the app starts it. */
    public static Activity start(Intent intent) {
        return controller(intent).setup().get();
    }

    /** The screen an intent names, built but not yet started, for a test that moves it through its lifecycle. */
    public static ActivityController<? extends Activity> controller(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The error the sign-in form shows, or "" when it shows none. */
    public static String errorShown(Activity login) {
        return shown(login, R.id.account_settings_error_textview)
                ? ((TextView) login.findViewById(R.id.account_settings_error_textview)).getText().toString() : "";
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Runs the main looper until the condition holds, for up to 40 seconds, while background threads work. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 100);
    }

    /**
     * As {@link #waitFor(BooleanSupplier)}, letting the looper's clock pass by a step (in milliseconds) each round:
     * some of the app's work is due only after the clock has moved on by several seconds.
     */
    public static boolean waitFor(BooleanSupplier condition, long stepMillis) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * Taps an item of the screen's options menu as a user does: waits until the menu that the app built shows the
     * item, enabled, then selects it through that menu.
     */
    public static void clickMenu(Activity activity, int id) throws InterruptedException {
        assertTrue("menu item " + id + " not shown", waitFor(() -> {
            Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
            MenuItem item = menu == null ? null : menu.findItem(id);
            return item != null && item.isVisible() && item.isEnabled();
        }));
        Shadows.shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
    }

    /** The bytes of a black picture of that size in that format ("png", "jpg"), for a test's files. */
    public static byte[] picture(String format, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
