/*
 * Lets the user crop a picked image and saves the result as a new JPEG in the external MediaStore
 * images collection. onCreate reads the source URI from the intent extras, decodes a downsampled
 * bitmap and shows it. A background job then runs the face-detection runnable, which places a
 * default centred square crop box on the UI thread and stores it in m_cropView. Rotate rotates the
 * bitmap and reruns that runnable, and Save copies the crop box's pixels and writes them off the
 * UI thread. The result intent carries the source image's id and the new image's URI.
 */
package com.oracle.ccs.mobile.android.bitmap;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CropImageActivity
        extends MonitoredActivity
        implements View.OnClickListener {
    protected final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    /**
     * Negative sentinels for the pictures-remaining count: showStorageToast treats -1 as a missing
     * or still-checking card, and any other value below 1, including -2, as not enough space.
     */
    public static final int NO_STORAGE_ERROR = -1;
    public static final int CANNOT_STAT_ERROR = -2;

    /**
     * Target size for the longer side when decoding. getBitmap picks a power-of-two sample size
     * that brings the longer side near this value, so the result can land somewhat above or below
     * it.
     */
    final int IMAGE_MAX_SIZE = 1024;
    private final Bitmap.CompressFormat m_outputFormat = Bitmap.CompressFormat.JPEG;

    private ContentResolver m_contentResolver;
    boolean m_saving; // Whether the "save" button is already clicked.
    Runnable m_faceDetectionRunnable;
    boolean m_waitingToPick; // Whether we are waiting for the user to pick a face.

    private final Handler m_handler = new Handler();
    private CropImageView m_imageView;
    /**
     * Crop box used by Save. It stays null, and Save does nothing, until the face-detection step
     * finds exactly one highlight view.
     */
    CroppingView m_cropView;
    private Bitmap m_bitmap;
    /**
     * Handed to BitmapManager in onPause to cancel decoding on the threads this set holds.
     */
    private final BitmapManager.ThreadSet m_decodingThreads = new BitmapManager.ThreadSet();

    private Button m_buttonRotate;
    private Button m_buttonSave;
    private Button m_buttonCancel;
    private Uri m_imageUri;

    public CropImageActivity() {
        m_faceDetectionRunnable = new Runnable() {
            float m_scale = 1F;
            Matrix m_imageMatrix;
            int m_numFaces;

            @Override
            public void run() {
                // Captures the view's current matrix so the default box is mapped with the bitmap
                // as currently displayed. The box itself is built later, in the posted step.
                m_imageMatrix = m_imageView.getImageMatrix();
                m_scale = 1.0F / m_scale;
                // Highlight views are changed only inside this posted runnable, so the change
                // happens on the handler's thread even when run() is called from the background
                // job.
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_waitingToPick = m_numFaces > 1;
                        makeDefault();
                        m_imageView.invalidate();
                        // m_cropView is assigned and focused only when exactly one box exists.
                        if (m_imageView.m_highlightViews.size() == 1) {
                            m_cropView = m_imageView.m_highlightViews.get(0);
                            m_cropView.setFocus(true);
                        }

                        if (m_numFaces > 1) {
                            Toast.makeText(CropImageActivity.this, "Multi face crop help", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
            }

            // Builds a centred square in bitmap pixels whose side is four fifths of the shorter
            // side. For example, a 1000x750 bitmap gives side 750*4/5 = 600 and the rect (200, 75,
            // 800, 675). Existing highlight views are cleared first, so after a rotation the old
            // box does not remain.
            private void makeDefault() {
                CroppingView HighlightView = new CroppingView(m_imageView);
                int width = m_bitmap.getWidth();
                int height = m_bitmap.getHeight();
                Rect rect = new Rect(0, 0, width, height);
                int cropWidth = Math.min(width, height) * 4 / 5;
                @SuppressWarnings("SuspiciousNameCombination")
                int cropHeight = cropWidth;
                int x = (width - cropWidth) / 2;
                int y = (height - cropHeight) / 2;
                RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
                HighlightView.setup(m_imageMatrix, rect, cropRect);
                m_imageView.m_highlightViews.clear();
                m_imageView.add(HighlightView);
            }
        };

    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResourceId());

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        initializeIntentExtras(extras);

        initializeViews();
        m_contentResolver = getContentResolver();
        // getBitmap needs both m_imageUri from the extras and m_contentResolver, so it must come
        // after both are assigned.
        m_bitmap = getBitmap(m_imageUri);

        // Check for the storage to be present.
        showStorageToast(this);

        // A null bitmap means the URI could not be opened or decoded. The activity closes without
        // setting a result, so the caller receives RESULT_CANCELED; the storage toast above still
        // shows.
        if (m_bitmap == null) {
            s_logger.warning("unable to decode bitmap using uri " + m_imageUri + ", closing");
            finish();
            return;
        }

        // Make UI fullscreen.
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Reached only with a non-null bitmap, since makeDefault reads its width and height.
        startFaceDetection();
    }

    protected final void initializeViews() {
        m_imageView = (CropImageView) findViewById(R.id.crop_image);
        m_buttonRotate = (Button) findViewById(R.id.crop_rotate);
        m_buttonSave = (Button) findViewById(R.id.crop_save);
        m_buttonCancel = (Button) findViewById(R.id.crop_cancel);
        m_buttonRotate.setOnClickListener(this);
        m_buttonSave.setOnClickListener(this);
        m_buttonCancel.setOnClickListener(this);
    }


    /**
     * Decodes in two passes over two separate streams: the first reads only the dimensions, and
     * the second decodes with a power-of-two inSampleSize. If a stream cannot be opened, the
     * failure is logged and null is returned.
     */
    private Bitmap getBitmap(Uri uri) {

        Bitmap bitmap = null;
        try {
            InputStream in = m_contentResolver.openInputStream(uri);

            BitmapFactory.Options outDimensions = new BitmapFactory.Options();
            outDimensions.inJustDecodeBounds = true;
            // A bounds-only decode reads the stream without allocating pixels. The stream is used
            // up afterwards, so the URI is opened again for the real decode.
            BitmapFactory.decodeStream(in, null, outDimensions);
            in.close();

            // Downsample by a power of two so the longer side gets close to IMAGE_MAX_SIZE.
            int scale = 1;
            if (outDimensions.outHeight > IMAGE_MAX_SIZE || outDimensions.outWidth > IMAGE_MAX_SIZE) {
                // Rounds log2(longer side / 1024). A 4000x3000 image gives log(1024/4000)/log(0.5)
                // ≈ 1.97, which rounds to 2, so the scale is 4 and the result 1000x750. A
                // 1500x1000 image gives ≈ 0.55, which rounds to 1, so the scale is 2 and the
                // result 750x500.
                scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(outDimensions.outHeight, outDimensions.outWidth)) / Math.log(0.5)));
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            in = m_contentResolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();

        } catch (FileNotFoundException e) {
            s_logger.log(Level.SEVERE, "file " + uri.toString() + " not found");
        } catch (IOException e) {
            s_logger.log(Level.SEVERE, "file " + uri.toString() + " not found");
        }
        return bitmap;
    }

    protected final void initializeIntentExtras(Bundle extras) {
        // The launching intent must carry extras. The URI under this key is the image to crop, and
        // saveOutput also parses it for the returned gallery id.
        m_imageUri = extras.getParcelable("osn.intent.uri");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_rotate:
                // Rot 90 degrees
                m_bitmap = BitmapUtil.rotateImage(m_bitmap, 90);
                RotateBitmap rotateBitmap = new RotateBitmap(m_bitmap);
                m_imageView.setImageRotateBitmapResetBase(rotateBitmap, true);
                // Called directly on the UI thread. The box itself is rebuilt in a later handler
                // message.
                m_faceDetectionRunnable.run();
                break;
            case R.id.crop_save:
                onSaveClicked();
                break;
            case R.id.crop_cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the bitmap, then starts a background job. The job waits until a UI-thread step has
     * settled the view, and only then runs face detection, so the runnable reads a matrix that
     * matches the displayed bitmap.
     */
    private void startFaceDetection() {

        // Nothing is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        m_imageView.setImageBitmapResetBase(m_bitmap, true);

        BitmapUtil.startBackgroundJob(this, null, "Please wait…", new Runnable() {
                    public void run() {
                        // The latch blocks this background thread until the posted step has run.
                        // Without it, the runnable could read the image matrix before centring is
                        // applied.
                        final CountDownLatch latch = new CountDownLatch(1);
                        final Bitmap b = m_bitmap;
                        m_handler.post(new Runnable() {
                            public void run() {
                                // b was read on the background thread. The view and m_bitmap are
                                // swapped only when m_bitmap has since changed to a different
                                // bitmap.
                                if (b != m_bitmap && b != null) {
                                    m_imageView.setImageBitmapResetBase(b, true);
                                    m_bitmap.recycle();
                                    m_bitmap = b;
                                }
                                if (m_imageView.getScale() == 1F) {
                                    m_imageView.center(true, true);
                                }
                                latch.countDown();
                            }
                        });
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            // An interrupt while waiting is rethrown unchecked, which ends the job
                            // without running face detection.
                            throw new RuntimeException(e);
                        }
                        m_faceDetectionRunnable.run();
                    }
                }, m_handler);
    }

    /**
     * m_saving is set and never cleared here, so later taps are ignored. saveOutput finishes the
     * activity whether compression succeeds or fails.
     */
    private void onSaveClicked() {

        if (m_saving) {
            return;
        }

        if (m_cropView == null) {
            return;
        }

        m_saving = true;

        // Get the cropped area in the image.
        Rect r = m_cropView.getCropRect();
        // The crop rect is used as a source rectangle in m_bitmap's pixels and copied 1:1 into a
        // bitmap of the same size. RGB_565 stores 16 bits per pixel and has no alpha channel.
        int width = r.width();
        int height = r.height();
        final Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(croppedImage);
        Rect dstRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(m_bitmap, r, dstRect, null);

        // Only compression and the MediaStore work run in the background. The pixel copy above has
        // already run on the UI thread.
        BitmapUtil.startBackgroundJob(this, null, "Saving image", new Runnable() {
            public void run() {
                saveOutput(croppedImage);
            }
        }, m_handler);
    }

    /**
     * Creates a new MediaStore image row, writes the JPEG to the file behind it, corrects the
     * row's SIZE, and returns both the source id and the new URI to the caller.
     */
    private void saveOutput(Bitmap croppedImage) {

        ContentValues values = new ContentValues();
        // The title comes from a string resource, filled with the user's name and the current time
        // in milliseconds.
        values.put(MediaStore.Images.Media.TITLE, getString(R.string.document_temp_file, Welvatec.getUser().Name, System.currentTimeMillis()));
        Uri photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // Makes sure a file exists at the row's path before openOutputStream writes to it.
        assureTempFileExists(photoUri);

        boolean success = false;
        OutputStream outputStream = null;
        try {
            outputStream = m_contentResolver.openOutputStream(photoUri);
            if (outputStream != null) {
                // Quality 100 is the highest JPEG setting. A null stream or a false return leaves
                // success false.
                success = croppedImage.compress(m_outputFormat, 100, outputStream);
            }
        } catch (IOException ex) {
            s_logger.log(Level.SEVERE, "Cannot open file: " + photoUri, ex);
        } finally {
            BitmapUtil.closeSilently(outputStream);
        }

        // A failed compression is logged and the activity finishes with RESULT_CANCELED.
        if (!success) {
            s_logger.log(Level.SEVERE, "Unable to compress bitmap for {0}", photoUri);
            setResult(Activity.RESULT_CANCELED);
            croppedImage.recycle();
            finish();
            return;
        }

        // captured file size will be reported by the system only after its handler scanned it, but it is just saved here,
        // so we have to manually update media provider with its new size

        updateMediaProviderWithFileSize(photoUri);

        //check updated file again
        FileInputStream fis = null;
        try {
            // Reopens the saved image as a file stream. Failures are only logged and do not change
            // the result.
            fis = (FileInputStream) m_contentResolver.openInputStream(photoUri);
            fis.getFD();
        } catch (FileNotFoundException e) {
            s_logger.log(Level.SEVERE, e.getMessage(), e);
        } catch (IOException ex) {
            s_logger.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                }
            }
        }

        // parseId reads the numeric last path segment of the source URI, and that number is
        // returned as the gallery id.
        long id = ContentUris.parseId(m_imageUri);
        Intent intent = new Intent();
        intent.putExtra("osn.intent.gallery.id", id);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        setResult(Activity.RESULT_OK, intent);

        croppedImage.recycle();
        finish();
    }

    /**
     * Queries the row's DATA column for its on-disk path, then creates the parent directories and
     * an empty file if the file is absent. IO failures are only printed, and the save goes on to
     * openOutputStream.
     */
    private void assureTempFileExists(Uri uri) {
        Cursor cursor = null;

        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = GlobalContext.getContext().getContentResolver().query(uri, proj, null, null, null);
            cursor.moveToFirst();
            String filePath = cursor.getString(0);

            File tempFile = new File(filePath);
            if (!tempFile.exists()) {
                tempFile.getParentFile().mkdirs();
                tempFile.createNewFile();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the file's length through its DATA path and writes it to the SIZE column of the row
     * whose _id equals the URI's id. File.length returns 0 for a missing file.
     */
    private void updateMediaProviderWithFileSize(Uri uri) {

        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = GlobalContext.getContext().getContentResolver().query(uri, filePathColumn, null, null, null);

        cursor.moveToFirst();
        String photoPath = cursor.getString(0);
        File file = new File(photoPath);
        long fileLength = file.length();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.SIZE, fileLength);
        this.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, "_id=?", new String[]{String.valueOf(ContentUris.parseId(uri))});

        cursor.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any decoding still running on the threads in m_decodingThreads when the activity
        // leaves the foreground.
        BitmapManager.instance().cancelThreadDecoding(m_decodingThreads);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // m_bitmap can be null if decoding failed, or already recycled, so both are checked before
        // recycling.
        if (m_bitmap != null && !m_bitmap.isRecycled()) {
            m_bitmap.recycle();
        }
    }

    public static void showStorageToast(Activity activity) {
        showStorageToast(activity, calculatePicturesRemaining());
    }

    public static void showStorageToast(Activity activity, int remaining) {
        String noStorageText = null;

        // -1 picks a card message from the external storage state. Any other value below 1, such
        // as 0 or -2, falls through to "Not enough space".
        if (remaining == NO_STORAGE_ERROR) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_CHECKING.equals(state)) {
                noStorageText = "Preparing card";
            } else {
                noStorageText = "No storage card";
            }
        } else if (remaining < 1) {
            noStorageText = "Not enough space";
        }

        if (noStorageText != null) {
            Toast.makeText(activity, noStorageText, Toast.LENGTH_LONG).show();
        }
    }

    public static int calculatePicturesRemaining() {
        try {
            String storageDirectory = Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(storageDirectory);
            // Free bytes are available blocks times block size, divided by 400000 bytes per
            // picture; for example, 2,000,000 free bytes gives 5. The float product avoids the int
            // overflow that multiplying the two ints would risk on large cards.
            float remaining = ((float) stat.getAvailableBlocks() * (float) stat.getBlockSize());
            return (int) (remaining / 400000F);
        } catch (Exception ex) {
            // Any exception from the storage lookup yields -2.
            return CANNOT_STAT_ERROR;
        }
    }

    protected final int getActionBarTitleResourceId() {
        // This Activity does not show an ActionBar.
        return 0;
    }

    /**
     * This layout must contain crop_image, crop_rotate, crop_save and crop_cancel, which
     * initializeViews looks up and casts.
     */
    protected final int getLayoutResourceId() {
        return R.layout.crop_rotate_image;
    }

}
