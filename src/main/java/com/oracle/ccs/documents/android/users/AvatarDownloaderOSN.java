/*
 * Process-wide avatar loader on top of UserScaledImageDownloader. getBitmap answers from the cache
 * or starts a download, returning the placeholder or null meanwhile. When a download finishes with
 * no ImageView attached, each registered AvatarDownloadingStatus callback gets the user and
 * bitmap. Callers therefore register with setCallback, request a bitmap, and redraw once the
 * callback fires.
 */
package com.oracle.ccs.documents.android.users;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.image.UserImageKey;
import com.oracle.ccs.mobile.android.image.UserScaledImageDownloader;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.User;

public final class AvatarDownloaderOSN extends UserScaledImageDownloader
{
  public static interface AvatarDownloadingStatus
  {

    public abstract void avatarDownloaded(User user, Bitmap bitmap);
  }

  private AvatarDownloaderOSN(ImagePlaceholder placeHolder, Context context)
  {
    super(placeHolder);
    callbacks = new HashSet<>();
    // Keeps the Resources of the context used at first creation for the getBitmap(User, boolean)
    // overload.
    resources = context.getResources();
  }

  /**
   * Lazily creates one instance; synchronized so concurrent first calls share it. Contexts passed
   * on later calls are ignored.
   */
  public static synchronized AvatarDownloaderOSN instanceOf(Context context)
  {
    if(singleton == null)
      singleton = new AvatarDownloaderOSN(ImagePlaceholder.ANNOTATION_USER, context);
    return singleton;
  }

  public static Drawable downloadAvatar(Context context, User user)
  {
    // Uses the fallback path, so the drawable shows the placeholder until the avatar is cached.
    return instanceOf(context).getDrawable(context.getResources(), user);
  }

  public Drawable getDrawable(Resources resources, User user)
  {
    log("getDrawable for user:" + (user != null ? user.getName() : null));
    return new BitmapDrawable(resources, getBitmap(resources, user, true));
  }

  public final Bitmap getBitmap(User user, boolean fallback)
  {
    return getBitmap(resources, user, fallback);
  }

  public final Bitmap getBitmap(Resources resources, User user, boolean fallback)
  {
    log("getBitmap for user:" + (user != null ? user.getName() : null));
    Bitmap holder = getPlaceholder();
    if(user == null)
    {
      log("null user, return placeholder");
      if(fallback)
        return holder;
      else
        return null;
    }
    // The cache key is derived from the user by AvatarImageFacade.
    ImageKey key = AvatarImageFacade.getImageKey(user);
    Bitmap avatar = getCachedImage(key);
    if(avatar == null)
    {
      log("no cached image, start download...");
      // The download result arrives later through downloadComplete; this call still returns the
      // fallback.
      download(key, resources);
    } else
    {
      log("cache hit!");
    }
    // A cached placeholder counts as no avatar. On a cache miss, fallback false returns null and
    // fallback true returns the placeholder.
    if(avatar == holder || avatar == null)
      if(fallback)
        avatar = holder;
      else
        avatar = null;
    return avatar;
  }

  protected void downloadComplete(ImageView imagView, Bitmap bmp, ImageKey key)
  {
    // With a view, the base class handles the result; without one, the listeners are told.
    if(imagView != null)
    {
      super.downloadComplete(imagView, bmp, key);
    } else
    {
      User user;
      if(key instanceof UserImageKey)
      {
        user = ((UserImageKey)key).getUser();
        log("download complete for user:" + user.getName());
      } else
      {
        // Keys that are not UserImageKey reach the callbacks with a null user.
        user = null;
      }
      if(callbacks != null)
      {
        for(AvatarDownloadingStatus cb : callbacks)
          cb.avatarDownloaded(user, bmp);
      }
    }
  }

  public void setCallback(AvatarDownloadingStatus callback)
  {
    callbacks.add(callback);
  }

  public void removeCallback(AvatarDownloadingStatus callback)
  {
    callbacks.remove(callback);
  }

  private static final Logger LOG = LogUtil.getLogger(AvatarDownloaderOSN.class);
  private static AvatarDownloaderOSN singleton = null;
  private Resources resources;
  /**
   * A HashSet, so registering the same callback twice notifies it once.
   */
  private Set<AvatarDownloadingStatus> callbacks;
}
