/*
 * Turns preview failures into a PreviewError, picks the drawable and string resources for each
 * error, and decodes preview bytes into bitmaps. toPreviewError classifies a Throwable, and
 * getPreviewBoilerplateResourceIds maps the resulting error to resource ids.
 * calculateMaxTextureSize supplies the size limit that decodeBitmap uses to downsample non-SVG
 * images. SVG images are not downsampled; they are rescaled after decoding.
 */
package com.oracle.ccs.documents.android.preview.document.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.util.ConnectivityUtils;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
import com.oracle.ccs.documents.android.util.InvalidSVGException;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.exception.AccessDeniedException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.SyncIOException;
import oracle.webcenter.sync.exception.UnauthorizedException;

/**
 * Helpers for mapping preview errors to UI resources and decoding preview bitmaps.
 */

public class BitmapPreviewUtils {

    // Enum of all the errors, which can occur during preview download and decoding.
    public enum PreviewError {
        UserNotLoggedIn,
        Unauthorized,
        NetworkDown,
        ServerUnreachable,
        AccessDenied,
        PreviewNotAvailable,
        PreviewTimedOut,
        PreviewNotSupported,
        DocumentPreviewError,
        FileInfected,
        FileBlocked,
        FileNotClean,
        FileNotFound,
        ServerError,
        ItemTrashed,
        ImageNotAvailable,
        Unspecified,
        Canceled,
        BillingLimit
    }

    /**
     * Converts Throwable into an instance of PreviewError
     *
     * @param throwable
     * @return instance of PreviewError
     */
    public static PreviewError toPreviewError(Throwable throwable) {
        // Checks run in order and the first matching type decides the result. An exception
        // matching several types gets the earliest branch's error.
        if (throwable instanceof ConnectivityUtils.NetworkNotReadyException) {
            return PreviewError.NetworkDown;
        }
        if (throwable instanceof UnauthorizedException) {
            return PreviewError.Unauthorized;
        }
        if (throwable instanceof SyncIOException) {
            return PreviewError.ServerUnreachable;
        }
        if (throwable instanceof ResourceIsInTrashException) {
            return PreviewError.ItemTrashed;
        }
        if (throwable instanceof AccessDeniedException) {
            return PreviewError.AccessDenied;
        }
        if (throwable instanceof ResourceNotFoundException) {
            return PreviewError.FileNotFound;
        }
        if (throwable instanceof InvalidSVGException) {
            return PreviewError.PreviewNotAvailable;
        }
        if (throwable instanceof SyncException) {
            // Billing is checked before virus-scan blocking, so an exception matching both yields
            // BillingLimit. Any other SyncException falls through to ImageNotAvailable.
            if (SyncAsyncTaskFailure.isBillingException((Exception) throwable)) {
                return PreviewError.BillingLimit;
            } else if (SyncAsyncTaskFailure.isVirusScanBlockedException((Exception) throwable)) {
                return PreviewError.FileNotClean;
            }

            return PreviewError.ImageNotAvailable;
        }

        // A null throwable matches no instanceof test, so it also ends here.
        return PreviewError.Unspecified;
    }

    /**
     * Returns three ids in fixed positions: a drawable, then a string resource, then the error
     * text string. Callers must index by position. Each case overrides only some of these
     * defaults. A null previewError throws NullPointerException at the switch.
     */
    public static int[] getPreviewBoilerplateResourceIds(BitmapPreviewUtils.PreviewError previewError) {
        int errorTextId = R.string.document_preview_creation_error;
        int noConnectionDrawableId = R.drawable.boilerplate_no_connection;
        int preparingDrawableId = R.string.document_preview_boilerplate_error;

        // UserNotLoggedIn, ServerError, Unspecified and Canceled have no case and take the default
        // branch.
        switch (previewError) {
            case Unauthorized:
                noConnectionDrawableId = R.drawable.boilerplate_error;
                errorTextId = R.string.error_unauthorized;
                break;
            // NetworkDown and ServerUnreachable keep the no-connection drawable and change only
            // the error text.
            case NetworkDown:
                errorTextId = R.string.no_connection_no_internet;
                break;
            case ServerUnreachable:
                errorTextId = R.string.document_preview_page_server_error;
                break;
            case AccessDenied:
            case FileNotFound:
                noConnectionDrawableId = R.drawable.boilerplate_error; // in this cases do not use dashed box
                errorTextId = R.string.document_preview_access_error;
                break;
            case PreviewNotAvailable:
                noConnectionDrawableId = R.drawable.watermark_noimage;
                errorTextId = R.string.document_preview_not_available_error;
                break;
            case PreviewTimedOut:
                noConnectionDrawableId = R.drawable.watermark_noimage;
                errorTextId = R.string.document_preview_not_available_timeout;
                break;
            case PreviewNotSupported:
                noConnectionDrawableId = R.drawable.watermark_noimage;
                errorTextId = R.string.document_preview_not_supported_type_size_error;
                break;
            // DocumentPreviewError keeps the default creation-error text.
            case DocumentPreviewError:
                noConnectionDrawableId = R.drawable.watermark_noimage;
                break;
            case FileInfected:
                noConnectionDrawableId = R.drawable.boilerplate_error;
                errorTextId = R.string.notification_infected_file_text;
                break;
            case FileBlocked:
                noConnectionDrawableId = R.drawable.boilerplate_error;
                // FileBlocked is the only case that replaces the second entry of the result.
                preparingDrawableId = R.string.notification_blocked_virus_scan_in_progress_boilerplate;
                errorTextId = R.string.notification_blocked_virus_scan_file_text;
                break;
            case FileNotClean:
                noConnectionDrawableId = R.drawable.boilerplate_error;
                errorTextId = R.string.notification_blocked_virus_not_clean_text;
                break;
            case ItemTrashed:
                noConnectionDrawableId = R.drawable.boilerplate_error;
                errorTextId = R.string.error_resource_in_trash;
                break;
            case ImageNotAvailable:
                noConnectionDrawableId = R.drawable.watermark_noimage;
                errorTextId = R.string.document_preview_page_error;
                break;
            case BillingLimit:
                noConnectionDrawableId = R.drawable.boilerplate_error;
                errorTextId = R.string.billing_general_over_limit;
                break;
            default:
                noConnectionDrawableId = R.drawable.boilerplate_error;
                break;
        }
        // For example, NetworkDown yields {boilerplate_no_connection,
        // document_preview_boilerplate_error, no_connection_no_internet}.
        return new int[]{ noConnectionDrawableId, preparingDrawableId, errorTextId };
    }

    /**
     * Returns the given texture size if it is non-zero; otherwise queries the
     * maximum GL texture size, using at least 2048
     *
     * @param textureSize
     * @return texture size
     */
    public static int calculateMaxTextureSize(int textureSize) {
        // Zero means the size is not yet known, so it is read from GL. Any other value, even a
        // negative one, is returned unchanged.
        if (textureSize == 0) {
            final int[] maxSize = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
            // The floor also covers a query that reports less. For example, a reported 4096 gives
            // 4096, and a reported 0 gives 2048.
            textureSize = Math.max(maxSize[0], 2048); // a minimum of 2048 is used
        }

        return textureSize;
    }

    /**
     * Decode the bitmap specified, sampling down if needed to meet maxSize.
     */
    public static Bitmap decodeBitmap(int maxSize, byte[] data) {
        // Always takes the non-SVG path, so the image is downsampled to fit maxSize.
        return decodeBitmap(maxSize, data, false, 0, 0);
    }

    public static Bitmap decodeBitmap(int maxSize, byte[] data, boolean isSvg, int validDp, int targetDensity) {
        // set default options
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        // RGB_565 stores two bytes per pixel and drops the alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // all bitmaps are decoded down to size for texture requirements
        // except svg bitmaps
        if(!isSvg) {
            // A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int maxDimension = Math.max(options.outHeight, options.outWidth);
            options.inSampleSize = 1;
            // The sample size doubles until the larger side, divided with integer division, fits
            // maxSize. For example, 5000 against 2048 goes 5000, then 2500, then 1250, ending with
            // an inSampleSize of 4.
            while ((maxDimension / options.inSampleSize) > maxSize) {
                options.inSampleSize *= 2;
            }
            // This must be reset, or the second decode would again return no pixels.
            options.inJustDecodeBounds = false;
        }

        // BitmapFactory returns null when the bytes cannot be decoded, and that null is passed
        // back to the caller.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // scale the svg bitmaps that are too small or too big
        if (isSvg && bitmap != null) {
            // The ratio-preserving factor is computed by GraphicsUtil in FILL mode against a
            // validDp-by-validDp box. This scales up small SVG renders and scales down large ones.
            float scale = GraphicsUtil.getScalePreserveRatio(bitmap.getWidth(), bitmap.getHeight(), validDp, validDp, GraphicsUtil.CropAndScaleMode.FILL);
            // Bilinear filtering is requested. toPixelSize keeps each side at least one pixel.
            bitmap = Bitmap.createScaledBitmap(bitmap, toPixelSize(bitmap.getWidth() * scale), toPixelSize(bitmap.getHeight() * scale), true);
            // The density tag controls how the bitmap is scaled when drawn.
            bitmap.setDensity(targetDensity);
        }

        return bitmap;
    }

    /**
     * Truncates toward zero, then clamps to 1, because createScaledBitmap rejects zero sizes. For
     * example, 0.7 gives 1 and 10.9 gives 10.
     */
    private static int toPixelSize(float pixelsVal) {
        return Math.max(1, (int)pixelsVal);
    }
}
