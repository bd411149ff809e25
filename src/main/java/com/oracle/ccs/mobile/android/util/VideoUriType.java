/*
 * Describes a video content Uri, reading its name and size from the media store and its thumbnail
 * from the video thumbnail store.
 */
package com.oracle.ccs.mobile.android.util;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.oracle.ccs.mobile.android.application.GlobalContext;

public class VideoUriType extends ContentUriType {

   private static final String[] s_videoColumns = {
      MediaStore.Files.FileColumns.DISPLAY_NAME,
      MediaStore.Video.VideoColumns.TITLE,
      MediaStore.Video.VideoColumns.SIZE
   };

   public VideoUriType(Uri uri) {
      super(uri);
   }

   @Override
   public Type getType() {
      return Type.VIDEO;
   }

   @Override
   public long getSize() {
      return getSizeAndName().size;
   }

   @Override
   public String getDisplayName() {
      return getSizeAndName().name;
   }

   @Override
   public Bitmap getThumbnail() {
      long id = ContentUris.parseId(m_uri);
      return MediaStore.Video.Thumbnails.getThumbnail(GlobalContext.getContext().getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
   }


   /**
    * Queries once and caches the result in m_sizeName; index 0 is the display name and index 2 the
    * size, following the s_videoColumns order. If the query yields no row, nothing is cached, so
    * the next call queries again, and the fallback reports size 0 with the last path segment as
    * name.
    */
   public SizeName getSizeAndName() {
      Cursor cursor = null;
      if (m_sizeName == null) {
         try {
            cursor = m_contentResolver.query(m_uri, s_videoColumns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
               String name = cursor.getString(0);
               long size = cursor.getLong(2); // 2 == SIZE
               m_sizeName = new SizeName(size, name);
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }
         }
      }

      return m_sizeName != null ? m_sizeName : new SizeName(0, m_uri.getLastPathSegment());
   }
}
