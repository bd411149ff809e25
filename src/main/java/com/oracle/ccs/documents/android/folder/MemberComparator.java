/*
 * Sorts members so the current user comes first and everyone else follows in name order, compared
 * with the default-locale Collator.
 */
package com.oracle.ccs.documents.android.folder;

import java.text.Collator;
import java.util.Comparator;

import oracle.webcenter.sync.client.UserService;
import oracle.webcenter.sync.data.Member;
import oracle.webcenter.sync.data.User;

public final class MemberComparator implements Comparator<Member> {
    private final Collator collator = Collator.getInstance();
    private final UserService userService;

    public MemberComparator(UserService userService) {
        this.userService = userService;
    }

    @Override
    public int compare(Member lhs, Member rhs) {
        User left = lhs.getUser();
        User right = rhs.getUser();

        // Equal users return 0 before the current-user checks, so the current user compared with
        // itself gives 0 rather than -1.
        if (left.equals(right)) {
            return 0;
        }
        if (userService.isCurrentUser(left)) {
            return -1;
        }
        if (userService.isCurrentUser(right)) {
            return 1;
        }
        // Collator compares names by locale rules rather than raw char codes, so letters differing
        // only in accents or case sort next to each other.
        return collator.compare(left.getName(), right.getName());
    }
}
