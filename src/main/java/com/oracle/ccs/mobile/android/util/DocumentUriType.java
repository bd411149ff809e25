/*
 * Describes a URI served by a document provider: name and size come from a cached query for the
 * openable display name and size columns, and the thumbnail is requested from DocumentsContract at
 * the size of the gallery placeholder drawable. The thumbnail call runs on its own single-thread
 * executor and is abandoned after THUMB_TIMEOUT milliseconds, returning null on timeout or any
 * error. Unlike its parent, a failure in the query is not caught, so the cache stays empty and the
 * exception reaches the caller.
 */
package com.oracle.ccs.mobile.android.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.ui.BitmapOptions;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DocumentUriType extends ContentUriType
{
    /**
     * Shared by all instances; filled once when the class loads from the placeholder's measured
     * width and height.
     */
    private static Point m_bitmapSize = new Point();
    static {
        BitmapFactory.Options options = BitmapOptions.decode(R.drawable.gallery_placeholder);
        m_bitmapSize.x = options.outWidth;
        m_bitmapSize.y = options.outHeight;
    }
    private final static String[] s_documentColumns = new String[]{ OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

    public DocumentUriType(Uri contentUri) {
        super(contentUri);
    }

    @Override
    public long getSize() {
        return getSizeAndName().size;
    }

    @Override
    public Type getType() {
        return Type.DOCUMENT;
    }

    @Override
    public String getDisplayName() {
        return getSizeAndName().name;
    }


    /**
     * Thumbnail wait in milliseconds; not final, so changing it affects every instance at run
     * time.
     */
    static long THUMB_TIMEOUT = 2000;
    @Override
    public Bitmap getThumbnail() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final CancellationSignal cs = new CancellationSignal();
        Future<Bitmap> submit = executor.submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return DocumentsContract.getDocumentThumbnail(m_contentResolver, m_uri, m_bitmapSize, cs);
            }
        });
        // shutdown lets the already submitted task finish and then lets the thread end, so no
        // executor outlives this call's work.
        executor.shutdown();

        Bitmap bitmap = null;
        try {
            bitmap = submit.get(THUMB_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            // The signal asks the provider to stop its work and cancel(true) interrupts the worker
            // thread; bitmap stays null.
            cs.cancel();
            submit.cancel(true);
        }

        return bitmap;
    }



    @Override
    public SizeName getSizeAndName () {
        if(m_sizeName == null)
        {
            ContentResolver cr = GlobalContext.getContext().getContentResolver();
            Cursor cursor = null;
            try {
                //Document Provider spec requires both display name and size
                cursor = cr.query(m_uri, s_documentColumns, null, null, null);
                boolean hasRow = cursor.moveToFirst();
                //First column is the name
                String name = hasRow ? cursor.getString(0) : null;
                if (StringUtil.isBlank(name)) {
                    name = m_uri.getLastPathSegment();
                }

                //Second column is size
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // The hasRow guard keeps isNull off an empty cursor; a null or unparsable size, or
                // no row at all, ends up as 0.
                final String size = hasRow && !cursor.isNull(sizeIndex) ? cursor.getString(sizeIndex) : "Unknown";
                long fileSize = 0;
                try
                {
                    fileSize = Long.parseLong(size);
                }
                catch(NumberFormatException nfe)
                {
                }
                m_sizeName = new SizeName(fileSize, name);
            }
            finally
            {
                if (cursor != null) cursor.close();
            }
        }

        return m_sizeName;
   }
}
