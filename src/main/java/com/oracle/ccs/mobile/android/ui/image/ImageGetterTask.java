package com.oracle.ccs.mobile.android.ui.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.ui.image.download.BitmapUtility;
import com.oracle.ccs.mobile.android.ui.image.download.FileDownloaderFactory;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task that will attempt to download bitmap from
 * {@link ImageGetterTaskData#getSourceUrl()},
 * decode it sampled to the target width, and complete with {@link Drawable}.
 *
 * @see #create(Resources, ImageGetterTaskListener, ImageGetterTaskData)
 * @see #execute(Object[])
 */
public class ImageGetterTask extends AsyncTask<Void, Void, Drawable>
{
	// Logger instance used in this class
	protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private ImageGetterTaskListener taskListener;
    private ImageGetterTaskData taskData;
    private Resources resources;

    /**
     * Private constructor, used along with
     * {@link #create(Resources, ImageGetterTaskListener, ImageGetterTaskData)}.
     */
    private ImageGetterTask() { }

    /**
     * Create a task that will attempt to download remote bitmap
     * and complete with {@link Drawable}, notifying a given listener.
     */
    public static ImageGetterTask create(Resources resources, ImageGetterTaskListener taskListener, ImageGetterTaskData taskData)
    {
        ImageGetterTask task = new ImageGetterTask();
        task.resources = resources;
        task.taskListener = taskListener;
        task.taskData = taskData;
        return task;
    }

    /**
     * Download the image from {@link ImageGetterTaskData#getSourceUrl()} and decode it
     * into a drawable sized by {@link ImageGetterTaskData#getWidth()}.
     *
     * @return the drawable, or {@code null} if it could not be obtained.
     */
    @Override
    protected Drawable doInBackground(Void... params)
    {
        // Prevent crash
        try
        {
            final File file = FileDownloaderFactory.get().download(taskData.getSourceUrl());
            // A failed download also shows up here as length 0, since the downloader returns the
            // file even when nothing was written and File.length() reports 0 for a missing file.
            if (file.length() == 0)
                return null;

            // Width is passed as both target width and height, so sampling keeps both dimensions
            // near the text view width.
            final Bitmap bitmap = BitmapUtility.decodeSampledBitmapFromFile(file.getAbsolutePath(), taskData.getWidth(), taskData.getWidth());
            if (bitmap == null)
                return null;
            
            final Drawable drawable = new BitmapDrawable(resources, bitmap);
            // A new Drawable has empty bounds, and Html image spans draw at the bounds, so set
            // them to the bitmap's own size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
        catch (final Throwable t)
        {
            // Any throwable, decode errors included, becomes null so onPostExecute takes the
            // failure path instead of the task crashing.
            s_logger.severe(String.format("Unable to obtain drawable: %s", t.getMessage()));
            return null;
        }
    }

    /**
     * Complete current task processing.
     * Notify respective {@link #taskListener} with {@link #taskData} followed by download result.
     */
    @Override
    protected void onPostExecute(Drawable drawable)
    {
        // Runs on the UI thread, so listeners may touch views directly.
        if (drawable == null)
        {
			s_logger.log(Level.SEVERE, String.format("calling onfailed for : %s", taskData.getSourceUrl()));
            taskListener.onFailed(taskData);
        }
        else
            taskListener.onSuccess(taskData, drawable);
    }
}
