/*
 * Checks how FlagType chooses and maps post flags. getFlagType is checked over a chat's followups
 * for a given user id, and also on a single server followup type. The test also covers mapping
 * FlagType values back to server types and choosing icon resources by IconType.
 */
package com.oracle.ccs.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.common.modules.followup.infos.XFollowupInfo;
import welvatec.core.id.XObjectID;

/**
 * The flag a post shows: the user's own open flag first, else the highest open flag of others;
 * the server type of each flag and the icon of the "mine" menus.
 */
public class FlagTypeTest {

    /**
     * Builds one followup from the only three fields the cases vary: type, assignee id and whether
     * it is still open.
     */
    private static XFollowupInfo followup(XFollowupType type, long assignee, boolean open) {
        final XFollowupInfo info = new XFollowupInfo();
        info.Type = type;
        info.AssigneeID = XObjectID.valueOf(assignee);
        info.Open = open;
        return info;
    }

    @Test
    public void ownOpenFlagWinsOverHigherFlagsOfOthers() {
        final XChatInfo chat = new XChatInfo();
        chat.FollowupInfos = Arrays.asList(
                followup(XFollowupType.PLEASE_REPLY_URGENT, 8, true),
                followup(XFollowupType.PLEASE_REPLY, 7, false),
                followup(XFollowupType.FOR_YOUR_INFORMATION, 7, true));

        // User 7 has a closed PLEASE_REPLY and an open FYI, so the closed flag is skipped and the
        // user's own open FYI wins over user 8's higher urgent flag.
        assertEquals(FlagType.FYI, FlagType.getFlagType(chat, 7));
        // User 9 owns no flag, so the highest open flag of others, user 8's urgent one, gives
        // URGENT_OTHER.
        assertEquals(FlagType.URGENT_OTHER, FlagType.getFlagType(chat, 9));
        // A null followup list yields NONE rather than an exception.
        chat.FollowupInfos = null;
        assertEquals(FlagType.NONE, FlagType.getFlagType(chat, 7));
    }

    @Test
    public void storedTypesMapBothWays() {
        assertEquals(FlagType.PLEASE_REPLY, FlagType.getFlagType(XFollowupType.PLEASE_REPLY, true));
        assertEquals(FlagType.PLEASE_REPLY_OTHER, FlagType.getFlagType(XFollowupType.PLEASE_REPLY, false));
        assertEquals(FlagType.NONE, FlagType.getFlagType((XFollowupType) null, true));
        // Values for other users' flags map back to the server type of their level, and NONE maps
        // to null.
        assertEquals(XFollowupType.PLEASE_REPLY_URGENT, FlagType.getWelvatecType(FlagType.URGENT_OTHERS));
        assertEquals(XFollowupType.FOR_YOUR_INFORMATION, FlagType.getWelvatecType(FlagType.FYI_OTHER));
        assertNull(FlagType.getWelvatecType(FlagType.NONE));
    }

    @Test
    public void mineMenusShowTheOwnIconOfTheSameLevel() {
        // In a "mine" overlay menu, an other-user flag uses the icon its own-flag counterpart of
        // the same level shows in the list; NONE keeps one icon across icon types.
        assertEquals(FlagType.URGENT.getIconResource(IconType.LIST),
                FlagType.URGENT_OTHER.getIconResource(IconType.OVERLAY_MENU_FLAG_MINE));
        assertEquals(FlagType.NONE.getIconResource(IconType.LIST), FlagType.NONE.getIconResource(IconType.LIST_FLAG_MINE));
    }
}
