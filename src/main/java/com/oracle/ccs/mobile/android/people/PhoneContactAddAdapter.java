/*
 * Lists phone contacts as checkable rows keyed by email. A row is checked when its email is in the
 * caller's checked list, and the checkbox carries the email as its tag for the shared click
 * listener. newView attaches a PhoneContactViewHolder that getView reads back. Avatars are reset
 * to a default before an optional fetch of the contact's thumbnail.
 */
package com.oracle.ccs.mobile.android.people;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.ccs.mobile.android.conversation.ImageFetcher;
import com.oracle.ccs.mobile.android.ui.adapters.BaseListAdapter;
import com.oracle.ccs.mobile.android.ui.adapters.PhoneContactViewHolder;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

/**
 * People adapter to display your person contacts to add.
 */
public class PhoneContactAddAdapter
	extends BaseListAdapter<PhoneContact>
{

	protected final View.OnClickListener m_onClickListener;
	/**
	 * Emails of selected contacts, owned by the caller; getView only reads it.
	 */
	private final List<String> m_checkedItemList;

	ImageFetcher m_imageFetcher;
	
	public PhoneContactAddAdapter(Context context, int resource, List<PhoneContact> contactList,
												View.OnClickListener onClickListener,
												List<String> checkedItemList,
												ImageFetcher imageFetcher)
	{
		super(context, R.layout.person_add_row, contactList);
		m_onClickListener = onClickListener;
		m_checkedItemList = checkedItemList;

		m_imageFetcher = imageFetcher;
	}

    /*
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = super.getView(position, convertView, parent);

        PhoneContact contact = getItem(position);
		PhoneContactViewHolder holder = (PhoneContactViewHolder) row.getTag();
		
		holder.RowCheck.setText(contact.email);
		holder.RowCheck.setEnabled(true);
		
		// Matching is by email string, so two contacts with the same email are checked and
		// unchecked together.
		boolean isChecked = m_checkedItemList.contains(contact.email);
		
        holder.RowCheck.setChecked( isChecked );
        holder.RowCheck.setTag(contact.email);
        holder.RowCheck.setOnClickListener(m_onClickListener);
        // Reset first because rows are reused; without it, a recycled row could keep another
        // contact's picture when this contact has no thumbnail.
        holder.AvatarImage.setImageResource(R.drawable.list_item_chat_avatar);
        
        // Load the contact picture when one is available
        if (m_imageFetcher != null && StringUtil.isNotBlank(contact.thumbData))
        {
        	m_imageFetcher.loadImage(contact.thumbData, holder.AvatarImage);
        }
        
        return row;
    }
    
    @Override
    public View newView(Context context, int position, ViewGroup parent)
    {
        View view = super.newView(context, position, parent);
        view.setTag(new PhoneContactViewHolder(view));
        return view;
    }
	
    /**
     * Replaces the fetcher after construction; with a null fetcher, rows keep the default avatar.
     */
    public void setImageFetcher(ImageFetcher imageFetcher)
    {
    	m_imageFetcher = imageFetcher;
    }
}
