/*
 * Reads user and author details from member, artifact, document and version records, replacing
 * absent values with defaults so that callers such as AvatarImageFacade get usable ids. When an
 * artifact was created on behalf of another user, that user's id, name and pictures take
 * precedence over the creator's. Picture-id getters return an id of 0 for a null record or a null
 * field. Name and author-id getters return null for a null record, and the boolean checks return
 * false.
 */
package com.oracle.ccs.mobile.android.facade;

import welvatec.common.modules.document.infos.XDocumentInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.common.modules.object.infos.XObjectInfo;
import welvatec.core.id.XObjectID;

public final class MemberFacade
{
   private MemberFacade()
   {
      super();
   }

   /**
    * An id of 0 stands for "no picture", both for a null member and for a member without a scaled
    * picture. getProfileImageId follows the same rule.
    */
   public static XObjectID getScaledImageId(XMemberInfo MEMBER)
   {
      if (MEMBER != null)
      {
         return (MEMBER.ScaledPictureID != null) ? MEMBER.ScaledPictureID : XObjectID.valueOf(0);
      }
      else
      {
         return XObjectID.valueOf(0);
      }
   }

   public static XObjectID getProfileImageId(XMemberInfo MEMBER)
   {
      if (MEMBER != null)
      {
         return (MEMBER.ProfilePictureID != null) ? MEMBER.ProfilePictureID : XObjectID.valueOf(0);
      }
      else
      {
         return XObjectID.valueOf(0);
      }
   }

   // Support "on behalf of"

   public static XObjectID getAuthorId(XObjectInfo ARTIFACT)
   {
      if (ARTIFACT != null)
      {
         XObjectID creatorID = ARTIFACT.CreatedByUserID;
         XObjectID onBehalfOfUserID = ARTIFACT.CreatedOnBehalfOfUserID;
         // When no on-behalf-of user is set, the creator id is returned, and that can itself be
         // null.
         return (onBehalfOfUserID != null) ? onBehalfOfUserID : creatorID;
      }
      else
      {
         return null;
      }
   }

   // Support "on behalf of"

   public static XObjectID getAuthorScaledImageId(XObjectInfo ARTIFACT)
   {
      if (ARTIFACT != null)
      {
         // The on-behalf-of picture wins even when a creator picture also exists. An id of 0 is
         // returned only when both are null.
         if (ARTIFACT.CreatedOnBehalfOfScaledPictureID != null)
         {
            return ARTIFACT.CreatedOnBehalfOfScaledPictureID;
         }
         else if (ARTIFACT.CreatedByScaledPictureID != null)
         {
            return ARTIFACT.CreatedByScaledPictureID;
         }
         else
         {
            return XObjectID.valueOf(0);
         }
      }
      else
      {
         return XObjectID.valueOf(0);
      }
   }

   public static XObjectID getAuthorScaledImageId(XObjectInfo ARTIFACT, XObjectID AUTHOR0ID)
   {
      XObjectID authorScaledImageID = getAuthorScaledImageId(ARTIFACT);
      // Falls back to AUTHOR0ID whenever the lookup gives 0. For example, an artifact with neither
      // scaled picture set returns AUTHOR0ID unchanged.
      if ((authorScaledImageID == null) || (authorScaledImageID.toLong() == 0))
      {
         return AUTHOR0ID;
      }
      else
      {
         return authorScaledImageID;
      }
   }

   public static String getAuthorDisplayName(XObjectInfo ARTIFACT)
   {
      if (ARTIFACT != null)
      {
         return (ARTIFACT.CreatedOnBehalfOfUserName != null) ? ARTIFACT.CreatedOnBehalfOfUserName : ARTIFACT.CreatedByUserName;
      }
      else
      {
         return null;
      }
   }

   /**
    * Reads only the on-behalf-of outsider flag, whereas isAuthorExternal reads only the creator's
    * external flag, so the two checks can describe different users.
    */
   public static boolean isAuthorOutsider(XObjectInfo ARTIFACT)
   {
      if (ARTIFACT != null)
      {
         return ARTIFACT.CreatedOnBehalfOfIsOutsider;
      }
      else
      {
         return false;
      }
   }

   public static boolean isAuthorExternal(XObjectInfo ARTIFACT)
   {
      if (ARTIFACT != null)
      {
         return ARTIFACT.CreatedByExternalUser;
      }
      else
      {
         return false;
      }
   }

   /**
    * Returns the modifier's name once a Document has more than one version, otherwise the
    * creator's name.
    */
   public static String getAuthorDisplayName(XDocumentInfo DOCUMENT)
   {
      if (DOCUMENT != null)
      {
         // A missing head version is treated like a first version, so the creator's name is used.
         // For example, version 3 returns the on-behalf-of modifier name if one is set.
         if ((DOCUMENT.HeadVersionInfo != null) && (DOCUMENT.HeadVersionInfo.VersionNumber != 1))
         {
            return getModifierDisplayName(DOCUMENT);
         }
         // The cast is required: without it, overload resolution would select this same method and
         // it would recurse.
         return getAuthorDisplayName((XObjectInfo) DOCUMENT);
      }
      else
      {
         return null;
      }
   }

   /**
    * Similar to getAuthorDisplayName(XDocumentInfo).
    */
   public static String getAuthorDisplayName(XVersionInfo VERSION)
   {
      if (VERSION != null)
      {
          if (VERSION.VersionNumber == 1) {
              // As with the document overload, the cast makes the call go to the XObjectInfo
              // overload instead of back into this method.
              return getAuthorDisplayName((XObjectInfo) VERSION);
          }
          return getModifierDisplayName(VERSION);
      }
      else
      {
         return null;
      }
   }

   /**
    * Prefers the "on behalf of" profile picture over the creator's one.
    */
   public static XObjectID getAuthorProfileImageId(XObjectInfo ARTIFACT)
   {
      if (ARTIFACT != null)
      {
         XObjectID profileImageID = null;
         if (ARTIFACT.CreatedOnBehalfOfProfilePictureID != null)
         {
            profileImageID = ARTIFACT.CreatedOnBehalfOfProfilePictureID;
         }
         else if (ARTIFACT.CreatedByProfilePictureID != null)
         {
            profileImageID = ARTIFACT.CreatedByProfilePictureID;
         }
         return (profileImageID != null) ? profileImageID : XObjectID.valueOf(0);
      }
      else
      {
         return XObjectID.valueOf(0);
      }
   }

   public static XObjectID getAuthorProfileImageId(XObjectInfo ARTIFACT, XObjectID AUTHOR0ID)
   {
      XObjectID authorProfileImageID = getAuthorProfileImageId(ARTIFACT);
      // Uses the same fallback as the scaled variant: a result of 0 returns AUTHOR0ID.
      if ((authorProfileImageID == null) || (authorProfileImageID.toLong() == 0))
      {
         return AUTHOR0ID;
      }
      else
      {
         return authorProfileImageID;
      }
   }

   public static String getModifierDisplayName(XObjectInfo ARTIFACT)
   {
      if (ARTIFACT != null)
      {
         // Follows the creator-name rule: the on-behalf-of modifier name wins, otherwise
         // ModifiedByUserName is returned, and it may be null.
         return (ARTIFACT.ModifiedOnBehalfOfUserName != null) ? ARTIFACT.ModifiedOnBehalfOfUserName : ARTIFACT.ModifiedByUserName;
      }
      else
      {
         return null;
      }
   }
}
