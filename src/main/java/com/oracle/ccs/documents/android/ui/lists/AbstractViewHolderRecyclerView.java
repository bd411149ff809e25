/*
 * Wraps one RecyclerView row: the constructor looks up the row's name, last-action,
 * conversation-icon and more-action widgets once, and passes taps on the row to a ClickListener
 * together with the holder's adapter position. Long presses are passed on only when the holder is
 * built in checkable mode.
 */
package com.oracle.ccs.documents.android.ui.lists;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Class for each of the item in the RecyclerView.  
 */
public abstract class AbstractViewHolderRecyclerView extends RecyclerView.ViewHolder
implements View.OnClickListener, View.OnLongClickListener
{    
    protected Context context;
    /**
     * The root-most view corresponding to the row.
     */
    protected View rowView;
    
    public TextView nameView;
    public TextView personAndTimeView;
    public ImageView inlineConversationIcon;
    protected View moreDivider = null;
    protected ImageView moreView;

    protected ClickListener listener;
    
    public interface ClickListener {
        public void onItemClicked(View view, int position);
        public boolean onItemLongClicked(View view, int position);
    }
    
    /**
     * isCheckableMode decides only whether long presses are listened for; plain taps are always
     * wired to this holder.
     */
    public AbstractViewHolderRecyclerView (View itemView, boolean isCheckableMode, ClickListener listener) {
        super(itemView);
        this.listener = listener;
        this.context = itemView.getContext();
        
        rowView = itemView;
        rowView.setOnClickListener(this);
        if (isCheckableMode) {
            rowView.setOnLongClickListener(this);
        }
        
        // findViewById returns null when the inflated layout lacks an id, so any of these widget
        // fields may be null for layouts that omit them.
        nameView = (TextView)rowView.findViewById(R.id.item_list_row_name);
        personAndTimeView = (TextView)rowView.findViewById(R.id.item_list_row_last_action);
        inlineConversationIcon = (ImageView) rowView.findViewById(R.id.item_list_row_inline_conversation_icon);
        moreView = (ImageView)rowView.findViewById(R.id.osn_row_action_more);
        moreDivider = rowView.findViewById(R.id.osn_row_action_more_divider);
    }

    /**
     * Returns the root-most widget view object corresponding to this list row.
     */
    public View getRowView() {
        return rowView;
    }


    @Override
    public void onClick(View view) {
        if (listener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter's data is
            // changing, so a listener may receive -1.
            listener.onItemClicked(view, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            return listener.onItemLongClicked(view, getAdapterPosition());
        }
        // Returning false leaves the long press unconsumed when no listener is set.
        return false;
    }
}
