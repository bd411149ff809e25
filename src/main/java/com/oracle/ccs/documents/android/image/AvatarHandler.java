package com.oracle.ccs.documents.android.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

import oracle.webcenter.sync.data.User;

/**
 * a class to define an action that could be initiated when an avatar is clicked
 */
public interface AvatarHandler {

    /**
     * @param activity the activity containing the selected avatar
     * @param userId   the selected avatar
     */
    void showAvatarUploadDialog(FragmentActivity activity, String userId);

    /**
     * get thumbnail image of the user. May return null if not available
     *
     * @param context the context used to load the avatar
     * @param user    the user whose avatar is requested
     * @return a {@link Drawable} object of an avatar thumbnail for the user, or
     * null if the avatar is not found
     */
    Drawable downloadAvatar(Context context, User user);

    /**
     * @return the disk cache holding the avatar images, or null if the handler
     * has none
     */
    ImageDiskCache getDiskCache();
}
