/*
 * Binds FlagAssignmentRow items to list rows, one per person, showing the name, avatar, a "flagged
 * by" line, the current or pending flag icon, a clear control and, for section rows, a banner.
 * Tapping a row forwards the tap to its flag icon, which opens one of three overlay menus. Picking
 * a menu item or tapping the clear control sets the row's NewFlagType and adds the row to the
 * shared changed-rows map or drops it from there. It then empties the activity's search text and
 * refreshes the list; if the map is non-empty it asks the activity to send the changes and then
 * empties the map. The viewHolder field and m_iLastRowClicked are shared between calls: getView
 * must set viewHolder through initializeView before using it, and the flag icon listener must set
 * m_iLastRowClicked before onActionItemClick reads it.
 */
package com.oracle.ccs.mobile.android.flags;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.ccs.mobile.FlagType;
import com.oracle.ccs.mobile.IconType;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.facade.ViewFacade;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.image.ImageType;
import com.oracle.ccs.mobile.android.ui.adapters.BaseListAdapter;
import com.oracle.ccs.mobile.android.ui.overlaymenu.Overlay;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import welvatec.common.modules.conversation.infos.XConversationMemberInfo;
import welvatec.common.modules.followup.infos.XFollowupInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.core.id.XObjectID;

/**
 * ListAdapter to display Flag assignment options
 */
public class FlagManagementListAdapter extends BaseListAdapter<FlagAssignmentRow> implements Overlay.OnActionItemClickListener, View.OnClickListener
{
    //***************************************************
    // Constants
    //***************************************************
    private static final int DEFAULT_ALPHA = 255;
    /**
     * One layout id serves both the base adapter and the inflation in initializeView, so the two
     * stay in step.
     */
    private static final int s_iLayoutId = R.layout.flags_assign_row;

    //***************************************************
    // Data Members
    //***************************************************
    protected FlagManagementViewHolder          viewHolder;

    /**
     * List position of the row whose flag icon was tapped last; onActionItemClick resolves the row
     * from it, so it names whatever item holds that position when the menu item is picked.
     */
    private int                                 m_iLastRowClicked          = 0;
    private final FlagManagementActivity        m_activity;
    /**
     * The caller's map, keyed by assignee id, is held by reference, not copied;
     * setFlagRefreshCallFlagsTask adds and removes rows in it and empties it after each hand-off
     * to the activity.
     */
    private final Map<XObjectID, FlagAssignmentRow> m_changedRows;

    /**
     * Three menus share one layout set: one for other people, one for the current user's own flag
     * with "mine" icons, and one for FLAG_EVERYONE_ELSE rows that has no None item.
     */
    private final Overlay                       m_overlayFlagTypes         = new Overlay(GlobalContext.getContext(), R.layout.overlaymenu_popup_actionbar, R.layout.overlaymenu_popup_actionbar_action_item, R.layout.overlaymenu_popup_actionbar_separator);
    private final Overlay                       m_overlayFlagEveryoneElse  = new Overlay(GlobalContext.getContext(), R.layout.overlaymenu_popup_actionbar, R.layout.overlaymenu_popup_actionbar_action_item, R.layout.overlaymenu_popup_actionbar_separator);
    private final Overlay                       m_overlayFlagTypesMine     = new Overlay(GlobalContext.getContext(), R.layout.overlaymenu_popup_actionbar, R.layout.overlaymenu_popup_actionbar_action_item, R.layout.overlaymenu_popup_actionbar_separator);
    private int                                 m_iHighlitedRowColorHex    = 0;
    private boolean                             m_hideSections;
    private boolean                             m_showClearButton;
    /**
     * Alpha from resources that fades the avatar of deleted or disabled members; getView resets it
     * to full alpha on every bind.
     */
    private final int                           m_iDeprovisionedAlpha;

    //***************************************************
    // Constructors
    //***************************************************
    /**
     * Constructs the adapter for conversation's list of provisioned members.
     *
     * @param p_activity
     *            The activity within which we are displayed
     * @param p_lProvisionedConversationMemberInfos
     *            the list to display
     * @param p_lChangedFlags
     *            the list of changed flags.
     */
    public FlagManagementListAdapter(final FlagManagementActivity p_activity, final List<FlagAssignmentRow> p_lProvisionedConversationMemberInfos,
                                     final Map<XObjectID, FlagAssignmentRow> p_lChangedFlags)
    {
        // Defaults: section banners are shown and the clear 'X' image is used instead of the
        // button.
        this(p_activity, p_lProvisionedConversationMemberInfos, p_lChangedFlags, false, false);
    }

    /**
     * Constructs the adapter.
     *
     * @param p_activity
     *            The activity within which we are displayed
     * @param p_lFilteredField
     *            The items we are to display
     * @param p_lChangedFlags
     *            the list of changed flags.
     * @param p_hideSections
     *            if true, hide headings
     * @param p_showClearButton
     *            if true, show clear button. If false, the clear 'X' image is shown instead.
     */
    public FlagManagementListAdapter(final FlagManagementActivity p_activity, final List<FlagAssignmentRow> p_lFilteredField,
                                     final Map<XObjectID, FlagAssignmentRow> p_lChangedFlags, final boolean p_hideSections, final boolean p_showClearButton)
    {
        super(p_activity, s_iLayoutId, p_lFilteredField);
        m_hideSections = p_hideSections;
        m_showClearButton = p_showClearButton;
        m_activity = p_activity;
        m_changedRows = p_lChangedFlags;


        final Resources resources = p_activity.getResources();
        // Read once here so getView does not look up the resource for every row.
        m_iDeprovisionedAlpha = resources.getInteger(R.integer.deprovisioned_alpha);

        // These icons only decorate the "others" menu items; the FlagType actually stored is
        // picked later by getFlagType from the action id and whether the row is the user's own.
        final Drawable drawNone = resources.getDrawable(FlagType.NONE.getIconResource(IconType.OVERLAY_MENU));
        final Drawable drawFYI = resources.getDrawable(FlagType.FYI_OTHER.getIconResource(IconType.OVERLAY_MENU));
        final Drawable drawReply = resources.getDrawable(FlagType.PLEASE_REPLY.getIconResource(IconType.OVERLAY_MENU));
        final Drawable drawUrgent = resources.getDrawable(FlagType.URGENT.getIconResource(IconType.OVERLAY_MENU));


        // "Mine" variants of the same icons; the None icon is shared by both menus.
        final Drawable drawFYIMine = resources.getDrawable(FlagType.FYI.getIconResource(IconType.OVERLAY_MENU_FLAG_MINE));
        final Drawable drawReplyMine = resources.getDrawable(FlagType.PLEASE_REPLY.getIconResource(IconType.OVERLAY_MENU_FLAG_MINE));
        final Drawable drawUrgentMine = resources.getDrawable(FlagType.URGENT.getIconResource(IconType.OVERLAY_MENU_FLAG_MINE));

        /* Default is "Someone else".
         * Separate overlays are used for others and for myself because the flag icons differ
         * depending on whether the flag is assigned to me or to someone else.
         */
        m_overlayFlagTypes.addActionItem(R.id.osn_menu_flags_management_none, R.string.flag_management_none, drawNone);
        // None is added to the "others" and "mine" menus only, so the everyone-else menu offers no
        // way to unset a flag.
        m_overlayFlagTypesMine.addActionItem(R.id.osn_menu_flags_management_none, R.string.flag_management_none, drawNone);
        m_overlayFlagTypes.addActionItem(R.id.osn_menu_flags_management_fyi, R.string.flag_management_fyi, drawFYI);
        m_overlayFlagTypesMine.addActionItem(R.id.osn_menu_flags_management_fyi, R.string.flag_management_fyi, drawFYIMine);
        // The everyone-else menu is built with FYI, Reply and Urgent, in that order.
        m_overlayFlagEveryoneElse.addActionItem(R.id.osn_menu_flags_management_fyi, R.string.flag_management_fyi, drawFYI);


        m_overlayFlagTypes.addActionItem(R.id.osn_menu_flags_management_reply, R.string.flag_management_reply, drawReply);
        m_overlayFlagTypes.addActionItem(R.id.osn_menu_flags_management_urgent, R.string.flag_management_urgent, drawUrgent);
        m_overlayFlagTypesMine.addActionItem(R.id.osn_menu_flags_management_reply, R.string.flag_management_reply, drawReplyMine);
        m_overlayFlagTypesMine.addActionItem(R.id.osn_menu_flags_management_urgent, R.string.flag_management_urgent, drawUrgentMine);
        m_overlayFlagEveryoneElse.addActionItem(R.id.osn_menu_flags_management_reply, R.string.flag_management_reply, drawReply);
        m_overlayFlagEveryoneElse.addActionItem(R.id.osn_menu_flags_management_urgent, R.string.flag_management_urgent, drawUrgent);

        // All three menus report to onActionItemClick, which ignores which menu fired and takes
        // the row from m_iLastRowClicked.
        m_overlayFlagTypes.setOnActionItemClickListener(this);
        m_overlayFlagTypesMine.setOnActionItemClickListener(this);
        m_overlayFlagEveryoneElse.setOnActionItemClickListener(this);
        m_iHighlitedRowColorHex = resources.getColor(R.color.osn_row_highlight);
    }

    //***************************************************
    // Overridden Methods
    //***************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int p_iPosition, final View p_view, final ViewGroup p_parent)
    {
        // Must run first: it assigns the viewHolder field that every later line in this method
        // uses.
        View view = initializeView(p_iPosition, p_view, p_parent);

        // Reset background and banner, since the view may be recycled.
        view.setBackgroundColor(Color.TRANSPARENT);
        // Hidden here; setSectionHeaders shows it again only for the two section row types.
        viewHolder.rowBanner.setVisibility(View.GONE);

        //reset alpha because of view recycling as part of the ListView
        ViewFacade.setAlpha(viewHolder.personImage, DEFAULT_ALPHA);
        // Defaults for a row with neither an original flag nor a member; the branches below fill
        // them in.
        FlagType flagType = null;
        XObjectID idAssignee = null;
        XObjectID idScaledPictureId = null;
        XObjectID idProfilePictureId = null;
        String sMemberIsExternalStub = null;
        String sAssigneeName = null;
        String sFlaggedByUser = null;
        boolean bAssigneeIsExternalUser = false;
        boolean bAssigneeIsStub = false;

        final FlagAssignmentRow row = getItem(p_iPosition);
        final Context ctx = getContext();
        final long lMyUserId = Welvatec.getUserId();

        // An existing flag wins: its assignee data fill the locals, and the member branch below is
        // skipped because it requires OriginalFlag to be null.
        if (row.OriginalFlag != null)
        {
            final XFollowupInfo xvOriginalFlag = row.OriginalFlag;
            final XFollowupInfo flagInfo = xvOriginalFlag;

            // The "flagged by" line shows unless the pending change is to NONE; a null NewFlagType
            // (no pending change) still shows it.
            if (row.NewFlagType != FlagType.NONE)
                sFlaggedByUser = ctx.getString(R.string.flag_management_flagged_by, flagInfo.AssignerName);

            idAssignee = flagInfo.AssigneeID;

            // Compared as longs so the icon variant from getFlagType matches whether the flag
            // belongs to the current user.
            final boolean bThisFlagIsMine = (lMyUserId == idAssignee.toLong());
            flagType = (FlagType.getFlagType(flagInfo.Type,  bThisFlagIsMine));
            idScaledPictureId = flagInfo.AssigneeScaledPictureID;
            idProfilePictureId = flagInfo.AssigneeProfilePictureID;
            sMemberIsExternalStub = flagInfo.AssigneeName;
            bAssigneeIsStub = flagInfo.AssigneeIsExternalUser;
            sAssigneeName = flagInfo.AssigneeName;
            bAssigneeIsExternalUser = flagInfo.AssigneeIsExternalUser;
            // Replaces the generic "assign flag" description that initializeView set; rows without
            // an original flag keep the generic one.
            viewHolder.flagImage.setContentDescription(ctx.getString(FlagType.getContentDescriptionResId(flagInfo.Type)));
        }

        // Member data are used only when there is no original flag, and such a row starts with
        // flag type NONE.
        if (row.Member != null && row.OriginalFlag == null)
        {
            flagType = FlagType.NONE;
            final XConversationMemberInfo convMemberInfo = row.Member;
            final XMemberInfo member = convMemberInfo.MemberInfo;
            idAssignee = member.ID;
            idScaledPictureId = member.ScaledPictureID;
            idProfilePictureId = member.ProfilePictureID;
            sMemberIsExternalStub = member.DisplayName;
            bAssigneeIsStub = member.isStubUser();
            sAssigneeName = sMemberIsExternalStub;
            bAssigneeIsExternalUser = member.IsExternalUser;

            // A deleted or disabled member gets the "deprovisioned" label in place of the name and
            // a faded avatar; the full-alpha reset above undoes the fade when the view is reused.
            if (member.Deleted || !member.Enabled)
            {
                // de-provisioned
                sAssigneeName = getContext().getString(R.string.contact_deprovisioned);
                ViewFacade.setAlpha(viewHolder.personImage, m_iDeprovisionedAlpha);
            }
        }

        // A pending choice overrides the type from the original flag, so the icon shows what will
        // be sent.
        if (row.NewFlagType != null)
            flagType = row.NewFlagType;

        // The clear control follows the displayed type, so a pending change to NONE hides it at
        // once.
        displayClear(flagType);

        IconType iconType = IconType.LIST;

        // getAssigneeId prefers Member over OriginalFlag, so this "mine" test can use a different
        // id from the bThisFlagIsMine test above when a row has both.
        if (lMyUserId == row.getAssigneeId().toLong())
            iconType = IconType.LIST_FLAG_MINE;

        viewHolder.flagImage.setImageResource(flagType.getIconResource(iconType));
        viewHolder.nameView.setText(sAssigneeName);

        // Null or blank text hides the line; the else branch also clears the text so a reused view
        // keeps no stale name.
        if (StringUtil.isNotBlank(sFlaggedByUser))
        {
            viewHolder.assignedByView.setText(sFlaggedByUser);
            viewHolder.assignedByView.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.assignedByView.setText("");
            viewHolder.assignedByView.setVisibility(View.GONE);
        }

        // With sections hidden the banner stays GONE as set above.
        if (!m_hideSections)
            setSectionHeaders(viewHolder.rowBanner, row);

        // The last argument is always true from here, so the avatar is always set or downloaded.
        dowloadProfileImage(viewHolder.personImage, idAssignee, idScaledPictureId, idProfilePictureId, bAssigneeIsExternalUser, bAssigneeIsStub, true);
        return (view);
    }

    /**
     * Null and NONE hide the clear control. Whichever control is in use (button or image) is made
     * INVISIBLE, keeping its layout space, while the other is GONE; with a real flag the control
     * in use becomes VISIBLE.
     */
    private void displayClear(final FlagType p_eType)
    {
        if (p_eType == null || p_eType == FlagType.NONE)
        {
            if (m_showClearButton)
            {
                viewHolder.clearButton.setVisibility(View.INVISIBLE);
                viewHolder.clearImage.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.clearButton.setVisibility(View.GONE);
                viewHolder.clearImage.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            if (m_showClearButton)
            {
                 viewHolder.clearButton.setVisibility(View.VISIBLE);
                 viewHolder.clearImage.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.clearButton.setVisibility(View.GONE);
                viewHolder.clearImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onActionItemClick(final Overlay p_source, final int p_iPos, final int p_iActionId)
    {
        // The row comes from the position recorded by FlagTypeClickListener, not from the overlay
        // or p_iPos.
        final FlagAssignmentRow row = getItem(m_iLastRowClicked);
        final XObjectID idAssignee = row.getAssigneeId();
        final boolean bThisFlagIsMine = (idAssignee.toLong() == Welvatec.getUserId());
        // Null means an unknown action id; returning false leaves the row and the map untouched.
        final FlagType eNewFlagType = getFlagType(p_iActionId, bThisFlagIsMine);

        if (eNewFlagType == null)
            return false;

        setFlagRefreshCallFlagsTask(row, idAssignee, eNewFlagType);

        return true;
    }

    //***************************************************
    // Public methods
    //***************************************************

    /**
     * Inflates or reuses the row view and wires up its click listeners.
     */
    public View initializeView(final int p_iPosition, final View p_view, final ViewGroup p_parent)
    {
        // A recycled view already carries its holder under the osn_tag_viewholder tag; a new view
        // gets a fresh holder.
        View view = p_view;
        if (p_view == null)
        {
            final Context ctx = getContext();
            final LayoutInflater inflater = LayoutInflater.from(ctx);
            view = inflater.inflate(s_iLayoutId, null);
            viewHolder = new FlagManagementViewHolder(view);
        }
        else
            viewHolder = (FlagManagementViewHolder)view.getTag(R.id.osn_tag_viewholder);

        // Listeners are created again on each bind because a recycled view may now show a
        // different position.
        viewHolder.flagImage.setOnClickListener(new FlagTypeClickListener(p_iPosition));
        viewHolder.flagImage.setContentDescription(getContext().getString(R.string.cd_assign_flag));
        // A tap anywhere on the row goes to onClick, which forwards it to the flag icon.
        view.setOnClickListener(this);

        viewHolder.clearImage.setOnClickListener(new FlagClearListener(p_iPosition));
        viewHolder.clearButton.setOnClickListener(new FlagClearListener(p_iPosition));
        // Set on both paths so the next reuse of this view finds its holder.
        view.setTag(R.id.osn_tag_viewholder, viewHolder);
        return (view);
    }

    //***************************************************
    // Private methods
    //***************************************************
    private FlagType getFlagType(final int p_iActionId, final boolean p_bThisFlagIsMine)
    {
        // The same menu id maps to the plain type for the user's own flag and to the _OTHER type
        // for someone else's, e.g. Reply becomes PLEASE_REPLY or PLEASE_REPLY_OTHER; NONE has no
        // such split.
        FlagType eNewFlagType = null;

        switch(p_iActionId)
        {
            case R.id.osn_menu_flags_management_none:
                eNewFlagType = FlagType.NONE;
                break;

            case R.id.osn_menu_flags_management_fyi:
                eNewFlagType = p_bThisFlagIsMine ?  FlagType.FYI : FlagType.FYI_OTHER;
                break;

            case R.id.osn_menu_flags_management_reply:
                eNewFlagType = p_bThisFlagIsMine ? FlagType.PLEASE_REPLY : FlagType.PLEASE_REPLY_OTHER;
                break;

            case R.id.osn_menu_flags_management_urgent:
                eNewFlagType = p_bThisFlagIsMine ? FlagType.URGENT : FlagType.URGENT_OTHER;
                break;

            default:
                // Unknown ids leave the result null, which onActionItemClick treats as "do
                // nothing".
                s_logger.log(Level.WARNING, "The flag management screen does not know how to handle the overlay menu click for ''{0}''", Integer.valueOf(p_iActionId));
                break;
        }

        return eNewFlagType;
    }

    @Override
    public void onClick(final View p_view)
    {
        // p_view is the whole row; if it has no flag icon the tap is ignored.
        final View viewFlagType = p_view.findViewById(R.id.flags_assign_flag_type);

        if (viewFlagType == null)
            return;

        viewFlagType.performClick();
    }

    private void dowloadProfileImage(final ImageView p_imgProfile, final XObjectID p_idAssignee, final XObjectID p_idScaledPictureId, final XObjectID p_idProfilePictureId, final boolean p_bIsExternalSecureUser, final boolean p_bIsStub, final boolean p_bShowDownload)
    {
        // getView always passes true, so the flag never skips this block from there.
        if (p_bShowDownload)
        {
            // Missing picture ids become 0 before building the image key.
            final long lScaledPictureId = p_idScaledPictureId != null ? p_idScaledPictureId.toLong() : 0L;
            final long lProfilePictureId = p_idProfilePictureId != null ? p_idProfilePictureId.toLong() : 0L;
            final ImageType type = ImageType.USER;

            // Stub users take precedence over external users; both get a fixed placeholder and no
            // download.
            if (p_bIsStub)
                p_imgProfile.setImageResource(ImagePlaceholder.USER_PROFILE_STUB_56.getResourceId());
            else if (p_bIsExternalSecureUser)
                p_imgProfile.setImageResource(ImagePlaceholder.USER_PROFILE_EXTERNAL_56.getResourceId());
            else
            {
                final long lAssigneeId = p_idAssignee.toLong();
                final ImageKey key = new ImageKey(lAssigneeId, lScaledPictureId, lProfilePictureId, type);
                // The key combines assignee id, both picture ids and the USER type, so a changed
                // picture id gives a different key.
                m_avatarImageDownloader.download(key, p_imgProfile);
            }
        }
    }

    private void setFlagRefreshCallFlagsTask(final FlagAssignmentRow p_row, final XObjectID p_idAssignee, final FlagType p_eNewFlagType)
    {
        // Example: a row with OriginalFlagType FYI set to URGENT has changed and is stored; set
        // back to FYI, hasFlagChanged is false, so NewFlagType returns to null and the row leaves
        // the map. A row with no original flag set to NONE is also unchanged.
        p_row.NewFlagType = p_eNewFlagType;

        if (p_row.hasFlagChanged())
            m_changedRows.put(p_idAssignee, p_row);
        else
        {
            p_row.NewFlagType = null;
            m_changedRows.remove(p_idAssignee);
        }

        // Clear the search box before refreshing the list.
        m_activity.m_searchbar.getSearchTextField().setText("");
        // Redraws every row so the new icon, "flagged by" line and clear control appear.
        notifyDataSetChanged();

        // Each non-empty map is handed to the activity and emptied as soon as the call returns, so
        // changes go out one at a time.
        if (m_changedRows.size() > 0)
        {
            m_activity.asynchronouslyFlagChangedMembers();
            m_changedRows.clear();
        }
    }

    /**
     * Opens the flag menu for the row at the position bound in initializeView.
     */
    private final class FlagTypeClickListener implements View.OnClickListener
    {
        //***************************************************
        // Data Members
        //***************************************************
        private int m_iPosition        = 0;
        /**
         * Captured when the listener is created, which happens on every bind.
         */
        private final long m_lUserId          = Welvatec.getUserId();

        //***************************************************
        // Constructors
        //***************************************************
        public FlagTypeClickListener(final int p_iPosition)
        {
            m_iPosition = p_iPosition;
        }

        //***************************************************
        // Overridden Methods
        //***************************************************

        /**
         * {@inheritDoc}
         */
        @Override
        public void onClick(final View p_view)
        {
            // Recorded before the menu opens so onActionItemClick can find this row.
            m_iLastRowClicked = m_iPosition;

            // Pick the overlay matching whose flag this is and the row type.
            Overlay overlayFlagTypes = m_overlayFlagTypes;
            final FlagAssignmentRow row = getItem(m_iPosition);
            final long lLastAssigneeId = row.getAssigneeId().toLong();

            // The user's own row gets the "mine" icons.
            if (lLastAssigneeId == m_lUserId)
                overlayFlagTypes = m_overlayFlagTypesMine;

            // Checked after the "mine" test, so an everyone-else row always gets the menu without
            // None.
            if (FlagRowType.FLAG_EVERYONE_ELSE == row.RowType)
                overlayFlagTypes = m_overlayFlagEveryoneElse;
            
            overlayFlagTypes.show(p_view);
        }
    }

    /**
     * Sets the row straight to NONE without a menu; it uses its own bound position, not
     * m_iLastRowClicked.
     */
    private final class FlagClearListener implements View.OnClickListener
    {
        //***************************************************
        // Data Members
        //***************************************************
        private int m_iPosition = 0;

        //***************************************************
        // Constructors
        //***************************************************
        public FlagClearListener(final int p_iPosition)
        {
            m_iPosition = p_iPosition;
        }

        //***************************************************
        // Overridden Methods
        //***************************************************

        /**
         * {@inheritDoc}
         */
        @Override
        public void onClick(final View p_view)
        {
            final FlagAssignmentRow row = getItem(m_iPosition);
            final XObjectID idAssignee = row.getAssigneeId();
            setFlagRefreshCallFlagsTask(row, idAssignee, FlagType.NONE);
        }
    }

    /**
     * Only the two section row types show a banner; its text marks where the flagged and unflagged
     * groups of other people start.
     */
    private void setSectionHeaders(final TextView p_viewRowBanner, final FlagAssignmentRow p_row)
    {
        switch(p_row.RowType)
        {
            case FLAGGED_SECTION:
                p_viewRowBanner.setVisibility(View.VISIBLE);
                p_viewRowBanner.setText(R.string.flag_management_row_others_flagged);
                break;

            case NOT_FLAGGED_SECTION:
                p_viewRowBanner.setVisibility(View.VISIBLE);
                p_viewRowBanner.setText(R.string.flag_management_row_others_unflagged);
                break;

            // YOURS falls into this default along with NORMAL and FLAG_EVERYONE_ELSE, leaving the
            // banner as getView set it.
            default:
            case NORMAL:
            case FLAG_EVERYONE_ELSE:
                break;
        }
    }
}
