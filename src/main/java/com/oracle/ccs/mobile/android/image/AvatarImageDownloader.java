package com.oracle.ccs.mobile.android.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.ui.graphics.GraphicsManipulation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Avatars are looked up in the memory cache first, then in an on-device file recorded in a content
 * provider. Only then are they downloaded, cropped to a circle and saved to disk with their image
 * IDs.
 */
public abstract class AvatarImageDownloader extends ImageViewDownloader
{

	protected ContentResolver getContentResolver()
	{
		return GlobalContext.getContext().getContentResolver();
	}

	/*********************************************/
	/* implements ImageViewDownloader		     */
	/*********************************************/

	@Override
	protected boolean isKeyStale(ImageKey imageKey)
	{
		// User image keys are never stale at this level, whatever their image IDs.
		if (imageKey instanceof UserImageKey)
			return false;

		// A key with no cached counterpart counts as stale, so its image is fetched again.
		boolean stale = true;

		ImageKey cachedKey = m_cache.getKeyInstance(imageKey);

		if (cachedKey != null)
		{
			// assume stale unless both images match
			stale = cachedKey.ScaledImageId != imageKey.ScaledImageId;
			// Either ID differing marks the key stale. For example, the same scaled ID with a new
			// profile ID still refetches.
			stale |= cachedKey.ProfileImageId != imageKey.ProfileImageId;
		}

		return stale;
	}

	/*********************************************/
	/* Methods								     */
	/*********************************************/
	protected AvatarImageDownloader(ImagePlaceholder placeholder)
	{
		super(placeholder);
	}

	@Override
	public Bitmap getCachedImage(ImageKey key)
	{
		log("getCachedImage for key="+key.toString());
		// stub and external keys without a stub image are only looked up in the memory cache
		if ( key.Type == ImageType.STUB || key.Type == ImageType.EXTERNAL )
		{
			log("imageKey type:"+key.Type.name());

			int imageId = 0;
			GlobalContext.getContext().getResources();
			if ( key.ProfileImageId == 0 ) //determine which stub id to use based on the field of use
			{
				boolean small = false;
				// Conversation-member and chat-reply placeholders use the 24 size; every other
				// placeholder uses the 56 size.
				switch (m_placeholder) {
				case CONVERSATION_MEMBERS: small = true; break;
				case CHAT_REPLY: small = true; break;
			    default:
			    }

				if (key.Type == ImageType.STUB)
				{
					if ( small )
						imageId = ImagePlaceholder.USER_PROFILE_STUB_24.getResourceId();
					else
						imageId = ImagePlaceholder.USER_PROFILE_STUB_56.getResourceId();
				}
				else if ( key.Type == ImageType.EXTERNAL )
				{
					if ( small )
						imageId = ImagePlaceholder.USER_PROFILE_EXTERNAL_24.getResourceId();
					else
						imageId = ImagePlaceholder.USER_PROFILE_EXTERNAL_56.getResourceId();
				}
			}

			// Only stub or external keys that have a profile image ID stop here, with a
			// memory-only lookup. When a placeholder resource was chosen, the lookup carries on to
			// the device cache below.
			if ( imageId == 0)
				return super.getCachedImage(key);
		}

		Bitmap cachedImage = super.getCachedImage(key);

		if (cachedImage != null)
		{
			if (key.ObjectId == 0)
				m_cache.getKeyInstance(key);
		}
		else if (isKeyValid(key))
		{
			log("Key is valid, use from device cache");
			cachedImage = getBitmapFromDeviceCache(key);
		}
		else
		{
			log("getImageIdFromContentProvider");
			// Fills the key's image IDs from the local record. Without a record the key stays
			// invalid and the result stays null.
			this.getImageIdFromContentProvider(key);
			if (isKeyValid(key))
			{
				log("Key is valid, use from device cache");
				cachedImage = getBitmapFromDeviceCache(key);
			}
		}
		return cachedImage;
	}

	@Override
	public void invalidate(ImageKey key)
	{
		// The memory entry is dropped first. A null key returns before the on-device record is
		// deleted.
		super.invalidate(key);
		if ( key == null )
			return;

		deleteImageRecord(key);
	}


	protected abstract void getImageIdFromContentProvider(ImageKey key);

	protected abstract boolean isKeyValid(ImageKey key);

	protected abstract void deleteImageRecord(ImageKey key);

	protected abstract void insertImageRecord(ImageKey key, File outputFile) throws IOException;

	protected abstract File getImageFileFromDevice(ImageKey key);

	@Override
	protected abstract void populateKeyFromServer(ImageKey imageKey);

	/**
	 * Attempts to read the image from the file cache
	 *
	 * @param key
	 *            The key
	 * @return The associated Bitmap; <code>null</code> if not cached
	 */
	protected Bitmap getBitmapFromDeviceCache(ImageKey key)
	{
		// Without valid image IDs there is no file to look up, so the result is null.
		if (!isKeyValid(key))
			return null;

		Bitmap bitmap = null;
		File imageFile = getImageFileFromDevice(key);

		FileInputStream fis = null;
		if (imageFile != null && imageFile.exists())
		{
			try
			{
				fis = new FileInputStream(imageFile);
				bitmap = BitmapFactory.decodeStream(fis);
				// Only a bitmap that decodes is put in the memory cache. An unreadable file yields
				// null.
				if (bitmap != null)
					putInCache(key, bitmap);
			}
			catch (FileNotFoundException e)
			{
			}
			finally
			{
				try
				{
					if (fis != null)
						fis.close();
				}
				catch (Exception e)
				{
					s_logger.log(Level.SEVERE, "[Image] Unable to close avatar image stream", e);
				}
			}
		}

		return bitmap;

	}

	/**
	 * Converts the given bytes to a Bitmap cropped to a circle
	 *
	 * @param data
	 *            The data to convert
	 * @return A <code>Bitmap</code> representation of the input byte array
	 */
	@Override
	protected Bitmap decode(byte[] data)
	{
		// Every downloaded avatar is cropped to a circle before it is cached or written to disk.
		return GraphicsManipulation.toCircle(super.decode(data));
	}

	/**
	 * Retrieves the format to be used when compressing the provided Bitmap
	 *
	 * @return The compression format
	 */
	@Override
	protected Bitmap.CompressFormat getCompressFormat(Bitmap bitmap)
	{
		return Bitmap.CompressFormat.PNG;
	}


	/**
	 * Downloads the image associated with the key and stores it in cache
	 *
	 * @param key
	 *            The key
	 * @return The associated image
	 */
	@Override
	protected Bitmap downloadAndCache(ImageKey key)
	{
		log("downloadAndCache");
		Bitmap bitmap = super.downloadAndCache(key);

		if (bitmap == null)
			return null;

		FileOutputStream os = null;
		try
		{
			// The disk file and its record depend on the image IDs. If those can't be found
			// locally or on the server, nothing is saved, but the downloaded bitmap is still
			// returned.
			if (retrieveImageId(key))
			{
				// Save the avatar to disk
				log("get image file from device");
				File outputFile = getImageFileFromDevice(key);
				if (outputFile == null)
				{
					log("null imageFile, not saved to disk!");
					return bitmap;
				}

				os = new FileOutputStream(outputFile);
				// The PNG format ignores the quality value, so 100 has no effect here.
				bitmap.compress(getCompressFormat(bitmap), 100 /* quality */, os);
				// The record is written only after the image is compressed. Any exception is
				// logged, and the bitmap is still returned.
				insertImageRecord(key, outputFile);

				log("image saved to disk");
			}
			else
				log("!retreiveImageId - invalid?:" + key);
		}
		catch (Exception ex)
		{
			s_logger.log(Level.SEVERE, "[Image] Unable to download and cache the avatar image", ex);
		}
		finally
		{
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException e)
				{
					s_logger.log(Level.SEVERE, "[Image] Unable to close the OutputStream to the avatar file on the device", e);
				}
			}
		}

		return bitmap;
	}

	/**
	 * Returns whether the key has valid IDs. The server is asked only when the key lacks them.
	 */
	protected boolean retrieveImageId(ImageKey imageKey)
	{
		if (isKeyValid(imageKey))
			return true;

		log("Network call to retrieved image ID for:"+imageKey);
		populateKeyFromServer(imageKey);
		return isKeyValid(imageKey);
	}
}
