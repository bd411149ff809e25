/*
 * Supplies the group-specific storage and lookup steps that AvatarImageDownloader leaves abstract,
 * and changes the passed ImageKey in place instead of returning values. getCachedImage first fills
 * the key's scaled and profile image IDs from the group profile info row for key.ObjectId.
 * downloadAndCache uses populateKeyFromServer when those IDs are still invalid. That method
 * fetches the group by object ID, or by external ID for an ExImageKey that has none, and copies
 * the picture IDs into the key. Once the bitmap is on disk, insertImageRecord records the IDs, and
 * invalidate removes them through deleteImageRecord.
 */
package com.oracle.ccs.mobile.android.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.contentprovider.people.XGroupProfileInfoTable;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.contentprovider.XObjectContentUri;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import welvatec.common.modules.group.XGroupModule;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.core.api.XAPI;
import welvatec.core.id.XObjectID;

abstract class BaseGroupImageDownloader extends AvatarImageDownloader
{
	protected BaseGroupImageDownloader(ImagePlaceholder placeholder)
	{
		super(placeholder);
	}

	@Override
	protected void getImageIdFromContentProvider(ImageKey key)
	{
		ContentResolver contentResolver = getContentResolver();
		Cursor c = null;
		try
		{
			// A null or empty cursor leaves the key's image IDs unchanged, and the caller's
			// isKeyValid check then decides whether to fall back.
			c = contentResolver.query(XObjectContentUri.X_GROUP_PROFILE_INFO.getUri(key.ObjectId), null, null, null, null);
			if (c == null || c.getCount() <= 0)
				return;

			// Only the first row is read, with column positions looked up by the table's column
			// names.
			c.moveToFirst();
			key.ScaledImageId = c.getLong(c.getColumnIndex(XGroupProfileInfoTable.Columns.SCALED_IMAGE_ID.getColumnName()));
			key.ProfileImageId = c.getLong(c.getColumnIndex(XGroupProfileInfoTable.Columns.PROFILE_IMAGE_ID.getColumnName()));
		}
		finally
		{
			// Runs on every path, including the early return for an empty cursor.
			if (c != null)
				c.close();
		}
	}

	@Override
	protected void deleteImageRecord(ImageKey key)
	{
		// Called from invalidate after the memory entry is dropped, so the next lookup can no
		// longer find the stored IDs.
		getContentResolver().delete(XObjectContentUri.X_GROUP_PROFILE_INFO.getUri(key.ObjectId), null, null);
	}

	@Override
	protected void insertImageRecord(ImageKey key, File outputFile) throws IOException
	{
		ContentResolver contentResolver = getContentResolver();
		ContentValues values = new ContentValues();
		values.put(XGroupProfileInfoTable.Columns.GROUP_ID.getColumnName(), key.ObjectId);
		values.put(XGroupProfileInfoTable.Columns.SCALED_IMAGE_ID.getColumnName(), key.ScaledImageId);
		values.put(XGroupProfileInfoTable.Columns.PROFILE_IMAGE_ID.getColumnName(), key.ProfileImageId);
		// Called by downloadAndCache only after the bitmap has been written to the file from
		// getImageFileFromDevice.
		contentResolver.insert(XObjectContentUri.X_GROUP_PROFILE_INFO.getUri(), values);
	}

	@Override
	protected void populateKeyFromServer(ImageKey imageKey)
	{
		log("group:populateKeyFromServer");
		if (imageKey == null)
		{
			s_logger.log(Level.WARNING, "[image] Cannot retrieve the scaled/profile GROUP image IDs with null");
			return;
		}

		try
		{
			XGroupInfo gi = null;
			XAPI welvatec = Welvatec.getAPI();
			// An ExImageKey always starts with ObjectId 0, so it takes this branch.
			if ( imageKey.ObjectId == 0 ) // need it via getGroupByExternalID
			{
				String externalID = "";
				// A plain ImageKey with ObjectId 0 keeps the empty string and is rejected by the
				// blank check below.
				if (imageKey instanceof ExImageKey )
					externalID = ((ExImageKey)imageKey).ExternalID;

				log("no object ID, get via External ID="+externalID);
				if (StringUtil.isBlank(externalID))
				{
					s_logger.log(Level.WARNING, "[image] Cannot retrieve the scaled/profile GROUP image IDs with no ID or External ID");
					return;

				}

				gi = welvatec.call(XGroupModule.Server.class).getGroupByExternalID(externalID);
				if (gi == null)
				{
					s_logger.log(Level.WARNING, "[image] No GROUP found for External ID="+externalID);
					return;
				}
				log("group profile="+gi.Name);
				if ( gi.ID != null )
				{
					log("group ID="+gi.ID.toLong());
					// Writes the resolved group ID back into the key, so later provider lookups
					// and the inserted record use it.
					imageKey.ObjectId = gi.ID.toLong();
				}
			}
			else // have the object ID use that
			{
				log("have object ID="+imageKey.ObjectId);
				XObjectID groupID = XObjectID.valueOf(imageKey.ObjectId);
				gi = welvatec.call(XGroupModule.Server.class).getGroup(groupID);
			}


			// Only non-null picture IDs overwrite the key; a group without a picture keeps the
			// key's earlier value.
			if (gi.ScaledPictureID != null)
				imageKey.ScaledImageId = gi.ScaledPictureID.toLong();

			if (gi.ProfilePictureID != null)
				imageKey.ProfileImageId = gi.ProfilePictureID.toLong();
		}
		catch (Exception ex)
		{
			// A failing server call is only logged, and the key keeps whatever fields were already
			// filled in.
			s_logger.log(Level.SEVERE, "[Image] Unable to get profile picture ID from the server", ex);
		}
	}
}
