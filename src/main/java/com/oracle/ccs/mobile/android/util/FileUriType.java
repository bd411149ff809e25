/*
 * Describes a local file URI through a java.io.File built from the URI path: size, name and MIME
 * type are read from the file on each call with no caching. The thumbnail is the type icon that
 * FileImage picks for the file name, except when that icon is the generic image icon, in which
 * case the picture itself is decoded from disk and reduced toward the size of the gallery
 * placeholder. A missing file reports length 0, and a picture that cannot be opened falls back to
 * the document placeholder bitmap.
 */
package com.oracle.ccs.mobile.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.oracle.ccs.documents.android.image.ImageUtils;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.document.util.FileImage;
import com.oracle.ccs.mobile.android.filesystem.DeviceFileSystem;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.ui.BitmapOptions;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUriType extends UriType
{
    final File m_file;
    
    public FileUriType(Uri fileUri)
    {
        super(fileUri);
        m_file = new File(fileUri.getPath());
    }

    @Override
    public long getSize () {
        return m_file.length();
    }

    @Override
    public String getDisplayName () {
         return m_file.getName();
    }


    @Override
    public SizeName getSizeAndName () {
        return new SizeName(m_file.length(),m_file.getName());
    }


    @Override
    public Type getType () {
        return Type.FILE;
    }

    @Override
    public Bitmap getThumbnail ()
    {
        // Only names that map to the image icon take the slower decode path below.
        final int icon = FileImage.getImageResource(m_uri.getLastPathSegment());
        if(icon != R.drawable.ic_ico_file_image) {
            return ImageUtils.getBitmap(GlobalContext.getContext(), icon);
        }

        return makeBitmapFromPictureFile(m_file);
    }

    private Bitmap makeBitmapFromPictureFile(File p_picture)
    {
        try
        {
            int dstHeight;
            int dstWidth;

            {
                // The placeholder's dimensions set the target thumbnail size.
                BitmapFactory.Options options = BitmapOptions.decode(R.drawable.gallery_placeholder);
                dstHeight = options.outHeight;
                dstWidth = options.outWidth;
            }

            // Bounds are read first so the real decode can subsample instead of loading the
            // full-size image.
            int scale = calculateScale(dstHeight, dstWidth, p_picture);

            BitmapFactory.Options bfo = new BitmapFactory.Options();
            bfo.inSampleSize = scale;
            bfo.inInputShareable = true;
            bfo.inPurgeable = true;

            FileInputStream fs = new FileInputStream(p_picture);

            Bitmap bm;
            try
            {
                bm = BitmapFactory.decodeStream(fs, null, bfo);
            }
            finally
            {
                closeQuietly(fs);
            }
            // Scale smaller bitmap to the bigger one needed.
            if (bm != null)
            {
                int bmHeight = bfo.outHeight;
                int bmWidth = bfo.outWidth;

                bm = scaleBitmap(bmHeight, bmWidth, bm);
            }

            bm = BitmapFactory.decodeFile(p_picture.getPath(), bfo);

            return bm;
        }
        catch(FileNotFoundException notFound)
        {
            // Reached when either FileInputStream cannot open the file.
            return BitmapFactory.decodeResource(GlobalContext.getContext().getResources(), ImagePlaceholder.DOCUMENT_THUMBNAIL_LIST.getResourceId());
        }
    }

    /**
     * Only shrinks: when both targets and both bitmap sides are positive and the bitmap is larger
     * on either side, it is resized to exactly p_width by p_height, which can change its aspect
     * ratio; e.g. a 300×200 bitmap with a 200×150 target becomes 200×150.
     */
    private Bitmap scaleBitmap(int p_height, int p_width, Bitmap p_bitmap)
    {
        final int bitMapWidth = p_bitmap.getWidth();
        final int bitMapHeight = p_bitmap.getHeight();

        if (p_width > 0
            && p_height > 0
            && bitMapWidth > 0
            && bitMapHeight > 0
            && (p_width < bitMapWidth || p_height < bitMapHeight))
        {
            p_bitmap = Bitmap.createScaledBitmap(p_bitmap, p_width, p_height, true);
        }

        return p_bitmap;
    }

    /**
     * Finds the largest power-of-two sample size that keeps both halved sides at or above the
     * target; for a 4000×3000 image and a 200×150 target it halves four times (2000×1500,
     * 1000×750, 500×375, 250×187) and returns 16, since 125 is below 200.
     */
    private int calculateScale(int p_height, int p_width, File p_picture) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        FileInputStream fs = new FileInputStream(p_picture);
        try
        {
            BitmapFactory.decodeStream(fs, null, options);
        }
        finally
        {
            closeQuietly(fs);
        }

        // This is a BitmapFactory setting called inSampleSize.
        // inSampleSize uses a power of 2. i.e. 1,2,4,8,16,...
        int scale = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        while (true)
        {
            if (width / 2 < p_width)
            {
                break;
            }
            else if (height / 2 < p_height)
            {
                break;
            }
            else
            {
                width /= 2;
                height /= 2;
                scale *= 2;
            }
        }
        return scale;
    }

    /**
     * Close errors are ignored so they cannot hide the decode result or an exception already in
     * flight.
     */
    private static void closeQuietly(FileInputStream p_stream)
    {
        try
        {
            p_stream.close();
        }
        catch (IOException ignored)
        {
        }
    }

    @Override
    public String getMimeType ()
    {
        // Only the file name is passed, so the type is derived from the name and not from the file
        // contents.
        return DeviceFileSystem.getMimeType(m_file.getName());
    }
}
