/*
 * Holds one suggestion row: an ID, a display name, external and verified flags, and two avatar
 * picture IDs used when drawing the row. It is built from one of three server user types, or from
 * an ID and label for the special Members and "too many" rows. A missing picture ID is stored as
 * 0, which the adapter reads as having no picture.
 */
package com.oracle.ccs.mobile.android.mentions.chat;

import oracle.cloud.mobile.cec.sdk.management.model.osn.ConversationMember;

import welvatec.common.modules.autocomplete.infos.XAutoCompleteUserInfo;
import welvatec.common.modules.user.infos.XUserInfo;

/**
 * Class containing details of a "Mention"
 * in a conversation message.
 *
 */
public class MentionsAutoCompleteResult 
{	
	public long ID;
	public String Name;
	public boolean IsExternalUser;
	public boolean IsVerified;
	public long lMemberScaleAvatarId = 0;
	public long lMemberProfileAvatarId = 0;
	
	/**
	 * Used for the special rows, so both flags stay false and both picture IDs stay 0.
	 */
	public MentionsAutoCompleteResult(long ID, String Name)
	{
		this.ID = ID;
		this.Name = Name;
	}
	
	public MentionsAutoCompleteResult(ConversationMember m)
	{
		// The member ID arrives as a string. Long.parseLong throws NumberFormatException if it is
		// not numeric.
		this.ID = Long.parseLong(m.getId());
		this.Name = m.getDisplayName();
		this.IsExternalUser = m.getIsExternalUser();
		this.IsVerified = m.getIsVerified();
		// A null picture ID becomes 0.
		this.lMemberScaleAvatarId = m.getScaledPictureID() != null ? m.getScaledPictureID() : 0;
		this.lMemberProfileAvatarId = m.getProfilePictureID() != null ? m.getProfilePictureID() : 0;
	}
	
	public MentionsAutoCompleteResult(XAutoCompleteUserInfo userInfo)
	{
		this.ID = userInfo.ID.toLong();
		this.Name = userInfo.DisplayName;
		this.IsExternalUser = userInfo.IsExternalUser;
		this.IsVerified = userInfo.Verified;
		this.lMemberScaleAvatarId = userInfo.ScaledPictureID != null ? userInfo.ScaledPictureID.toLong() : 0;
		this.lMemberProfileAvatarId = userInfo.ProfilePictureID != null ? userInfo.ProfilePictureID.toLong() : 0;
	}
	
	public MentionsAutoCompleteResult(XUserInfo userInfo)
	{
		this.ID = userInfo.ID.toLong();
		this.Name = userInfo.DisplayName;
		this.IsExternalUser = userInfo.IsExternalUser;
		this.IsVerified = userInfo.Verified;
		this.lMemberScaleAvatarId = userInfo.ScaledPictureID != null ? userInfo.ScaledPictureID.toLong() : 0;
		this.lMemberProfileAvatarId = userInfo.ProfilePictureID != null ? userInfo.ProfilePictureID.toLong() : 0;
	}
}
