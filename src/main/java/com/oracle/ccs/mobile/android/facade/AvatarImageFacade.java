/*
 * Chooses which avatar image downloader to use and builds cache keys for user, group and author
 * avatars. getImageViewDownloader reads the screen density once from the application context and
 * keeps it in a static field. It then picks full-size profile downloaders for screens denser than
 * DENSITY_HIGH, or scaled downloaders otherwise, for either users or groups. The getImageKey
 * overloads collect a user id, a scaled picture id, a profile picture id and an image type, with a
 * missing picture id given as 0. Picture and author ids come from MemberFacade.
 */
package com.oracle.ccs.mobile.android.facade;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.image.AvatarImageDownloader;
import com.oracle.ccs.mobile.android.image.ExImageKey;
import com.oracle.ccs.mobile.android.image.GroupProfileImageDownloader;
import com.oracle.ccs.mobile.android.image.GroupScaledImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.image.ImageType;
import com.oracle.ccs.mobile.android.image.UserImageKey;
import com.oracle.ccs.mobile.android.image.UserProfileImageDownloader;
import com.oracle.ccs.mobile.android.image.UserScaledImageDownloader;
import com.oracle.ccs.mobile.android.log.LogCategory;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.data.User;

import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.common.modules.object.infos.XObjectInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.user.infos.XUserProfileInfo;
import welvatec.core.id.XObjectID;

public final class AvatarImageFacade
{
   public enum AvatarType { USER, GROUP }

   /**
    * Its only use is to log the density the first time it is read.
    */
   private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

   // ### statics

   private static int DENSITY_DPI = 0;

   // ### ctors

   private AvatarImageFacade()
   {
      super();
   }

   // ### public statics

   public static AvatarImageDownloader getImageViewDownloader(AvatarType AvatarType, ImagePlaceholder placeholder)
   {
      Resources res = GlobalContext.getContext().getResources();

      // Zero means the density has not been read yet, so the display metrics are queried and
      // logged on the first call only. Later calls reuse the stored value.
      if (DENSITY_DPI == 0)
      {
         DENSITY_DPI = res.getDisplayMetrics().densityDpi;
         s_logger.log(Level.INFO, "[UI] ImageView Downloaders will use a DPI level of {0}", DENSITY_DPI);
      }

      // Use full resolution / profile pictures for high density screens.

      if (DENSITY_DPI > DisplayMetrics.DENSITY_HIGH)
      {
         return getProfileImageViewDownload(AvatarType, placeholder);
      }
      else
      {
         return getScaledImageViewDownload(AvatarType, placeholder);
      }
   }

   /**
    * The member must not be null, because its ID is read directly. A stub user is typed STUB even
    * when also marked external, so the stub check has to stay first.
    */
   public static ImageKey getImageKey(XMemberInfo member)
   {
      long user0ID = member.ID.toLong();
      long bandID = MemberFacade.getScaledImageId(member).toLong();
      long portID = MemberFacade.getProfileImageId(member).toLong();
      ImageType type = ImageType.USER;
      if (member.isStubUser()) {
         type = ImageType.STUB;
      } else if (member.IsExternalUser) {
         type = ImageType.EXTERNAL;
      }
      return new ImageKey(user0ID, bandID, portID, type);
   }

   public static ImageKey getImageKey(User user) {
      return new UserImageKey(user);
   }

   public static ExImageKey getExImageKey(XUserInfo user) {
      return getExImageKey(user.Name);
   }

   public static ExImageKey getExImageKey(String username) {
      return new ExImageKey(username, ImageType.USER);
   }

   public static ExImageKey getExImageKey(XGroupInfo group) {
      return new ExImageKey(group.GroupExternalID, ImageType.GROUP);
   }

   /**
    * The user id comes from memberArtifactID, not from the profile. Null picture ids in the
    * profile are replaced by an id of 0 before conversion, the same fallback MemberFacade applies
    * to members.
    */
   public static ImageKey getImageKey(XObjectID memberArtifactID, XUserProfileInfo profile)
   {
      long user0ID = memberArtifactID.toLong();
      XObjectID bandID = profile.ScaledPictureID;
      XObjectID portID = profile.ProfilePictureID;
      if (bandID == null)
      {
         bandID = XObjectID.valueOf(0);
      }
      if (portID == null)
      {
         portID = XObjectID.valueOf(0);
      }
      ImageType type = ImageType.USER;
      if (profile.isStubUser()) {
         type = ImageType.STUB;
      } else if (profile.IsExternalUser) {
         type = ImageType.EXTERNAL;
      }
      return new ImageKey(user0ID, bandID.toLong(), portID.toLong(), type);
   }

   /**
    * Keys the avatar of the on-behalf-of user when one is set, otherwise the creator, and chooses
    * picture ids the same way. No STUB type is produced here. The object must be non-null, because
    * getAuthorId returns null for it and toLong is then called on that result.
    */
   public static ImageKey getAuthorImageKey(XObjectInfo object)
   {
      long user0ID = MemberFacade.getAuthorId(object).toLong();
      long bandID = MemberFacade.getAuthorScaledImageId(object).toLong();
      long portID = MemberFacade.getAuthorProfileImageId(object).toLong();
      ImageType type = (MemberFacade.isAuthorExternal(object)) ? ImageType.EXTERNAL : ImageType.USER;
      return new ImageKey(user0ID, bandID, portID, type);
   }

   // ### private statics

   private static AvatarImageDownloader getScaledImageViewDownload(AvatarType AvatarType, ImagePlaceholder placeholder)
   {
      // Maps USER and GROUP to the instance that each scaled downloader class's instanceOf returns
      // for the placeholder. getProfileImageViewDownload below does the same with the profile
      // downloaders.
      switch (AvatarType)
      {
         case USER:
            return UserScaledImageDownloader.instanceOf(placeholder);

         case GROUP:
            return GroupScaledImageDownloader.instanceOf(placeholder);

         default:
            return null;
      }
   }

   private static AvatarImageDownloader getProfileImageViewDownload(AvatarType AvatarType, ImagePlaceholder placeholder)
   {
      switch (AvatarType)
      {
         case USER:
            return UserProfileImageDownloader.instanceOf(placeholder);

         case GROUP:
            return GroupProfileImageDownloader.instanceOf(placeholder);

         default:
            return null;
      }
   }
}
