/*
 * Describes one chat as the server returns it, with its thread links, likes, properties, hash
 * tags, follow-ups and attached artifacts. Comments are nested as further XChatInfo objects, and
 * CommentByTotal is carried as a separate count next to that list.
 */
package welvatec.common.modules.chat.infos;

import java.util.ArrayList;
import java.util.List;
import welvatec.common.modules.artifact.infos.XArtifactInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.followup.infos.XFollowupInfo;
import welvatec.common.modules.hashtag.infos.XHashTagInfo;
import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.common.modules.properties.infos.XPropertyInfo;
import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.core.id.XObjectID;

/** DTO; ret XChatModule.editChat, ret XChatModule.getAroundChats, event hashTagAdded */
public class XChatInfo extends XTagableInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Uses the same type as the enclosing class, so a chat and its comments share one structure.
     */
    public List<XChatInfo> CommentByInfos;
    public List<XObjectID> LikeUserIDs;
    public List<XPropertyInfo> ChatProperties;
    public XObjectID TopLevelChatID;
    public String PlainText;
    /**
     * Uses the same enum as XChatTypeInfo.Type.
     */
    public XNotificationEvent Type;
    public XObjectID CommentOnID;
    public int Ordinal;
    /**
     * Typed as a version, while AssociatedArtifactInfo uses the wider artifact type.
     */
    public XVersionInfo AnnotatedArtifactInfo;
    public XObjectID ConversationGadgetID;
    public String Text;
    public List<XHashTagInfo> HashTagInfos;
    public List<XFollowupInfo> FollowupInfos;
    public boolean Removed;
    public boolean EditableType;
    public boolean RemovableType;
    public boolean System;
    /**
     * Declared as ArrayList, while XChatCreateInfo declares the same name as List.
     */
    public ArrayList<String> PrimaryExternalVariantID;
    public int CommentByTotal;
    public XArtifactInfo AssociatedArtifactInfo;
    public XObjectID ParentID;
}
