package com.oracle.ccs.documents.android.download;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.oracle.ccs.documents.android.AppHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/** Helpers of the download job tests: another app that views files, and the service running as Android runs it. */
public final class DownloadHost {

    private DownloadHost() {
    }

    /** Installs another app with a viewer for any file type, as a device has. */
    public static void installViewer() throws Exception {
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addAction(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("*/*");
        pm.addIntentFilterForActivity(viewer, filter);
    }

    /**
     * Delivers the start requests the app made to the running DownloadService, as Android does, and returns the
     * service (bound through the binder AppHost.installProviders registered).
     */
    public static DownloadService deliverStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService[] service = new DownloadService[1];
        app.bindService(new Intent(app, DownloadService.class), new android.content.ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, android.os.IBinder binder) {
                service[0] = ((DownloadService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        AppHost.waitFor(() -> service[0] != null);
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            // Robolectric also records bindService calls here (no action): Android routes those to onBind.
            if (started.getAction() != null && DownloadService.class.getName().equals(started.getComponent().getClassName())) {
                service[0].onStartCommand(started, 0, 1);
            }
        }
        return service[0];
    }
}
