/*
 * Feeds the account selector list with one row per stored account followed by one extra row that
 * offers adding an account. Positions 0 to n-1 map to the accounts list and the last position is
 * the add entry; getItem, getItemId and getItemViewType each test for that last index first. Until
 * refreshData runs, the list holds only the add row. ViewHolder caches each row's child views and
 * fills them either for an account or for the add entry.
 */
package com.oracle.ccs.documents.android.session;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.util.List;

public class AccountSelectorAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_ACCOUNT_CURRENT = 0;
    private static final int VIEW_TYPE_ACCOUNT_AVAILABLE = 1;
    private static final int VIEW_TYPE_ADD_ACCOUNT = 2;
    /**
     * Marker returned by getItem for the add row; the activity compares against it with equals.
     */
    public static final String ADD_ACCOUNT_OPTION = "ADD_ACCOUNT_OPTION";

    private final Context context;
    private final long currentAccountId;

    /**
     * Null until the first refreshData; getCount treats null as zero accounts.
     */
    private List<ConnectionProfile> accounts;

    public AccountSelectorAdapter(final Context context, final long currentAccountId) {
        this.context = context;
        this.currentAccountId = currentAccountId;
    }

    public void refreshData() {
        // Replaces the whole list and notifies the ListView so it queries count, types and views
        // again.
        accounts = AccountProvider.INSTANCE.getAccounts(context.getContentResolver(), true);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        final int count = (accounts != null) ? accounts.size() : 0;
        // Example: with 2 accounts the count is 3; positions 0 and 1 are accounts and position 2
        // is the add row.
        return count + 1; // add one more entry for the add-account button
    }

    private ConnectionProfile getAccount(final int position) {
        return accounts.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover all three VIEW_TYPE values, because ListView recycles views per type and each
        // type must be below this count.
        return 3;
    }

    @Override
    public int getItemViewType(final int position) {
        final int count = getCount();
        if (position == count - 1) // the last entry is the add account button
        {
            return VIEW_TYPE_ADD_ACCOUNT;
        }

        // Compares against the id fixed at construction, so only the launch-time account is
        // flagged as current.
        return getAccount(position).getId() == currentAccountId ? VIEW_TYPE_ACCOUNT_CURRENT : VIEW_TYPE_ACCOUNT_AVAILABLE;
    }

    @Override
    public long getItemId(final int position) {
        final int count = getCount();
        if (position == count - 1) {
            // The add row reports a resource id as its item id instead of an account id.
            return R.id.account_switcher_menu_add;
        }
        return getAccount(position).getId();
    }

    @Override
    public Object getItem(int position) {
        final int count = getCount();
        if (position == count - 1) {
            return ADD_ACCOUNT_OPTION;
        }
        return getAccount(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final int viewType = getItemViewType(position);

        // ListView hands back recycled views only from the same view type, so a reused view
        // already has a holder of the right layout.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(getLayoutRes(viewType), null);

            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }

        // The holder is filled again on every call because a recycled view still shows the
        // previous position's data.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (viewType == VIEW_TYPE_ADD_ACCOUNT) {
            holder.setAddAccount();
        } else {
            holder.setAccount(getAccount(position), viewType == VIEW_TYPE_ACCOUNT_CURRENT);
        }
        return view;
    }

    /**
     * Return the layout resource for the given view type
     */
    private int getLayoutRes(final int viewType) {
        // Every view type maps to the same row layout; the holder switches which child views are
        // visible instead.
        switch (viewType) {
            case VIEW_TYPE_ACCOUNT_CURRENT:
            case VIEW_TYPE_ACCOUNT_AVAILABLE:
            case VIEW_TYPE_ADD_ACCOUNT:
                return R.layout.docs_account_selector_row;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Holds the row's child views, found once when the row is inflated, so binding needs no
     * further lookups.
     */
    public static final class ViewHolder {

        private final Context context;

        private final TextView titleTextView;
        private final TextView descTextView;
        private final ImageView iconImageView;
        private final ImageView currentIconImageView;

        public ViewHolder(final View view) {
            // The row's context is kept for loading drawables and strings while binding.
            context = view.getContext();
            titleTextView = (TextView) view.findViewById(R.id.account_switcher_row_title);
            descTextView = (TextView) view.findViewById(R.id.account_switcher_row_desc);
            iconImageView = (ImageView) view.findViewById(R.id.account_switcher_row_icon);
            currentIconImageView = (ImageView) view.findViewById(R.id.account_switcher_row_current_icon);
        }

        public void setAccount(final ConnectionProfile account, final boolean current) {
            // TODO: change icon depending on account type?
            Drawable icon = ContextCompat.getDrawable(context, R.drawable.account_type_opc_dark);
            titleTextView.setText(account.getName());
            descTextView.setText(account.getPrettyConnectionUri());
            // Set visible again because a recycled add row has this view GONE.
            descTextView.setVisibility(View.VISIBLE);
            iconImageView.setImageDrawable(icon);
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not the
            // current-account marker shows.
            currentIconImageView.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        }

        public void setAddAccount() {
            // Setup views for "add account" action
            titleTextView.setText(context.getString(R.string.settings_add_account));
            // GONE collapses the description line for the add row; setAccount restores it.
            descTextView.setVisibility(View.GONE);
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_ico_plus));
            currentIconImageView.setVisibility(View.INVISIBLE);
        }

    }

}
