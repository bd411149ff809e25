/*
 * Shows the stored connection profiles in the slide-out menu, with a checked radio button on the
 * last connected one. The list stays empty until refreshData is given an accounts cursor.
 * refreshData reads every row into profiles, records the current account id and invalidates the
 * data set. getView inflates a row or reuses one and fills it. Rows other than the current one
 * forward their clicks to the parent list, so choosing another account is handled by the list.
 */
package com.oracle.ccs.mobile.android;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oracle.ccs.documents.android.util.ListViewUtil;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;
import com.oracle.ccs.mobile.android.application.preferences.AppSettingsFragment;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.webcenter.cloud.documents.android.contentprovider.accounts.AccountProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adapter for displaying available accounts in the slide out menu.
 */
public class SlideOutAccountsAdapter extends BaseAdapter 
{
    /** logger **/
    protected static  final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /** context **/
	private Context m_context;

    /** list of accounts **/
	private List<ConnectionProfile> m_accounts;

    /** current account id **/
	private long m_currentAccountId;
	
	SlideOutAccountsAdapter(BaseActivity ctx) 
	{
		this.m_context = ctx;
	}

	@Override
	public int getCount() 
	{
		// Before the first refreshData the list is null, so the adapter reports no rows.
		return (m_accounts != null) ? m_accounts.size() : 0;
	}

	private ConnectionProfile getAccount(int position) 
	{
		return m_accounts.get(position);
	}

	void refreshData(Cursor cur) 
	{
		getAccounts(cur);
        // The last connected profile marks the current account; with none the id becomes 0, which
        // marks no row unless a profile has id 0.
        ConnectionProfile profile = AccountProvider.INSTANCE.getLastConnectedProfile(GlobalContext.getContext().getContentResolver());
        m_currentAccountId = (profile != null) ? profile.getId() : 0;
		notifyDataSetInvalidated();
	}
	
    /**
     * Walks the cursor from its first row, building one profile per row. The cursor is not closed
     * here. If an exception is thrown partway, it is logged and the profiles read so far stay in
     * place.
     */
    private void getAccounts(Cursor cur) 
    {
        try
        {
            // iterate through the rows
            if (cur.moveToFirst() == false)
            {
                // A cursor with no rows gives an immutable empty list, so getCount returns 0.
                m_accounts = Collections.emptyList();
            }
            else
            {
                // Sized up front to the cursor's row count.
                m_accounts = new ArrayList<ConnectionProfile>(cur.getCount());
                while (!cur.isAfterLast()) {
                    ConnectionProfile profile = AccountProvider.buildConnectionProfileFromCursor(cur);
                    m_accounts.add(profile);
                    cur.moveToNext();
                }
            }
        }
        catch(Exception ex)
        {
            s_logger.log(Level.SEVERE, "Unable to get a list of all of the stored accounts", ex);
        }
    }

    /** {@inheritDoc} */
	@Override
	public Object getItem(int position) 
	{
		return getAccount(position);
	}

    /** {@inheritDoc} */
	@Override
	public long getItemId(int position) 
	{
		// The item id is the profile id, the same value compared with the current account id when
		// rows are drawn.
		return getAccount(position).getId();
	}

    /** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null) 
		{
            LayoutInflater inflater = LayoutInflater.from(m_context);
			convertView = inflater.inflate(R.layout.slideout_menu_accounts_dialog_row, null);
		}
		
		setUpAccountView(position, convertView);
		return convertView;
	}

    /**
     * Set up the view for this account
     *
     * @param position position of the account
     * @param convertView  the row view of the account
     */
	private void setUpAccountView(int position, View convertView) 
	{
		// Compared by id, so the row reads as current only when its profile id equals the one
		// recorded by refreshData.
		boolean isCurrentAccount = (getAccount(position).getId() == m_currentAccountId);
		final ConnectionProfile profile = getAccount(position);
		RadioButton accountRadioButton = (RadioButton) convertView.findViewById(R.id.account_radio_button);
		TextView accountNameView = (TextView) convertView.findViewById(R.id.account_name);
        TextView accountUrlView = (TextView) convertView.findViewById(R.id.account_url);

		accountRadioButton.setChecked(isCurrentAccount);
		// Only non-current rows forward clicks. The current row gets no forwarding listeners, so
		// tapping it does not reach the list.
		if (!isCurrentAccount)
        {
        	// forward any click events to the parent
			ListViewUtil.addForwardingOnClickListeners(convertView, false);
			ListViewUtil.addForwardingOnClickListeners(accountRadioButton, false);

            accountNameView.setContentDescription(profile.getName());
		}
        else
        {
            // Screen readers hear a localized current-account phrase before the name, since the
            // radio button alone conveys the state only visually.
            accountNameView.setContentDescription(m_context.getString(R.string.screen_reader_settings_current_account) + " " + profile.getName());
            // No need for anything else, since, this is the account that is currently displayed.
        }

		// Set the account name & uri
		accountNameView.setText(AppSettingsFragment.getAccountName(profile));
        // The URL line shows the profile's documents connection URI, beneath the display name from
        // the settings helper.
        accountUrlView.setText(profile.getDOCSConnectionUri());
	}
}
