/*
 * Narrows people-search suggestions by hiding anyone recorded as excluded. Exclusions live in one
 * map from lower-cased name to the set of origin types for that name, where a blank origin is
 * stored as the EXCLUDED_USER marker. The constructor seeds the map from [name, origin] pairs, and
 * addExclusion and removeExclusion adjust it one member at a time. processExclusions then drops
 * each search result whose lower-cased display name or login name, paired with its origin type, is
 * found in the map.
 */
package com.oracle.ccs.documents.android.users;

import android.content.Context;
import android.widget.Filterable;
import android.widget.ProgressBar;

import com.oracle.ccs.mobile.android.people.ConversationMemberSearchAddAdapter;
import com.oracle.ccs.mobile.android.people.SearchMember;
import com.oracle.ccs.mobile.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public final class FolderMemberUserSuggestAdapter extends ConversationMemberSearchAddAdapter implements Filterable
{
    private final HashMap<String, Set> exclusions = new HashMap<>();
    private static final String EXCLUDED_USER = "EXCLUDED_USER";

    private final Context context;

    public FolderMemberUserSuggestAdapter( Context context, ArrayList<String[]> loginNames, ProgressBar spinner, MembershipSettings membershipSettings )
    {
        super( context, null, spinner, membershipSettings );
        MembershipSettings.log( "UserSuggest adapter" );
        this.context = context;
        for( String [] exclusion: loginNames)
        {
            addExclusion(exclusion[0], exclusion[1]);
        }
    }

    @Override
    public void addExclusion(SearchMember sm) {
        if (StringUtil.isNotEmpty(sm.Name))
        {
            addExclusion(sm.Name.toLowerCase(), sm.GroupOriginType);
        }
    }

    /**
     * Normalises an origin type into a set entry: null, empty or whitespace becomes EXCLUDED_USER,
     * and anything else becomes its lower-case form, so origins that differ only in case match.
     */
    private String getSetValue(String originType)
    {
        return StringUtils.stripToNull(originType) == null ? EXCLUDED_USER : originType.toLowerCase();
    }
    /**
     * A name may be excluded under several origins, and adding the same name again extends its set
     * instead of replacing it; for example ("Sales", "A") then ("sales", "B") leaves sales → {a,
     * b}.
     */
    private void addExclusion(String member, String originType)
    {
        String origin = getSetValue(originType);

        String member_lowercase = member.toLowerCase();
        if(exclusions.containsKey(member_lowercase))
        {
            if(exclusions.get(member_lowercase) == null)
            {
                //should never happen, these are only created in this method w/a non-null set
                new HashSet<String>().add(origin);
            }
            else
            {
                //the value in the exclusions map is a Set, so this isn't mutating the map
                exclusions.get(member_lowercase).add(origin);
            }
        }
        else
        {
            Set<String> origins = new HashSet<>();
            origins.add(origin);
            exclusions.put(member_lowercase, origins);
        }
    }

    @Override
    public void removeExclusion(SearchMember sm)
    {
        // Removes only the given origin, so the name stays excluded under any other origins; the
        // entry leaves the map once its set is empty.
        if(StringUtil.isNotEmpty(sm.Name))
        {
            String origin = getSetValue(sm.GroupOriginType);
            String member_lowercase = sm.Name.toLowerCase();
            if(exclusions.containsKey(member_lowercase))
            {
                Set originSet = exclusions.get(member_lowercase);
                if(originSet.contains(origin)) originSet.remove(origin);
                //if there is no origin left for a given member, remove the entire entry
                if(originSet.size()==0) exclusions.remove(sm.Name.toLowerCase());
            }

        }
    }

    @Override
    protected List<SearchMember> processExclusions( List<SearchMember> members )
    {
        MembershipSettings.log( "processExclusions" );
        // An empty map or an empty result list skips the filtering and returns the list passed in.
        if( ( !exclusions.isEmpty() ) && !members.isEmpty() )
        {
            // Entries are removed from a copy, so the list passed in is not modified.
            List<SearchMember> copy = new ArrayList( members );
            for( Iterator<SearchMember> it = copy.iterator(); it.hasNext(); )
            {
                SearchMember user = it.next();

                String name;
                String loginName;
                MembershipSettings.log( "membername=" + user.Name );
                MembershipSettings.log( "loginname=" + user.LoginName );
                MembershipSettings.log( "exclusions=" + exclusions );
                name = user.Name != null ? user.Name.toLowerCase() : "";
                loginName = user.LoginName != null ? user.LoginName.toLowerCase() : "";
                // A blank origin becomes "", which getSetValue maps to EXCLUDED_USER. So a result
                // with login "JDoe" and no origin is dropped when the exclusion was stored as
                // ("jdoe", blank), but kept when only ("jdoe", "group") was stored.
                String type = StringUtils.stripToNull(user.GroupOriginType) != null ? user.GroupOriginType.toLowerCase() : "";
                if( isMemberExcluded( name, type ) || isMemberExcluded( loginName, type ) )
                {
                    it.remove();
                }
            }
            members = copy;
        }
        return members;
    }

    /**
     * A name absent from the map is not excluded; a name that is present is excluded only for an
     * origin in its set.
     */
    private boolean isMemberExcluded( String name, String groupOriginType )
    {
        if(exclusions.containsKey(name))
        {
            if(exclusions.get(name) != null)
            {
                String lookFor = getSetValue(groupOriginType);
                return exclusions.get(name).contains(lookFor);
            }
            return true;
        }
        return false;
    }
}
