package com.oracle.ccs.documents.android.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.data.LinkRole;

/**
 * Provides the view and item views used to show the roles available in the ActionBar spinner.
 */
public final class PublicLinksPermissionsAdapter extends BaseAdapter {
    private final Context context;
    private final int layout;
    private int dropDownLayout;
    private final List<LinkRole> roles;

    public PublicLinksPermissionsAdapter(Context context, int layout, List<LinkRole> roles) {
        this.context = context;
        // The drop-down uses the main layout until setDropDownLayout changes it.
        this.layout = this.dropDownLayout = layout;
        this.roles = roles;
    }

    /**
     * Set a different drop down layout than the layout in the constructor
     */
    public void setDropDownLayout(int dropDownLayout) {
        this.dropDownLayout = dropDownLayout;
    }
    
    @Override
    public int getCount() {
        return roles.size();
    }

    @Override
    public LinkRole getItem(int pos) {
        return roles.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        LinkRole item = getItem(pos);
        // The id is the enum ordinal, so it follows the role rather than its position.
        return item != null ? item.ordinal() : -1;
    }

    @Override
    public View getDropDownView(int pos, View view, ViewGroup parentViewGroup) {
        return getView(pos, view, parentViewGroup, dropDownLayout);
    }

    @Override
    public View getView(int pos, View view, ViewGroup parentViewGroup) {
        return getView(pos, view, parentViewGroup, layout);
    }
    
    private View getView(int pos, View view, ViewGroup parentViewGroup, int layoutToUse) {
        if (view == null) {            
            view = LayoutInflater.from(context).inflate(layoutToUse, parentViewGroup, false);
        }

        LinkRole LinkRole = getItem(pos);

        // Both are string resource ids, taken from getRoleName and getRoleCaption.
        int name = getRoleName(LinkRole);
        int desc = getRoleCaption(LinkRole);

        TextView v = view.findViewById(R.id.spinner_name);
        v.setText(name);
        
        v = view.findViewById(R.id.spinner_caption);
        v.setText(desc);

        return view;
    }

    /**
     * Returns the position of the role in the role array for the role in the actionbar drop down
     *
     * @param findRole - Role to look for
     * @return Position of the role, or -1 if it is not in the list
     */
    public int getPosition(LinkRole findRole) {
        // go through the list to find the item
        for (int i = 0; i < roles.size(); i++) {
            final LinkRole role = roles.get(i);
            if (role.equals(findRole)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Return the text for the link role
     *
     *
     * @param role
     * @return     - Text to use for the role
     */
    public static int getRoleName(LinkRole role) {
        // 0 stands for no text. It is returned for null and for roles not listed below.
        if (role == null) {
            return 0;
        }

        switch (role) {
            case Contributor:
                return R.string.member_role_contributor;
            case Downloader:
                return R.string.member_role_downloader;
            case Viewer:
                return R.string.member_role_viewer;
            default:
                return 0;
        }
    }

    /**
     * Return the text for the link role caption
     *
     *
     * @param role
     * @return     - Text to use for the role
     */
    private static int getRoleCaption(LinkRole role) {
        // 0 stands for no caption. It is returned for null and for roles not listed below.
        if (role == null) {
            return 0;
        }

        switch (role) {
            case Contributor:
                return R.string.public_link_role_contributor_hint;
            case Downloader:
                return R.string.public_link_role_download_hint;
            case Viewer:
                return R.string.public_link_role_viewer_hint;
            default:
                return 0;
        }
    }

    /**
     * Return the list of role that the share dialog on the activity is allowed to present to the user for
     * selection.
     *
     *
     * @param startingRole
     * @return       - Roles to use, starting at the given role
     */
    public static List<LinkRole> getAvailableRoles(LinkRole startingRole) {
        // The order comes from the service, and only a tail of it starting at the given role is
        // kept.
        List<LinkRole> availableRoles = SyncClientManager.getClient().getPublicLinkService()
                .getAvailablePublicLinkRoles();

        // A null start returns the service list unchanged.
        if (startingRole != null) {
            int linkFromIndex = 0;
            for (LinkRole at : availableRoles) {
                // A start not in the list leaves the index at size and yields an empty list.
                // Starting at index 1 of three roles keeps the last two.
                if (at == startingRole) {
                    // start here
                    break;
                } else {
                    linkFromIndex++;
                }
            }

            // subList returns a view backed by the service's list, not a copy.
            availableRoles = availableRoles.subList(linkFromIndex, availableRoles.size());
        }

        return availableRoles;
    }
}
