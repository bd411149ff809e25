/*
 * Binds one search-result row view to an item. A holder is built once per row, stored as the row's
 * tag and returned again by from() on later binds. Construction looks up the main and detail text
 * views and adds forwarding click listeners. setItem decides whether a file's own thumbnail is
 * shown (image files only) and passes the row, both text views, the thumbnail and that flag to
 * ItemViewHelper.setItemAndThumbnail.
 */
package com.oracle.ccs.documents.android.item;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.util.FileType;
import com.oracle.ccs.documents.android.util.ListViewUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;

public class SearchItemViewHolder {

	private final ViewGroup rowView;
	public final TextView nameView;

	private final TextView personAndTimeView;

	/**
	 * Uses actionOnClick = true.
	 */
	public static SearchItemViewHolder from(View v) {
		return SearchItemViewHolder.from(v, true);
	}

	public static SearchItemViewHolder from(View v, boolean actionOnClick) {

		// A row that was bound before already carries its holder as tag and gets it back
		// unchanged, so actionOnClick only matters the first time. An untagged view must be a
		// ViewGroup for the cast to succeed.
		SearchItemViewHolder holder = (SearchItemViewHolder)v.getTag();
		return holder == null ? new SearchItemViewHolder((ViewGroup)v, actionOnClick) : holder;
	}

	public SearchItemViewHolder(ViewGroup viewGroup, boolean actionOnClick) {
		rowView = viewGroup;

		rowView.setFocusable(false);

		nameView = (TextView)rowView.findViewById(R.id.osn_text_row_main);
		personAndTimeView = (TextView)rowView.findViewById(R.id.osn_text_row_detail);

		ListViewUtil.addForwardingOnClickListeners(rowView,actionOnClick);

		// The holder is kept as the row's tag so it can be reused.
		viewGroup.setTag(this);
	}

	public void setItem(final Item item, Drawable itemThumbnail) {

		// Folders and any other non-file items never display a file thumbnail.
		final boolean displayingFileThumbnail;
		if(item.isFile()) {
			final File file = (File)item;
			final FileType fileType = FileType.getTypeForExtension(file.getExtension());
			displayingFileThumbnail = ItemActions.displayingFileThumbnail(file, fileType, AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles.IMAGES_ONLY);
		} else {
			displayingFileThumbnail = false;
		}

		ItemViewHelper.setItemAndThumbnail(rowView,
			nameView, personAndTimeView, null, null, null, 0,
			item, itemThumbnail, displayingFileThumbnail);
	}

}
