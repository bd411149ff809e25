/*
 * Binds the list of dashboard tiles to a RecyclerView. getItemViewType maps each tile's Type to
 * one of five view types, and onCreateViewHolder inflates a matching layout and holder.
 * onBindViewHolder then casts both the holder and the tile to concrete classes, so each tile class
 * must stay paired with its Type. Clicks on count and quick link rows go to one ItemClickListener
 * along with the adapter position. The adapter is also the empty-trash callback: confirming the
 * dialog sets a one-shot flag and redraws the quota tile, whose next bind clears the trash
 * figures.
 */
package com.oracle.ccs.documents.android.dashboard;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.trash.EmptyTrashTask;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.ccs.mobile.util.FormatUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

public class DashboardListAdapter extends RecyclerView.Adapter<ViewHolder> implements EmptyTrashTask.Callback
{
	/**
	 * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
	 * onBindViewHolder; the values only need to be distinct.
	 */
	public static final int VIEW_TYPE_SIMPLE_COUNT = 1;
    public static final int VIEW_TYPE_MENTIONS = 2;
    public static final int VIEW_TYPE_QUOTA = 3;
    public static final int VIEW_TYPE_HEADER = 4;
    public static final int VIEW_TYPE_QUICK_LINKS = 5;
    
    private List<AbstractDashboardItem> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * One-shot flag set when the empty-trash dialog is confirmed; the next quota bind applies the
     * reset and clears the flag.
     */
    boolean trashEmptiedAdjustments;

    private Context context;
    /**
     * Adapter position of the quota tile, used to redraw just that row after the trash is emptied;
     * setData updates it together with the list so the two stay in step.
     */
    private int quotaTileIndex;

    // data is passed into the constructor
    DashboardListAdapter(Context context, List<AbstractDashboardItem> data, final int quotaTileIndex)
    {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;

        this.quotaTileIndex = quotaTileIndex;
    }
    
    /**
     * Replaces the list without notifying the RecyclerView, so the caller must call a notify
     * method afterward for the change to appear.
     */
    public void setData(List<AbstractDashboardItem> data, int quotaTileIndex)
    {
        FeatureFlag.isMentionsFeatureEnabled();
        
        this.mData = data;
        this.quotaTileIndex = quotaTileIndex;
    }
    
    @Override
    public int getItemViewType(int position)
    {
        // List.get throws IndexOutOfBoundsException for a position outside the list.
        AbstractDashboardItem dashboardItem = getItem(position);
        
        // Example: a FAVORITE_DOCS tile maps to VIEW_TYPE_QUICK_LINKS, while APPROVALS, FLAGS and
        // WORKFLOW_TASKS fall to the default VIEW_TYPE_SIMPLE_COUNT.
        switch(dashboardItem.getType())
        {
        case QUOTA:
            return VIEW_TYPE_QUOTA;
        case MENTIONS:
            return VIEW_TYPE_MENTIONS;
        case FAVORITE_DOCS:
        case FAVORITE_CONVERSATIONS:
            return VIEW_TYPE_QUICK_LINKS;
        case HEADER:
            return VIEW_TYPE_HEADER;
        default:
            return VIEW_TYPE_SIMPLE_COUNT;
        }
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;

        // Mentions rows reuse the count layout and holder; only the binding step differs, hiding
        // the count and showing the mentions text instead.
        switch(viewType)
        {
        case VIEW_TYPE_SIMPLE_COUNT:
            // Passing false for attachToRoot lets the RecyclerView attach the view itself, while
            // parent still supplies the layout params.
            view = mInflater.inflate(R.layout.dashboard_list_row_grid, parent, false);
            return new DashboardViewHolderSimpleCount(view);
        case VIEW_TYPE_MENTIONS:
            view = mInflater.inflate(R.layout.dashboard_list_row_grid, parent, false);
            return new DashboardViewHolderSimpleCount(view);
        case VIEW_TYPE_QUOTA:
            view = mInflater.inflate(R.layout.dashboard_list_row_grid_quota, parent, false);
            return new DashboardViewHolderQuota(view);
        case VIEW_TYPE_HEADER:
            view = mInflater.inflate(R.layout.dashboard_list_row_header, parent, false);
            return new DashboardViewHolderHeader(view);
        case VIEW_TYPE_QUICK_LINKS:
            view = mInflater.inflate(R.layout.dashboard_list_row_quick_link, parent, false);
            return new DashboardViewHolderQuickLink(view);
        default:
            view = mInflater.inflate(R.layout.dashboard_list_row_grid, parent, false);
            return new DashboardViewHolderSimpleCount(view);
        }
    }

    // binds the data to the TextViews in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // Populate the view holder from the data in this position
        final int viewType = getItemViewType(position);

        // The view type is recomputed from the tile so each cast below matches the holder built
        // for that type; a tile whose class does not fit its Type fails here with a
        // ClassCastException.
        switch(viewType)
        {
        case VIEW_TYPE_MENTIONS:
            populateDashboardViewHolderMentions((DashboardViewHolderSimpleCount)holder, position);
            break;
        case VIEW_TYPE_QUOTA:
            populateDashboardViewHolderQuota((DashboardViewHolderQuota)holder, position);
            break;
        // Header rows are left exactly as inflated; no text is set on them.
        case VIEW_TYPE_HEADER:
            break;
        case VIEW_TYPE_QUICK_LINKS:
            populateDashboardViewHolderQuickLink((DashboardViewHolderQuickLink)holder, position);
            break;
        default:
            populateDashboardViewHolderSimpleCount((DashboardViewHolderSimpleCount)holder, position);
            break;
        }
    }

    // total number of rows
    @Override
    public int getItemCount()
    {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class DashboardViewHolderSimpleCount extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        /**
         * These views are looked up once per holder so rebinding does not search the layout again;
         * itemMentionsText is only filled in by the mentions binding.
         */
        public TextView itemName;
        public TextView itemCount;
        public ImageView itemImage;
        public ImageView itemUpArrow;
        public TextView itemCountMessage;
        public TextView itemMentionsText;

        DashboardViewHolderSimpleCount(View itemView)
        {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            itemCount = itemView.findViewById(R.id.item_count);
            itemImage = itemView.findViewById(R.id.item_image);
            itemUpArrow = itemView.findViewById(R.id.item_up_arrow);
            itemCountMessage = itemView.findViewById(R.id.item_count_message);
            // The whole row is the click target; mClickListener is read at click time, so setting
            // it after holders already exist still works.
            itemView.setOnClickListener(this);
            itemMentionsText = itemView.findViewById(R.id.item_mentions_text);
        }

        @Override
        public void onClick(View view)
        {
            // getAdapterPosition gives the row's current position and can be
            // RecyclerView.NO_POSITION while the row is being removed or laid out again.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public class DashboardViewHolderHeader extends ViewHolder
    {
        public TextView itemHeader;

        DashboardViewHolderHeader(View itemView)
        {
            super(itemView);
        }
    }

    public class DashboardViewHolderQuickLink extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView itemName;
        public ImageView itemImage;
        private View itemDivider;

        DashboardViewHolderQuickLink(View itemView)
        {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            itemImage = itemView.findViewById(R.id.item_image);
            // The divider is shown between quick links and hidden after the last link in a run.
            itemDivider = itemView.findViewById(R.id.item_divider);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public class DashboardViewHolderQuota extends ViewHolder
    {
        public QuotaLineChart lineChart;
        public TextView freeSpaceValue;
        public TextView nonTrashUsedSpaceValue;
        public TextView trashSpaceValue;
        public TextView totalSpaceValue;
        public TextView emptyTrash;

        DashboardViewHolderQuota(View itemView)
        {
            super(itemView);

            emptyTrash = itemView.findViewById(R.id.athena_id_action_empty_trash);
            // Tapping Empty trash opens a confirmation for the last accessed account with this
            // adapter as the callback; confirming leads to emptyTrashDialogOkButtonClicked.
            emptyTrash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EmptyTrashTask.showEmptyTrashConfirm(context, ServerAccountManager.getLastAccessedAccountId(), R.string.action_empty_trash, R.string.confirmation_empty_trash_long, DashboardListAdapter.this);
                }
            });

            freeSpaceValue = itemView.findViewById(R.id.quota_free_space_value);
            trashSpaceValue = itemView.findViewById(R.id.quota_trash_space_value);
            nonTrashUsedSpaceValue = itemView.findViewById(R.id.quota_used_space_value);
            totalSpaceValue = itemView.findViewById(R.id.quota_total_space_value);

            lineChart = itemView.findViewById(R.id.quota_line_chart);
        }
    }

    // convenience method for getting data at click position
    public AbstractDashboardItem getItem(int id)
    {
        // Uses the same List.get lookup as the bind methods; the argument is a list position, not
        // a tile id.
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener)
    {
        // Only one listener is kept: a new call replaces the previous one, and null stops click
        // delivery.
        this.mClickListener = itemClickListener;
    }

    // responds to click events on the tiles
    public interface ItemClickListener
    {
        void onItemClick(View view, int position);
    }

    private void populateDashboardViewHolderSimpleCount(DashboardViewHolderSimpleCount holder, int position)
    {
        // Count tiles must be DashboardItem, since the count and the old count are stored there.
        DashboardItem item = (DashboardItem)mData.get(position);

        holder.itemName.setText(item.getLabel());
        holder.itemImage.setImageResource(item.getDrawableResId());
        String count = "" + item.getCount();

        // Example: a count of 150 is above the limit of 99 and shows 99+, a count of 99 shows 99,
        // and a count of -1 shows --.
        if (item.getCount() == -1)
        {
            // A count of -1 is shown as --
            count = "--";
        }
        else if (item.getCount() > DashboardActivity.TILE_COUNT_LIMIT)
        {
            // The count is higher than the tile limit
            // Show 99+ instead
            count = (DashboardActivity.TILE_COUNT_LIMIT + "+");
        }

        holder.itemCount.setText(count);

        // If a tile is of "SimpleCount" type, then this won't be used hence we need to set
        // it to gone to override the default xml visibility.
        holder.itemMentionsText.setVisibility(View.GONE);

        // Example: an old count of 3 and a count of 5 give a diff of 2, so the arrow and the
        // since-last-visit text show 2; an old count of 5 and a count of 3 give -2, and both stay
        // hidden.
        int diff = item.getCount() - item.getOldCount();

        // Show "up" arrow and "Since your last visit" in case we have a count diff.
        // But if the count is -- then we should not show it
        boolean hideDiffText = item.getCount() == -1 || item.getOldCount() == -1;
        // A -1 on either side would make the diff meaningless, for example an old count of -1 and
        // a count of 4 would give 5, so the growth display is suppressed.
        if (diff > 0 && !hideDiffText)
        {
            holder.itemUpArrow.setVisibility(View.VISIBLE);
            holder.itemCountMessage.setVisibility(View.VISIBLE);
            holder.itemCountMessage.setText(context.getString(R.string.dashboard_since_last_visit_count, diff));
        }
        else
        {
            // INVISIBLE rather than GONE keeps the space these views take in the layout; resetting
            // them here also clears what an earlier bind of a recycled holder showed.
            holder.itemUpArrow.setVisibility(View.INVISIBLE);
            holder.itemCountMessage.setVisibility(View.INVISIBLE);
        }
    }

    private void populateDashboardViewHolderMentions(DashboardViewHolderSimpleCount holder, int position)
    {
        DashboardItemMentions item = (DashboardItemMentions)mData.get(position);
        boolean newMentions = item.isNewMentions();
        holder.itemName.setText(item.getLabel());

        holder.itemImage.setImageResource(item.getDrawableResId());

        // The mentions tile shows text instead of a count, so hide the count.
        holder.itemCount.setVisibility(View.GONE);

        if (newMentions)
            holder.itemMentionsText.setText(context.getString(R.string.mentions_new));
        else
            holder.itemMentionsText.setText(context.getString(R.string.mentions_up_to_date));

        // The arrow is set GONE so it takes no space, while the count message stays INVISIBLE and
        // keeps its space.
        holder.itemCountMessage.setVisibility(View.INVISIBLE);
        holder.itemUpArrow.setVisibility(View.GONE);
    }

    private void populateDashboardViewHolderQuickLink(DashboardViewHolderQuickLink holder, int position)
    {
        DashboardItemQuickLink item = (DashboardItemQuickLink)mData.get(position);

        holder.itemName.setText(item.getLabel());
        holder.itemImage.setImageResource(item.getDrawableResId());

        // Hide divider for the final item in the quick link group.
        boolean itemIsNotFinalInGroup = position + 1 < mData.size() && mData.get(position + 1) instanceof DashboardItemQuickLink;
        // Example: with quick links at positions 4 and 5 and a header at 6, row 4 shows its
        // divider and row 5 hides it; the bounds check covers a quick link that is the very last
        // row.
        holder.itemDivider.setVisibility(itemIsNotFinalInGroup ? View.VISIBLE : View.GONE);
    }

    private void populateDashboardViewHolderHeader(DashboardViewHolderHeader holder, int position)
    {
        DashboardItem item = (DashboardItem)mData.get(position);

        holder.itemHeader.setText(item.getLabel());
    }

    private void populateDashboardViewHolderQuota(DashboardViewHolderQuota holder, int position)
    {
        Resources res = context.getResources();
        DashboardItemQuota item = (DashboardItemQuota)mData.get(position);
        QuotaInfo info = item.getDocsQuotaInformation();
        // The flag is cleared after one use, so resetTrash runs only on the first quota bind after
        // the dialog is confirmed.
        if (trashEmptiedAdjustments)
        {
            info.resetTrash();
            trashEmptiedAdjustments = false;
        }
        holder.lineChart.setValues(info.freeSpacePercent, info.nonTrashUsedSpacePercent, info.trashSpacePercent, true);

        String freeSpaceValue = FormatUtil.formatBytes(res, info.freeSpace);
        String trashSpaceValue = FormatUtil.formatBytes(res, info.trashSpace);
        String usedSpaceValue = FormatUtil.formatBytes(res, info.nonTrashUsedSpace);
        String totalSpaceValue = FormatUtil.formatBytes(res, info.totalQuota);

        holder.totalSpaceValue.setText(totalSpaceValue);
        // Math.round turns the free percentage into a whole number, so 42.6 shows as 43 next to
        // the formatted free bytes.
        holder.freeSpaceValue.setText(context.getString(R.string.percentage_and_value_string, Math.round(info.freeSpacePercent), freeSpaceValue));
        holder.nonTrashUsedSpaceValue.setText(usedSpaceValue);
        holder.trashSpaceValue.setText(trashSpaceValue);

        // Empty trash is enabled only while the trash space is above zero.
        holder.emptyTrash.setEnabled(info.trashSpace > 0);
    }

    @Override
    public void emptyTrashDialogOkButtonClicked()
    {
        // Only the flag is set here; the reset happens in the quota bind that notifyItemChanged
        // triggers, so quotaTileIndex must point at the quota tile.
        trashEmptiedAdjustments = true;
        notifyItemChanged(quotaTileIndex);
    }
}
