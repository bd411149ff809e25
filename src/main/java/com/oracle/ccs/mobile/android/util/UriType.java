/*
 * Maps an Android Uri to a concrete UriType subclass that reports the MIME type, kind, size,
 * thumbnail and display name of the content it points to. Callers go through getUriType, which
 * picks the subclass by scheme, then by content authority, then by path segments. Each subclass
 * receives the Uri through the protected constructor and keeps it in m_uri for its own queries.
 */
package com.oracle.ccs.mobile.android.util;

import android.graphics.Bitmap;
import android.net.Uri;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.mobile.util.StringUtil;

import java.util.List;
import java.util.logging.Logger;

public abstract class UriType {
   public abstract String getMimeType();

   public abstract Type getType();

   public abstract long getSize();

   public abstract Bitmap getThumbnail();

   public abstract String getDisplayName();

   /**
    * Pairs a byte size with a display name so that one lookup in getSizeAndName can answer both
    * getSize and getDisplayName in subclasses.
    */
   class SizeName {
      final long size;
      final String name;

      public SizeName(long size, String name) {
         this.size = size;
         this.name = name;
      }
   }

   public static enum Type {FILE, IMAGE, VIDEO, DOCUMENT, RESOURCE, PICASSA, GOOGLE_PHOTOS, SUBJECT, CONTACT, DOCS_SERVER, CONTENT};
   public abstract SizeName getSizeAndName();

   private static final Logger LOG = LogUtil.getLogger(UriType.class);
   public static final String SUBJECT = "subject";
   protected final Uri m_uri;
   private static final String CONTACT = "com.android.contacts";
   private static final String GOOGLE_PHOTOS = "com.google.android.apps.photos.contentprovider";
   private static final String PICASA = "picasa";
   private static final String VIDEO = "video";
   private static final String IMAGE = "image";
   private static final String IMAGES = "images";
   private static final String DOCUMENT = "document";
   // OWCS Documents server.
   private static final String DOCS_SERVER = "com.oracle.webcenter.cloud.documents.android.downloads";

   public static UriType getUriType(Uri uri) {
      return getType(uri);
   }

   private static UriType getType(Uri uri) {
      LOG.info("UriType.getType; uri = " + uri);
      if (uri == null) {
         LOG.warning("Uri is null!");
         return null;
      }
      String scheme = uri.getScheme();
      if (StringUtil.isBlank(scheme)) {
         return null;
      }
      if (scheme.equals(SUBJECT)) {
         return new SubjectUriType(uri);
      } else if (scheme.equalsIgnoreCase("file")) {
         return new FileUriType(uri);
      } else if (scheme.equalsIgnoreCase("content")) {
         // Do we have a google photos "Uri"?
         if (uri.getAuthority().equals(GOOGLE_PHOTOS)) {
            return new GooglePhotosUriType(uri);
         }
         else if (uri.getAuthority().equals(DOCS_SERVER)) {
            return new DOCSServerUriType(uri);
         }
         else if (uri.getAuthority().equals(CONTACT)) {
            return new ContactUriType(uri);
         }
         List<String> segments = uri.getPathSegments();
         if (segments.contains(IMAGE) || segments.contains(IMAGES)) {
            return new ImageUriType(uri);
         } else if (segments.contains(VIDEO)) {
            return new VideoUriType(uri);
         } else if (segments.contains(DOCUMENT)) {
            return new DocumentUriType(uri);
         } else if (segments.contains(PICASA)) {
            return new PicassaUriType(uri);
         } else {
            return new ContentUriType(uri);
         }
      } else if (scheme.equalsIgnoreCase("android.resource")) {
         return new ResourceUriType(uri);
      }
      return null;
   }

   protected UriType(Uri uri) {
      this.m_uri = uri;
   }
}
