package com.oracle.ccs.documents.android;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.oracle.ccs.documents.android.actionfmwk.AFActionFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.AFAction;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractTabbedDetailsWithCustomActionsPagerAdapter extends AbstractTabbedDetailsPagerAdapter
{
    /** Tab id of the first action tab, above every built-in tab id; action i gets this plus i. */
    private static final int ACTION_TAB_ID_BASE = 1000;
    protected Map<Integer, AFAction> actionsMap = new HashMap<>();
    private boolean actionTabsAdded = false;

    /**
     * Constructor to initialize an AbstractTabbedDetailsWithCustomActionsPagerAdapter
     *
     * @param fm
     * @param requestContext
     */
    public AbstractTabbedDetailsWithCustomActionsPagerAdapter(FragmentManager fm,
                                                              RequestContext requestContext)
    {
        super(fm, requestContext);
    }

    public void setActions(List<AFAction> actions)
    {
        // Only the first non-null list is applied, and its tabs are appended after the tabs
        // already counted. Later calls are ignored. A null list does not set the flag, so a later
        // call can still add tabs.
        if (!actionTabsAdded && (actions != null))
        {
            for (int i = 0; i < actions.size(); i++)
            {
                // Each action tab gets its own tab id, which no built-in tab uses, and the action is
                // keyed by the same id. The title and fragment lookups below rely on this.
                tabs.put(tabCount, ACTION_TAB_ID_BASE + i);
                actionsMap.put(ACTION_TAB_ID_BASE + i, actions.get(i));
                tabCount++;
            }
            notifyDataSetChanged();
            actionTabsAdded = true;
        }
    }

    protected String getCustomActionTabTitle(int position)
    {
        // The tab id must be one added by setActions. Any other id throws.
        if (!actionsMap.containsKey(position))
        {
            throw new IllegalArgumentException();
        }

        // If displayName is missing for an action, use its name as title
        AFAction action = actionsMap.get(position);

        // A display name that is null, empty or only whitespace falls back to the name. Otherwise
        // the display name is returned unstripped.
        return StringUtils.stripToNull(action.getDisplayName()) != null
                ? action.getDisplayName()
                : action.getName();
    }

    protected Fragment getCustomActionTabFragment(int position, Item item)
    {
        if (!actionsMap.containsKey(position))
        {
            throw new IllegalArgumentException();
        }

        return AFActionFragment.newInstance(item, actionsMap.get(position), requestContext);
    }
}
