/*
 * Decides whether a group comes from IDCS by matching its origin type against "IDP" without regard
 * to case, so a null origin type gives false. The overloads for group info, search member and
 * auto-complete info each read their GroupOriginType and defer to the string form.
 */
package com.oracle.ccs.mobile;

import com.oracle.ccs.mobile.android.people.SearchMember;

import org.apache.commons.lang.StringUtils;

import welvatec.common.modules.autocomplete.infos.XAutoCompleteInfo;
import welvatec.common.modules.group.infos.XGroupInfo;

public class WelvatecUtils
{
    private static final String     IDCS_GROUP = "IDP";
    
    public static boolean isIDCSGroup(final String sGroupOriginType)
    {
        return(StringUtils.equalsIgnoreCase(sGroupOriginType, IDCS_GROUP));
    }
    
    public static boolean isIDCSGroup(final XGroupInfo groupInfo)
    {
        return(isIDCSGroup(groupInfo.GroupOriginType));
    }
    
    public static boolean isIDCSGroup(final SearchMember searchMember)
    {
        // A search member whose Type is USER never counts, whatever its origin type; the other
        // overloads read GroupOriginType with no type check.
        return(searchMember.Type != MemberType.USER && isIDCSGroup(searchMember.GroupOriginType));
    }
    
    public static boolean isIDCSGroup(final XAutoCompleteInfo autoCompleteInfo)
    {
        return(isIDCSGroup(autoCompleteInfo.GroupOriginType));
    }
}
