/*
 * Supplies the auto-complete suggestions for adding contacts. It reuses the conversation member
 * search adapter with fresh MembershipSettings, but keeps only individual members that are not
 * already excluded. A blank query or a failed search yields null, and a failure also shows an
 * error toast.
 */
package com.oracle.ccs.mobile.android.people;

import android.content.Context;
import android.widget.Filterable;
import android.widget.ProgressBar;

import com.oracle.ccs.documents.android.users.MembershipSettings;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.member.infos.XMemberSearchInfo;

/**
 * Auto complete adapter for finding users to add as contacts.
 */
public class ContactSearchAddAdapter extends ConversationMemberSearchAddAdapter implements Filterable {

    public ContactSearchAddAdapter(Context context, List<Long> exclusions, ProgressBar progressBar) {

        super(context, exclusions, progressBar, new MembershipSettings());
    }

    @Override
    protected List<SearchMember> search(String text) {

        // A blank query returns null without calling the server.
        if ( StringUtil.isBlank(text) ) {
            return null;
        }

        List<XMemberSearchInfo> members = null;
        boolean error = false;
        try {
            members = findMembersProxy(text, 8, false);
        } catch (Exception e) {
            // Any exception from the search is logged, and the error path below returns null after
            // showing a toast.
            MembershipSettings.s_logger.log(Level.SEVERE, e.getMessage(), e);
            error = true;
        }

        if (error) {
            errorToast(text, R.string.error_conversation_add_members_search);
            return null;
        }

        final List<SearchMember> searchMembers = new ArrayList<SearchMember>(members.size());

        for (XMemberSearchInfo m : members) {
            // A member is kept if it has no ID, if there is no exclusion set, or if its ID is not
            // in that set; for example, with exclusions {7}, member 7 is dropped and member 9 is
            // kept.
            if ((m.ID == null) || (m_existingMemberIDs == null) || !m_existingMemberIDs.contains(Long.valueOf(m.ID.toLong()))) {
                final SearchMember member = new SearchMember(m);
                // Groups are never offered as contacts, even when the search returns them.
                if (!member.isGroup()) {
                    searchMembers.add(member);
                }
            }
        }

        // Never reached with an error, since errors return null above.
        if (error) {
            errorToast(text, R.string.error_conversation_add_members_search);
        }

        return searchMembers;
    }
}
