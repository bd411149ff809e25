/*
 * Flat record of everything one push notification can describe: target and source users, chat,
 * document version, followup, conversation and hive. PushType names the notification group and
 * ChatType the kind of chat, both as enums. Most people appear as a cluster of fields: a display
 * name, a name, an ID, scaled and profile image IDs, and an outsider flag. Fields that do not
 * apply to a given push simply stay at their defaults.
 */
package welvatec.common.modules.push.payloads.gcm;

import java.util.Date;
import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.common.modules.notification.enums.XNotificationGroup;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/** FCM push payload parsed by app PayloadSerialization (XObjectID as a JSON number, Date as epoch ms, enums by name) */
public class XPushGCMPayloadInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public XObjectID ConversationID;
    public String HiveHash;
    public XObjectID TargetUserID;
    /**
     * XNotificationGroup.getPushType returns the constant name, so FOLLOWUP_OPENED_PR travels as
     * that exact string and findTypeById maps it back.
     */
    public XNotificationGroup PushType;
    public String ConversationName;
    public String ConversationType;
    public XObjectID SocialDefinitionID;
    public String ChatText;
    public String ChatCreatorDisplayName;
    public XObjectID DocumentID;
    public XFollowupType FollowupType;
    public String FollowupAssignerDisplayName;
    public XObjectID FollowupAssignerID;
    public XObjectID ChatID;
    public XObjectID ChatCommentOnChatID;
    /**
     * XNotificationEvent derives its capability flags from the constant name. For example,
     * USER_ANNOTATION_GROUP starts with USER_ and ends with _GROUP, so it is likeable and also
     * grouping. SYSTEM_GENERIC is only markable.
     */
    public XNotificationEvent ChatType;
    public XObjectID FollowupAssignerScaledImageID;
    public XObjectID FollowupAssignerProfileImageID;
    public boolean FollowupAssignerIsOutsider;
    /**
     * Primitive int, so an absent badge count reads 0.
     */
    public int FollowupBadge;
    public String DocumentName;
    public String SocialDefinitionName;
    /**
     * Boxed Integer, unlike the other counters, so a missing unread count stays null rather than
     * becoming 0.
     */
    public Integer ConversationUnreadCount;
    public XObjectID ChatCreatorID;
    public XObjectID ChatCreatorScaledImageID;
    public XObjectID ChatCreatorProfileImageID;
    public boolean ChatCreatorIsOutsider;
    public XObjectID SourceUserID;
    public String SourceUserDisplayName;
    public XObjectID SourceUserScaledImageID;
    public XObjectID SourceUserProfileImageID;
    public boolean SourceUserIsOutsider;
    public String TargetUserDisplayName;
    public Date PushDate;
    public String VersionContentMimeType;
    public XObjectID VersionID;
    public int VersionNumber;
    /**
     * Declared as long because a byte count can exceed the int maximum of 2147483647.
     */
    public long VersionContentLength;
    public int VersionPageCount;
    public XObjectID VersionCreatorID;
    public XObjectID VersionCreatorScaledImageID;
    public XObjectID VersionCreatorProfileImageID;
    public boolean VersionCreatorIsOutsider;
    public String VersionCreatorDisplayName;
    public Date FollowupDate;
    public String FollowupAssignerName;
    public String FollowupAssigneeDisplayName;
    public XObjectID FollowupAssigneeID;
    public String FollowupAssigneeName;
    public XObjectID FollowupAssigneeScaledImageID;
    public XObjectID FollowupAssigneeProfileImageID;
    public String HiveName;
    public XObjectID HiveScaledImageID;
    public XObjectID HiveProfileImageID;
    public String TargetUserName;
    public XObjectID TargetUserScaledImageID;
    public XObjectID TargetUserProfileImageID;
    public boolean TargetUserIsOutsider;
    public String SourceUserName;
    public String ChatCreatorName;
    public Date ChatDate;
    public XObjectID ChatParentID;
    public String VersionCreatorName;
    public String DocumentType;
}
