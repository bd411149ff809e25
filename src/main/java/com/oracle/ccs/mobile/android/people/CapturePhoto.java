/*
 * Lets an activity get one image, either from the camera or from the gallery, after making sure
 * storage-read and camera permissions are granted. Each entry point requests both permissions when
 * one is missing. handlePermissionsResult, called from the activity's permission callback, then
 * calls the same entry point again. takePicture records the target file in m_pictureFile before
 * starting the camera, so that after result code 954 the caller can read it through getFile,
 * getUri or hasImage. The gallery is started with request code 951, and its result is not handled
 * here. checkPhotoExceedsMaxSize compares the recorded image's size with the limit in the current
 * login info.
 */
package com.oracle.ccs.mobile.android.people;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.filesystem.ApplicationFileSystem;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.File;
import java.util.logging.Logger;

import welvatec.common.modules.connect.infos.XLoginInfo;

public class CapturePhoto {

    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    public static void log(String message)
    {
        s_logger.info("[photo]+" + message);
    }

    private Activity m_activity = null;
    /**
     * The one image this object tracks; takePicture and setImageFile set it, and clear resets it
     * to null.
     */
    private File m_pictureFile = null;
    /**
     * Request codes passed to requestPermissions; handlePermissionsResult uses them to tell which
     * action to retry.
     */
    private int CAMERA_PERMISSIONS_CODE = 1;
    private int STORAGE_PERMISSIONS_CODE = 2;

    public CapturePhoto(Activity activity)
    {
        m_activity = activity;
    }

    public void clear()
    {
        m_pictureFile = null;
    }

    public boolean hasImage()
    {
        // File.length() is 0 when the file does not exist yet, so a photo the camera has not
        // written counts as no image.
        return m_pictureFile != null && m_pictureFile.length() > 0;
    }

    public File getFile() { return m_pictureFile; }
    public void setImageFile(File image) {
        m_pictureFile = image;
    }

    public Uri getUri() { return m_pictureFile != null ? Uri.fromFile(m_pictureFile) : null; }

    public void selectItemFromGallery() {
        // Both permissions are required even for the gallery; if either is missing, both are
        // requested under STORAGE_PERMISSIONS_CODE.
        if ( m_activity.checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED &&
             m_activity.checkSelfPermission( Manifest.permission.CAMERA ) == PackageManager.PERMISSION_GRANTED ) {
            final String userPrompt = m_activity.getString(R.string.upload_ctxmenu_gallery_title);
            final Intent galleryIntent = GeneralIntentGenerator.buildIntentForGallery();
            m_activity.startActivityForResult(Intent.createChooser(galleryIntent, userPrompt), 951);
        } else {
            m_activity.requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA },
                    STORAGE_PERMISSIONS_CODE);
        }
    }
    /**
     * Returns true for either of this class's request codes, whether or not permission was
     * granted, so the caller can treat the result as handled. The action is retried only when
     * both permissions were granted.
     */
    public boolean handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == STORAGE_PERMISSIONS_CODE) {
            // A result array can be empty when the request is interrupted, so the length is
            // checked before the two entries are read; the order matches the two permissions
            // requested.
            if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                selectItemFromGallery();
            }
            return true;
        } else if(requestCode == CAMERA_PERMISSIONS_CODE) {
            if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            }
            return true;
        }
        return false;
    }

    public void takePicture() {
        if ( m_activity.checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED &&
             m_activity.checkSelfPermission( Manifest.permission.CAMERA ) == PackageManager.PERMISSION_GRANTED ) {

            // The file name comes from a formatted string resource with the user's display name
            // and the current time in milliseconds, so each capture gets a new name.
            final String filename = m_activity.getString(R.string.document_temp_file, Welvatec.getUser().DisplayName, System.currentTimeMillis());
            // Set before the camera starts, so the file is known when the result comes back;
            // hasImage stays false until the camera writes to it.
            m_pictureFile = new File(ApplicationFileSystem.getExternalCameraDirectory(), filename);

            log("Taking a picture and saving it to " + m_pictureFile);

            final Intent captureIntent = GeneralIntentGenerator.buildIntentForCapturePicture(m_pictureFile);
            m_activity.startActivityForResult(captureIntent, 954);
        } else {
            m_activity.requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA },
                    CAMERA_PERMISSIONS_CODE);
        }
    }

    /**
     * Offers a two-item chooser; the item order (camera at 0, gallery at 1) must match the switch
     * in ImageSelectionDialogListener.
     */
    public void chooseCameraOrGallery() {
        CharSequence[] items = new CharSequence[2];
        items[0] = m_activity.getString(R.string.actionbar_menu_camera);
        items[1] = m_activity.getString(R.string.actionbar_menu_gallery);

        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
        // A checked item of -1 means no item starts selected.
        builder
            .setTitle(R.string.group_new_picture)
            .setCancelable(true)
            .setSingleChoiceItems(items, -1, new ImageSelectionDialogListener())
            .show();

    }

    /**
     * Used to get user preference for selecting an image using the camera or from the gallery.
     */
    private final class ImageSelectionDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // The dialog is dismissed first so that a permission prompt or the camera appears over
            // a closed dialog.
            dialog.dismiss();

            switch (which) {
                case 0:
                    takePicture();
                    break;
                case 1:
                    selectItemFromGallery();
                    break;
            }
        }
    }
    /**
     * Returns false whenever the login info has the size limit disabled. Otherwise the size comes
     * from the file length or, when that is 0 but a file is set, from the content resolver's SIZE
     * column. For example, with a limit of 5,000,000 and a 6,200,000-byte photo, the result is
     * true.
     */
    public boolean checkPhotoExceedsMaxSize() {
        final XLoginInfo loginInfo = Welvatec.getLoginInfo();
        boolean pictureExceedsMaximumSize = false;

        if ( loginInfo.MaximumFileSizeEnabled  ) {
            // Stays 0 when no size can be found, so an unknown size never exceeds a non-negative
            // limit.
            long fileSize = 0L;
            if ( hasImage() ) {
                fileSize = getFile().length();
            } else if ( getUri() != null ){
                Cursor cursor = null;
                try {
                    cursor = GlobalContext.getContext().getContentResolver().query(getUri(),
                            new String[] { MediaStore.MediaColumns.SIZE}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        fileSize = cursor.getInt(0);
                    }
                } finally {
                    // The cursor is closed in finally so it is released even when the query or
                    // read throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            if ( fileSize > loginInfo.MaximumFileSize ) {
                pictureExceedsMaximumSize = true;
            }
        }

        return pictureExceedsMaximumSize;
    }
}
