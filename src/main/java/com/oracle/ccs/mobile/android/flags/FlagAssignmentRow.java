package com.oracle.ccs.mobile.android.flags;

import com.oracle.ccs.mobile.FlagType;

import welvatec.common.modules.conversation.infos.XConversationMemberInfo;
import welvatec.common.modules.followup.infos.XFollowupInfo;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/**
 * A display row within the Flag Management screen.<br>
 * A row represents a single member of a conversation, and the possible actions, including the
 * associated flag for this person.
 */
public final class FlagAssignmentRow extends XDTO
{
    //***************************************************
    // Constants
    //***************************************************

    /**
     * The version id for this DTO
     */
    private static final long serialVersionUID = 1L;

    //***************************************************
    // Data Members
    //***************************************************

    /**
     * The original flag for this member or <code>null</code> if no flag.
     */
    public XFollowupInfo OriginalFlag = null;

    /**
     * A row can represent an existing member or a flag.
     */
    public XConversationMemberInfo Member = null;

    /**
     * The new flag type for this future flag or <code>null</code> to delete a flag.
     */
    public FlagType NewFlagType = null;

    /**
     * The original flag type for this row.
     */
    public FlagType OriginalFlagType = FlagType.NONE;

    /**
     * The type of row in the UI.
     * A row can either be a normal row or a section separator.
     */
    public FlagRowType RowType = FlagRowType.NORMAL;

    //***************************************************
    // Public methods
    //***************************************************
    /**
     * Retrieves this row's assignee's XObjectID.<br>
     * This can be from the member, or the existing flag.
     *
     * @return The XObjectID of the flag's assignee.
     */
    public XObjectID getAssigneeId()
    {
        // The member is used before the flag, and 0 is returned when neither is set. Because
        // equals uses this ID, all such empty rows compare equal to each other.
        if (Member != null)
            return Member.MemberInfo.ID;
        else if (OriginalFlag != null)
            return OriginalFlag.AssigneeID;

        return XObjectID.valueOf(0L);
    }

    /**
     * Determines if this row represents a flagged person.<br>
     *
     * @return <code>true</code> if this row represents a flagged person.
     */
    public boolean isFlagged()
    {
        // This is true whenever an original flag exists, even if NONE is pending for it.
        return (OriginalFlag != null)
                        ||
               (NewFlagType != null && FlagType.NONE != NewFlagType);
    }

    /**
     * Retrieves the display name for the person either being flagged.
     * Or a person with a flag.
     *
     * @return The user's display name.
     */
    public String getRowUserDisplayName()
    {
        // The flag's assignee name wins over the member's display name, which is the reverse of
        // the order in getAssigneeId.
        if (OriginalFlag != null)
            return OriginalFlag.AssigneeName;

        if (Member != null)
            return Member.MemberInfo.DisplayName;

        return "";
    }

    /**
     * Determines if this rows represents a new flag or a flag that has changed type.
     *
     * @return <code>true</code> if either a new flag or a flag that has changed type.
     */
    public boolean hasFlagChanged()
    {
        // Without an original flag, having no choice or choosing NONE is not a change.
        if ( (OriginalFlag == null) && (NewFlagType == null))
            return false;

        if ( (OriginalFlag == null) && (FlagType.NONE == NewFlagType))
            return false;

        // This compares against OriginalFlagType, not OriginalFlag.Type, so that field must be
        // filled when the row is built. For example, URGENT to URGENT gives false and URGENT to
        // NONE gives true.
        if (OriginalFlagType != NewFlagType)
            return true;

        return false;
    }

    //***************************************************
    // Overridden Methods
    //***************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object p_xvOther)
    {
        if (p_xvOther == null)
            return false;

        if ( !(p_xvOther instanceof FlagAssignmentRow) )
            return false;

        FlagAssignmentRow other = (FlagAssignmentRow)p_xvOther;
        // Only the assignee ID is compared. Two rows for the same person are equal whatever their
        // flag state, and hashCode agrees with this.
        if (this.getAssigneeId().toLong() == other.getAssigneeId().toLong())
            return true;

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return this.getAssigneeId().hashCode();
    }
}
