package com.oracle.ccs.mobile;

import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.followup.infos.XFollowupInfo;
import welvatec.common.modules.followup.enums.XFollowupType;

/**
 * The flag (follow-up) level of a post as the current user sees it. FYI, PLEASE_REPLY and URGENT
 * are flags assigned to the current user; the *_OTHER forms are flags assigned to someone else,
 * the *_OTHERS forms flags for several other members.
 */
public enum FlagType {
    NONE(0, false, R.drawable.ic_ico_flag_grey),
    FYI(1, true, R.drawable.ic_flag_fyi),
    PLEASE_REPLY(2, true, R.drawable.ic_flag_please_reply),
    URGENT(3, true, R.drawable.ic_flag_urgent),
    FYI_OTHER(1, false, R.drawable.ic_flag_fyi_other),
    PLEASE_REPLY_OTHER(2, false, R.drawable.ic_flag_please_reply_other),
    URGENT_OTHER(3, false, R.drawable.ic_flag_urgent_other),
    FYI_OTHERS(1, false, R.drawable.ic_flag_fyi_other),
    PLEASE_REPLY_OTHERS(2, false, R.drawable.ic_flag_please_reply_other),
    URGENT_OTHERS(3, false, R.drawable.ic_flag_urgent_other);

    /** 0 = none, 1 = for your information, 2 = please reply, 3 = urgent. */
    private final int m_iLevel;
    private final boolean m_bMine;
    private final int m_iIconResourceId;

    FlagType(int level, boolean mine, int iconResourceId) {
        m_iLevel = level;
        m_bMine = mine;
        m_iIconResourceId = iconResourceId;
    }

    /**
     * The icon for this flag in the given place. The *_FLAG_MINE places show the current user's
     * icon of the same level.
     */
    public int getIconResource(IconType iconType) {
        if (!m_bMine && m_iLevel > 0 && (iconType == IconType.LIST_FLAG_MINE || iconType == IconType.OVERLAY_MENU_FLAG_MINE)) {
            return of(m_iLevel, true).m_iIconResourceId;
        }
        return m_iIconResourceId;
    }

    /**
     * The flag of a post as seen by the user: the highest open flag assigned to the user, else the
     * highest open flag assigned to anyone else, else NONE.
     */
    public static FlagType getFlagType(XChatInfo chat, long userId) {
        final List<XFollowupInfo> followups = chat == null ? null : chat.FollowupInfos;
        if (followups == null) {
            return NONE;
        }
        int mine = 0;
        int others = 0;
        for (XFollowupInfo followup : followups) {
            if (followup == null || !followup.Open) {
                continue;
            }
            final int level = levelOf(followup.Type);
            if (followup.AssigneeID != null && followup.AssigneeID.toLong() == userId) {
                mine = Math.max(mine, level);
            }
            else {
                others = Math.max(others, level);
            }
        }
        return mine > 0 ? of(mine, true) : of(others, false);
    }

    /** The flag for a stored follow-up type, as the user's own flag or as someone else's. */
    public static FlagType getFlagType(XFollowupType type, boolean mine) {
        return of(levelOf(type), mine);
    }

    /** The server type of a flag; null for NONE. */
    public static XFollowupType getWelvatecType(FlagType flagType) {
        if (flagType == null) {
            return null;
        }
        switch (flagType.m_iLevel) {
            case 1:
                return XFollowupType.FOR_YOUR_INFORMATION;
            case 2:
                return XFollowupType.PLEASE_REPLY;
            case 3:
                return XFollowupType.PLEASE_REPLY_URGENT;
            default:
                return null;
        }
    }

    public static int getContentDescriptionResId(XFollowupType type) {
        switch (levelOf(type)) {
            case 1:
                return R.string.cd_flag_fyi;
            case 2:
                return R.string.cd_flag_please_reply;
            case 3:
                return R.string.cd_flag_urgent;
            default:
                return R.string.cd_assign_flag;
        }
    }

    private static int levelOf(XFollowupType type) {
        if (type == XFollowupType.FOR_YOUR_INFORMATION) {
            return 1;
        }
        if (type == XFollowupType.PLEASE_REPLY) {
            return 2;
        }
        if (type == XFollowupType.PLEASE_REPLY_URGENT) {
            return 3;
        }
        return 0;
    }

    private static FlagType of(int level, boolean mine) {
        switch (level) {
            case 1:
                return mine ? FYI : FYI_OTHER;
            case 2:
                return mine ? PLEASE_REPLY : PLEASE_REPLY_OTHER;
            case 3:
                return mine ? URGENT : URGENT_OTHER;
            default:
                return NONE;
        }
    }
}
