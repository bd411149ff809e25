package com.oracle.ccs.mobile.android.bitmap;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers of the crop screen.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** A copy of the bitmap turned clockwise by the given degrees. */
    public static Bitmap rotateImage(Bitmap source, int degrees) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing left to do with a stream that cannot be closed
        }
    }

    /**
     * Runs the job on a new thread while a progress dialog with the message is shown; the dialog
     * goes when the job ends or the activity is destroyed, whichever is first.
     */
    public static void startBackgroundJob(final MonitoredActivity activity, String title, String message,
            final Runnable job, final Handler handler) {
        final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        final MonitoredActivity.LifeCycleListener listener = new MonitoredActivity.LifeCycleListener() {
            @Override
            public void onActivityDestroyed(MonitoredActivity destroyed) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        activity.addLifeCycleListener(listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.removeLifeCycleListener(listener);
                            if (dialog.getWindow() != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
