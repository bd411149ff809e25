package com.oracle.ccs.documents.android.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Arrays;
import java.util.List;

import oracle.webcenter.sync.data.PublicLinkScope;

/**
 * Provides the view and item views used to show the scope available in the ActionBar spinner.
 */
public final class PublicLinksScopeAdapter extends BaseAdapter {
    private final Context context;
    private final int layout;
    private int dropDownLayout;
    private final List<PublicLinkScope> scopes;

    public PublicLinksScopeAdapter(Context context, int layout, List<PublicLinkScope> scopes) {
        this.context = context;
        // The drop-down uses the main layout until setDropDownLayout changes it.
        this.layout = this.dropDownLayout = layout;
        this.scopes = scopes;
    }

    /**
     * Set a different drop down layout than the layout in the constructor
     */
    public void setDropDownLayout(int dropDownLayout) {
        this.dropDownLayout = dropDownLayout;
    }
    
    @Override
    public int getCount() {
        return scopes.size();
    }

    @Override
    public PublicLinkScope getItem(int pos) {
        return scopes.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        PublicLinkScope item = getItem(pos);
        // The id is the enum ordinal, so it follows the scope rather than its position.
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

        PublicLinkScope scope = getItem(pos);

        int name = getScope(scope);
        int desc = getScopeCaption(scope);

        TextView v = view.findViewById(R.id.spinner_name);
        v.setText(name);
        
        v = view.findViewById(R.id.spinner_caption);
        v.setText(desc);

        return view;
    }

    /**
     * Returns the position of the scope in the scope array for the scope in the actionbar drop down
     *
     * @param findScope - Scope to look for
     * @return Position of the scope, or -1 if it is not in the list
     */
    public int getPosition(PublicLinkScope findScope) {
        // go through the list to find the item
        for (int i = 0; i < scopes.size(); i++) {
            final PublicLinkScope scope = scopes.get(i);
            if (scope.equals(findScope)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Return the text for the link scope
     *
     *
     * @param scope
     * @return     - Text to use for the scope
     */
    public static int getScope(PublicLinkScope scope) {
        // 0 stands for no text. It is returned for null and for scopes not listed below.
        if (scope == null) {
            return 0;
        }

        switch (scope) {
            case ServiceUsers:
                return R.string.public_link_scope_all_registered_users;
            case Anyone:
                return R.string.public_link_scope_anyone;
            default:
                return 0;
        }
    }

    /**
     * Return the text for the link scope caption
     *
     *
     * @param scope
     * @return User-friendly label describing the scope
     */
    public static int getScopeCaption(PublicLinkScope scope) {
        // 0 stands for no caption. It is returned for null and for scopes not listed below.
        if (scope == null) {
            return 0;
        }

        switch (scope) {
            case ServiceUsers:
                return R.string.public_link_scope_all_registered_users_desc;
            case Anyone:
                return R.string.public_link_scope_anyone_desc;
            default:
                return 0;
        }
    }

    /**
     * Return the list of scopes that the share dialog on the activity is allowed to present to the user for
     * selection.
     *
     *
     * @param startingScope
     * @return       - Scopes to use, starting at the current scope for the link
     */
    public static List<PublicLinkScope> getAvailableScopes(PublicLinkScope startingScope) {
        // The list is fixed-size and in the enum's declaration order.
        List<PublicLinkScope> availableScopes = Arrays.asList(PublicLinkScope.values());

        // Unlike roles, a null start matches nothing, so the index reaches size and the result is
        // empty. Starting at the second of two scopes keeps just that one.
        int linkFromIndex = 0;
        for (PublicLinkScope at : availableScopes) {
            if (at == startingScope) {
                // start here
                break;
            } else {
                linkFromIndex++;
            }
        }

        availableScopes = availableScopes.subList(linkFromIndex, availableScopes.size());

        return availableScopes;
    }
}
