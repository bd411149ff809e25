/*
 * Binds a list of UriObject entries to rows that show a name, an optional description and either a
 * loaded image thumbnail or a file-type icon with its extension. newView builds each row through
 * the base adapter and stores a FileViewHolder as the row's tag, and getView reads that tag back,
 * so it relies on rows created by newView. One click listener, stored by setMoreViewClickListener,
 * is attached to each row's "more" view on every bind, so rows bound before it is set keep the
 * earlier listener until they are bound again.
 */
package com.oracle.ccs.mobile.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.oracle.ccs.documents.android.util.FileType;
import com.oracle.ccs.mobile.android.conversation.util.UriObject;
import com.oracle.ccs.mobile.android.ui.adapters.BaseListAdapter;
import com.oracle.ccs.mobile.android.util.UriType;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class SelectMultiFileAdapter extends BaseListAdapter<UriObject> 
{
	private View.OnClickListener moreViewClickListener = null;
		
	public SelectMultiFileAdapter(Context context, int layoutResourceId, List<UriObject> objects) 
	{
		super(context, layoutResourceId, objects);
	}

    public void setMoreViewClickListener(View.OnClickListener listener)
    {
        moreViewClickListener = listener;
    }

    private View.OnClickListener getMoreViewClickListener()
    {
        return moreViewClickListener;
    }

	@Override
	public View getView(int position, final View convertView, ViewGroup parent) 
	{
		// The row comes from the base adapter; the cast below assumes its tag is the
		// FileViewHolder set in newView.
		View itemView = super.getView(position, convertView, parent);

		UriObject uriObject = getItem(position);
		FileViewHolder fileViewHolder = (FileViewHolder) itemView.getTag();

		// The URI's type supplies both the fallback name and the mime type that picks the
		// thumbnail path below.
		UriType uriType = UriType.getUriType(uriObject.Uri);
		if (uriObject.Filename != null)
		{
            fileViewHolder.FileNameView.setText(uriObject.Filename);
		} 
		else 
		{
            fileViewHolder.FileNameView.setText(uriType.getDisplayName());
		}

		if (uriObject.Description != null)
		{
			fileViewHolder.FileDescriptionView.setVisibility(View.VISIBLE);
            fileViewHolder.FileDescriptionView.setText(uriObject.Description);
		}
		else
		{
			// INVISIBLE keeps the description's space reserved in the layout, unlike GONE.
			fileViewHolder.FileDescriptionView.setVisibility(View.INVISIBLE);
		}
		
		String mimeType = uriType.getMimeType();
		// The extension comes from the URI type's display name, not from uriObject.Filename.
		String extension = FilenameUtils.getExtension(uriType.getDisplayName());
		// A mime type such as "image/png" loads the URI itself as the thumbnail; anything else,
		// such as "application/pdf", gets an icon.
		if (mimeType.startsWith("image")) {
			if (FeatureFlag.GLIDE.Enabled) {
				Glide.with(getContext()).load(uriObject.Uri).into(fileViewHolder.ThumbnailImage);
			} else {
				Picasso.with(getContext()).load(uriObject.Uri).into(fileViewHolder.ThumbnailImage);
			}
			// The loaded image stands in for the extension label, so the label is hidden.
			fileViewHolder.FileExtensionView.setVisibility(View.GONE);
		} else {
			// For a display name of "report.pdf" the extension is "pdf", which selects the icon
			// and is also shown as the label text.
			FileType ft = FileType.getTypeForExtension(extension);
			Drawable drawable = ContextCompat.getDrawable(getContext(), ft.getIcon());
			fileViewHolder.ThumbnailImage.setImageDrawable(drawable);

			fileViewHolder.FileExtensionView.setText(extension);
			fileViewHolder.FileExtensionView.setVisibility(View.VISIBLE);

		}

        // Capture the click on the item's "more" view.
        fileViewHolder.MoreView.setOnClickListener(getMoreViewClickListener());

        return itemView;
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent) 
	{
		View itemview = super.newView(context, position, parent);
		
		FileViewHolder holder = new FileViewHolder(itemview);
		itemview.setTag(holder);
		return itemview;
	}

	/**
	 * Looks up the row's child views once per row, so later binds reuse them without searching the
	 * view tree again.
	 */
	class FileViewHolder {
		final ImageView ThumbnailImage;
		final TextView FileExtensionView;
		final TextView FileNameView;
		final TextView FileDescriptionView;
		final ImageView MoreView;

		public FileViewHolder(View view) {
            ThumbnailImage = (ImageView) view.findViewById(R.id.oracle_thumbnail_image);
            FileExtensionView = (TextView) view.findViewById(R.id.oracle_thumbnail_text);
			FileNameView = (TextView) view.findViewById(R.id.item_list_row_name);
			FileDescriptionView = (TextView) view.findViewById(R.id.item_list_row_description);
			MoreView = (ImageView) view.findViewById(R.id.osn_row_action_more);
		}		
	};
}
