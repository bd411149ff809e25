/*
 * Feeds a list or spinner with share roles from a fixed array, showing each role's name and
 * caption from RoleStrings. A null entry stands for a remove row, or a leave row when
 * setEmptyLeave(true). The closed and drop-down views share one binding method and differ only in
 * the layout they inflate. getPosition finds an entry by identity, so it can also locate the null
 * entry.
 */
package com.oracle.ccs.documents.android.folder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.ShareRole;

public final class RoleAdapter extends BaseAdapter
{
    private final Context context;
    private final int layout;
    /**
     * Starts equal to the closed layout until setDropDownLayout replaces it.
     */
    private int dropDownLayout;
    private final ShareRole[] roles;

    /**
     * Read only while binding, and no data change is signalled here, so changing it affects only
     * views bound afterwards.
     */
    private boolean isEmptyLeave;

    public RoleAdapter(Context ctx, int layoutId, ShareRole[] roles)
    {
        this.context = ctx;
        this.layout = layoutId;
        this.dropDownLayout = layoutId;
        this.roles = roles;
    }

    public void setDropDownLayout(int layoutId)
    {
        dropDownLayout = layoutId;
    }

    public void setEmptyLeave(boolean isEmptyLeave)
    {
        this.isEmptyLeave = isEmptyLeave;
    }

    @Override
    public int getCount()
    {
        // Just as many as we have
        return roles.length;
    }

    @Override
    public ShareRole getItem(int position)
    {
        // Just the current role
        return roles[position];
    }

    @Override
    public long getItemId(int position)
    {
        final ShareRole role = getItem(position);
        // The id is the enum ordinal, or -1 for the null remove or leave entry.
        return role != null ? role.ordinal() : -1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getView(position, convertView, parent, dropDownLayout);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getView(position, convertView, parent, layout);
    }

    private View getView(int position, View convertView, ViewGroup parent, int layoutId)
    {
        // Inflate the view
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }

        final int roleName;
        final int roleCaption;
        final ShareRole role = getItem(position);
        // A null entry is handled here, before RoleStrings, because a switch on a null enum throws
        // a NullPointerException.
        if (role != null)
        {
            roleName = RoleStrings.getRoleName(role);
            roleCaption = RoleStrings.getRoleCaption(role);
        }
        else if (isEmptyLeave)
        {
            roleName = R.string.member_role_leave;
            roleCaption = R.string.member_role_leave_caption;
        }
        else
        {
            roleName = R.string.member_role_remove;
            roleCaption = R.string.member_role_remove_caption;
        }

        // Set name and caption
        ((TextView) convertView.findViewById(R.id.spinner_name)).setText(roleName);
        ((TextView) convertView.findViewById(R.id.spinner_caption)).setText(roleCaption);


        return convertView;
    }

    public int getPosition(ShareRole role)
    {
        // Returns the first matching index, or -1 when the role is not in the array.
        for (int i=0; i<roles.length; i++)
        {
            // Entries may be null (remove/leave item)
            if (roles[i] == role)
            {
                return i;
            }
        }
        return -1;
    }
}
