/*
 * Provides the user-specific steps that AvatarImageDownloader leaves abstract, and fills the
 * passed ImageKey in place. getImageIdFromContentProvider reads the scaled and profile image IDs
 * from the user profile info row for key.ObjectId. populateKeyFromServer asks the server for the
 * user by object ID, or by name when an ExImageKey has no object ID, and copies the picture IDs.
 * insertImageRecord and deleteImageRecord write and remove that row. Keys of type EXTERNAL or STUB
 * are reported as never stale.
 */
package com.oracle.ccs.mobile.android.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.contentprovider.people.XUserProfileInfoTable;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import welvatec.common.modules.user.XUserModule;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

abstract class BaseUserImageDownloader extends AvatarImageDownloader
{
	protected BaseUserImageDownloader(ImagePlaceholder placeholder)
	{
		super(placeholder);
	}

	/*********************************************/
	/* implements ImageViewDownloader		     */
	/*********************************************/

	@Override
	protected boolean isKeyStale(ImageKey imageKey)
	{
		// EXTERNAL and STUB keys skip the comparison with the cached key's image IDs that the
		// superclass makes; every other key, null included, falls through to that comparison.
		if (imageKey != null && (imageKey.Type == ImageType.EXTERNAL || imageKey.Type == ImageType.STUB))
			return false;

		return super.isKeyStale(imageKey);
	}

	@Override
	public Bitmap getCachedImage(ImageKey key)
	{
		// Adds no behaviour; the lookup order of memory cache, device file, then content provider
		// comes from AvatarImageDownloader.
		return super.getCachedImage(key);
	}

	@Override
	protected void getImageIdFromContentProvider(ImageKey key)
	{
		ContentResolver contentResolver = getContentResolver();
		Cursor c = null;
		try
		{
					// A null or empty cursor returns early and leaves the key's IDs unchanged, and
					// the finally block still closes a non-null cursor.
					c = contentResolver.query(XObjectContentUri.X_USER_PROFILE_INFO.getUri(key.ObjectId), null, null, null, null);
					if (c ==null || c.getCount() <= 0)
						return;

					c.moveToFirst();
					// Only the first row is read, with column positions looked up by the table's
					// column names.
					key.ScaledImageId = c.getLong(c.getColumnIndex(XUserProfileInfoTable.Columns.SCALED_IMAGE_ID.getColumnName()));
					key.ProfileImageId = c.getLong(c.getColumnIndex(XUserProfileInfoTable.Columns.PROFILE_IMAGE_ID.getColumnName()));
		}
		finally
		{
			if (c != null)
				c.close();
		}
	}

	@Override
	protected void populateKeyFromServer(ImageKey imageKey)
	{
		log("USER:populateKeyFromServer");
		if (imageKey == null)
		{
			s_logger.log(Level.WARNING, "[image] Cannot retrieve the USER scaled/profile image IDs for a null image key");
			return;
		}

		try
		{
			XUserInfo xui = null;
			XAPI welvatec = Welvatec.getAPI();

			// Get the Userinfo entry if needed
			if ( imageKey.ObjectId == 0 )
			{
				String extId = "";
				// The ExternalID of an ExImageKey serves as the user name; for any other key it
				// stays empty and is rejected below.
				if (imageKey instanceof ExImageKey )
					extId = ((ExImageKey)imageKey).ExternalID;

				log("no object ID, get via (External ID (name)="+extId);
				if (StringUtil.isBlank(extId))
				{
					s_logger.log(Level.WARNING, "[image] Cannot retrieve the scaled/profile USER image IDs with no ID or Name");
					return;

				}

				xui = welvatec.call(XUserModule.Server.class).getUserByName(extId);

				// When no user is found the problem is only logged, and the xui check below then
				// leaves the key unchanged.
				if (xui != null)
				{
						// Writes the resolved user ID back so the record saved later is stored
						// under the real ID.
						if ( xui.ID != null )
							imageKey.ObjectId = xui.ID.toLong();
				}
				else
				{
					s_logger.info("[image]getUserByName returned null for " + extId);
				}

			}
			else	// otherwise use the ObjectId
			{
				log("have object ID="+imageKey.ObjectId);
				XObjectID userID = XObjectID.valueOf(imageKey.ObjectId);
				xui = welvatec.call(XUserModule.Server.class).getUser(userID);
			}

			// This guard covers both branches, so a null user from getUser or getUserByName never
			// touches the image IDs.
			if (xui != null)
			{

				if (xui.ScaledPictureID != null)
					imageKey.ScaledImageId = xui.ScaledPictureID.toLong();

				if (xui.ProfilePictureID != null)
					imageKey.ProfileImageId = xui.ProfilePictureID.toLong();
			}
		}
		catch (Exception ex)
		{
			// Any server failure is logged and swallowed, and retrieveImageId then sees the key as
			// still invalid.
			s_logger.log(Level.SEVERE, "[Image] Unable to get profile picture ID from the server", ex);
		}

	}

	@Override
	protected void deleteImageRecord(ImageKey key)
	{
		// Deletes by key.ObjectId, so it has no effect on a key whose ID was never resolved (still
		// 0).
		getContentResolver().delete(XObjectContentUri.X_USER_PROFILE_INFO.getUri(key.ObjectId), null, null);
	}

	@Override
	protected void insertImageRecord(ImageKey key, File outputFile) throws IOException
	{
		ContentResolver contentResolver = getContentResolver();
		ContentValues values = new ContentValues();
		// Called after the bitmap file is written, so a later getImageIdFromContentProvider finds
		// these IDs.
		values.put(XUserProfileInfoTable.Columns.PERSON_ID.getColumnName(), key.ObjectId);
		values.put(XUserProfileInfoTable.Columns.SCALED_IMAGE_ID.getColumnName(), key.ScaledImageId);
		values.put(XUserProfileInfoTable.Columns.PROFILE_IMAGE_ID.getColumnName(), key.ProfileImageId);
		contentResolver.insert(XObjectContentUri.X_USER_PROFILE_INFO.getUri(), values);
	}

}
