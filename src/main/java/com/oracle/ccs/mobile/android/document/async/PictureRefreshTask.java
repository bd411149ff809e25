/*
 * Resolves a URI's display name, size and thumbnail in doInBackground, then shows the thumbnail
 * and name in the views given to the constructor. doInBackground stores the size and bitmap in
 * fields, and onPostExecute reads them once the background step has finished; the returned name
 * becomes the label. The thumbnail view is then sized to the profile placeholder drawable's
 * dimensions.
 */
package com.oracle.ccs.mobile.android.document.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.async.AsyncCallbackTask;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.ui.BitmapOptions;
import com.oracle.ccs.mobile.android.util.UriType;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Retrieves a content item thumbnail from a URI.
 */
public class PictureRefreshTask extends AsyncCallbackTask<Uri, Void, String>
{
	/**
	 * fileNameView may be null, and then only the thumbnail is updated; thumnailView is used
	 * without a null check in createThumbnail.
	 */
	public PictureRefreshTask(IAsyncTaskCallback callback, final int intentId, final TextView fileNameView, final ImageView thumnailView)
	{
		super(callback, R.id.osn_callback_id_asynctask_refresh_picture);
		m_intentId = intentId;
		m_fileNameView = fileNameView;
		m_imageThumbnail = thumnailView;
	}
	
	@Override
	protected String doInBackground(Uri... params)
	{
		// Only the first URI is used; a null varargs array becomes a null URI passed to
		// UriType.getUriType.
		final Uri uri = (params != null) ? params[0]: null;
		final UriType uriType = UriType.getUriType(uri);
		// With no type, the size stays 0 and the bitmap stays null, so onPostExecute clears the
		// image and shows an empty label.
		if (uriType == null)
		{
			s_logger.warning("Unable to get uri type for uri " + uri);
			return "";
		}
		// Size and bitmap go into fields because the task's result type carries only the name.
		m_lFileSize = uriType.getSize();
		m_bitmap = uriType.getThumbnail();
		
		return uriType.getDisplayName();
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		createThumbnail(result, m_bitmap);
		if (m_fileNameView != null)
		{
			m_fileNameView.setText(result);
		}
	}

	private void createThumbnail(String filename, Bitmap bitmap)
	{
		m_imageThumbnail.setImageBitmap(m_bitmap);
		
       	// retrieve the size of the bitmap resource. 
       	BitmapFactory.Options options = BitmapOptions.decode(ImagePlaceholder.GROUP_CEC_PROFILE.getResourceId());
       	int height = options.outHeight;
      	int width = options.outWidth;
      	
       	// set target image height and width to placeholder dimensions. 
       	m_imageThumbnail.getLayoutParams().height = height;
       	m_imageThumbnail.getLayoutParams().width = width;
       	
       	// Giving max and minimum the same values fixes the view at the placeholder size: a 96 by
       	// 96 placeholder keeps the view 96 by 96 whatever the thumbnail's size.
       	m_imageThumbnail.setMaxHeight(height);
       	m_imageThumbnail.setMaxWidth(width);
       	m_imageThumbnail.setMinimumHeight(height);
       	m_imageThumbnail.setMinimumWidth(width);
 	}

	protected long m_lFileSize;
	protected Bitmap m_bitmap;
    private final int m_intentId;
    private final TextView m_fileNameView;
    private final ImageView m_imageThumbnail; 
}
