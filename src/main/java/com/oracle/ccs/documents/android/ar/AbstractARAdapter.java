/*
 * Adapter base for approval lists: it feeds rows from an AbstractARDataManager and inflates
 * list-object rows from the approval row layout into ARViewHolderList. getSpecificViewType reports
 * the list type for every position, so onCreateViewHolder routes those rows to getListViewHolder
 * and passes any other type to the parent adapter.
 */
package com.oracle.ccs.documents.android.ar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewDataManagerAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.webcenter.cloud.documents.android.R;

public abstract class AbstractARAdapter extends AbstractRecyclerViewDataManagerAdapter {

    public AbstractARAdapter(Context context, AbstractARDataManager dataManager,
            AbstractViewHolderRecyclerView.ClickListener clickListener) {
        // Thumbnails are requested for all files, and the false flag is passed to the parent
        // unchanged.
        super(context, dataManager, AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles.ALL, false, clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_LIST_OBJECT:
                return getListViewHolder(parent);

            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Subclasses can override getListLayoutResourceId to swap the row layout and keep this holder,
     * which only looks up ar_thumbnail_image.
     */
    protected RecyclerView.ViewHolder getListViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getListLayoutResourceId(), parent, false);
        return new ARViewHolderList(v,true, viewHolderClickListener);
    }

    @Override
    protected int getSpecificViewType(int position) {
        return VIEW_TYPE_LIST_OBJECT;
    }


    @Override
    protected int getListLayoutResourceId() {
        return R.layout.ar_mgmt_list_row_list;
    }


    /**
     * View holder for the rows of the list layout.
     */
    public final class ARViewHolderList extends AbstractViewHolderRecyclerView {

        public ImageView thumbnailImage;


        public ARViewHolderList(View itemView, boolean setSelectListener, ClickListener listener) {
            super(itemView, setSelectListener, listener);

            thumbnailImage = rowView.findViewById(R.id.ar_thumbnail_image);
        }

        /**
         * With no adapter, or one that hides the more view, the listener is cleared so a recycled
         * row cannot fire an earlier row's action, and the button turns INVISIBLE so it keeps its
         * space. The click reports the adapterPosition given at bind time, not the holder's live
         * position.
         */
        public void updateMoreButton(AbstractRecyclerViewDataManagerAdapter adapter, int adapterPosition) {
            final int visibility;

            if (adapter == null || !adapter.showMoreView()) {
                moreView.setOnClickListener(null);
                visibility = View.INVISIBLE;
            } else {
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.getRowActionButtonsClickListener().onActionButtonClicked(view, adapterPosition);
                    }
                });
                moreView.setNextFocusRightId(R.id.athena_id_action_add);
                visibility = View.VISIBLE;
            }
            moreView.setVisibility(visibility);
            // The divider is optional in the row layout and mirrors the button's visibility when
            // it is present.
            if (moreDivider != null) {
                moreDivider.setVisibility(visibility);
            }
        }
    }
}
