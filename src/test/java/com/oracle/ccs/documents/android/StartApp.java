package com.oracle.ccs.documents.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.oracle.ccs.documents.android.session.LoginActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.StandInServers;

/**
 * The README's start command: starts the stand-in servers, then the app from its launcher activity with its own
 * application class, and saves what the screen shows as PNGs under target/: the terms, then the sign-in form.
 * With -Dstart.user and -Dstart.password it also signs in (to the stand-ins, or to -Dstart.server) and saves the
 * screen it lands on. Run it with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServers servers = StandInServers.start(Integer.getInteger("start.port", 0));
        try {
            AppHost.installProviders();
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            AppHost.waitFor(() -> login.findViewById(R.id.eula_webview) != null);
            save(login, "start-1-terms.png");
            login.findViewById(R.id.oracle_button_ok_docs).performClick();
            AppHost.waitFor(() -> AppHost.shown(login, R.id.account_settings_server_edittext));
            save(login, "start-2-signin.png");
            String user = System.getProperty("start.user");
            if (user != null) {
                Activity next = AppHost.signIn(login, System.getProperty("start.server", servers.url()), user,
                        System.getProperty("start.password", ""));
                save(next != null ? next : login, "start-3-after-sign-in.png");
            }
        } finally {
            servers.stop();
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
