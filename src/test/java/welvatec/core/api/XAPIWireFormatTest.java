/*
 * Exercises GsonUtil on XAPIPackage without a server. stuff(moduleServerClass) returns an object
 * of that interface whose method calls are recorded into the package, as getChat shows.
 * writeJsonBody writes one package as a module/method/args object and a list as an array of them.
 * createResponse reads a returnStatus/returnValue reply into the result type of the recorded
 * method, and getGson reads and writes _class tags on fields of a base type.
 */
package welvatec.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.oracle.ccs.mobile.util.GsonUtil;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.chat.infos.XChatReadInfo;
import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationMemberChangeInfo;
import welvatec.common.modules.document.infos.XDocumentInfo;
import welvatec.common.modules.presence.XPresenceModule;
import welvatec.common.modules.search.XSearchModule;
import welvatec.common.modules.search.infos.XSearchResultInfo;
import welvatec.core.id.XObjectID;

/**
 * The JSON wire format of remote calls (stubs/README.md, "Social server wire format").
 */
public class XAPIWireFormatTest {

    /**
     * Builds a package holding one recorded getChat call; the return value of the recorded call is
     * ignored.
     */
    private static XAPIPackage getChat(long id) {
        XAPIPackage pkg = new XAPIPackage();
        pkg.stuff(XChatModule.Server.class).getChat(XObjectID.valueOf(id));
        return pkg;
    }

    @Test
    public void encodesCallAndBatch() {
        // The id 42 is written as the string "42", not a number, so an XObjectID travels as text
        // inside args.
        assertEquals("{\"module\":\"XChatModule\",\"method\":\"getChat\",\"args\":[\"42\"]}", GsonUtil.writeJsonBody(getChat(42)));

        XConversationMemberChangeInfo change = new XConversationMemberChangeInfo();
        change.MemberID = XObjectID.valueOf(2);
        change.MemberRole = XConversationRole.HOST;
        XAPIPackage members = new XAPIPackage();
        // a primitive result is recorded without failing (0/false), the call is only stored
        assertFalse(members.stuff(XConversationModule.Server.class).isDirectMember(XObjectID.valueOf(1), null));
        // This call is recorded after isDirectMember in the same package, yet only it appears in
        // the expected JSON, so a package writes out its latest recorded call.
        members.stuff(XConversationModule.Server.class).changeConversationMembers(XObjectID.valueOf(1), Arrays.asList(change), true);
        XAPIPackage idle = new XAPIPackage();
        // A Date argument is written as its millisecond value, 1234, as the expected JSON shows.
        idle.stuff(XPresenceModule.Server.class).idle(new Date(1234L));

        // The role enum is written by name (HOST), the member id as a string and the boolean as a
        // plain value. The two packages become a JSON array in list order.
        assertEquals("[{\"module\":\"XConversationModule\",\"method\":\"changeConversationMembers\","
                        + "\"args\":[\"1\",[{\"MemberID\":\"2\",\"MemberRole\":\"HOST\"}],true]},"
                        + "{\"module\":\"XPresenceModule\",\"method\":\"idle\",\"args\":[1234]}]",
                GsonUtil.writeJsonBody(Arrays.asList(members, idle)));
    }

    @Test
    public void decodesResultsByDeclaredType() {
        // The recorded getChat call tells createResponse to build an XChatInfo. The timestamp 1000
        // becomes a Date, string ids become XObjectIDs, and an explicit null stays null.
        XChatInfo chat = (XChatInfo) GsonUtil.createResponse(getChat(7), new StringReader(
                "{\"returnStatus\":\"OK\",\"returnValue\":{\"ID\":\"7\",\"Text\":\"hi\",\"Type\":\"USER_ANNOTATION\",\"CreatedTimestamp\":1000,"
                        + "\"LikeUserIDs\":[\"3\",\"4\"],\"ConversationID\":null}}"));
        assertEquals(XObjectID.valueOf(7), chat.ID);
        assertEquals("hi", chat.Text);
        assertEquals(new Date(1000L), chat.CreatedTimestamp);
        assertEquals(Arrays.asList(XObjectID.valueOf(3), XObjectID.valueOf(4)), chat.LikeUserIDs);
        assertNull(chat.ConversationID);

        XAPIPackage read = new XAPIPackage();
        read.stuff(XChatModule.Server.class).getChatsRead(XObjectID.valueOf(7));
        XChatReadInfo readInfo = (XChatReadInfo) GsonUtil.createResponse(read,
                new StringReader("{\"returnStatus\":\"OK\",\"returnValue\":{\"NChats\":6,\"ChatsRead\":[[1,3],[5,5]]}}"));
        assertTrue(readInfo.ChatsRead.isRead(2));
        assertTrue(readInfo.ChatsRead.isUnread(4));

        XAPIPackage removal = new XAPIPackage();
        removal.stuff(XChatModule.Server.class).removeChat(XObjectID.valueOf(7));
        // For removeChat, a null returnValue makes createResponse return null.
        assertNull(GsonUtil.createResponse(removal, new StringReader("{\"returnStatus\":\"OK\",\"returnValue\":null}")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void typedObjectsPickSubclassByClassTag() {
        XAPIPackage search = new XAPIPackage();
        search.stuff(XSearchModule.Server.class).searchUsers(null);
        // Only the first hit has an outer _class tag. The others still read as XSearchResultInfo
        // because that is the list's element type, so a tag matters only on the base-typed
        // ObjectInfo.
        List<XSearchResultInfo> hits = (List<XSearchResultInfo>) GsonUtil.createResponse(search, new StringReader(
                "{\"returnStatus\":\"OK\",\"returnValue\":[{\"_class\":\"XSearchResultInfo\",\"ObjectInfo\":{\"_class\":\"XChatInfo\",\"ID\":\"5\"}},"
                        + "{\"ObjectInfo\":{\"_class\":\"XDocumentInfo\",\"Name\":\"a.txt\"}},"
                        + "{\"ObjectInfo\":{\"_class\":\"XSomethingNew\",\"Name\":\"n\"}}]}"));
        assertEquals(XObjectID.valueOf(5), ((XChatInfo) hits.get(0).ObjectInfo).ID);
        assertTrue(hits.get(1).ObjectInfo instanceof XDocumentInfo);
        // an unknown tag falls back to the declared type
        assertSame(welvatec.common.modules.object.infos.XObjectInfo.class, hits.get(2).ObjectInfo.getClass());

        // written under a base type, the object carries its class tag and its own fields
        XSearchResultInfo hit = new XSearchResultInfo();
        XChatInfo chat = new XChatInfo();
        chat.Text = "t";
        hit.ObjectInfo = chat;
        // Although ObjectInfo is declared as XObjectInfo, the Gson from getGson writes the runtime
        // class's tag and fields, and the read-back below needs both to restore Text.
        String json = GsonUtil.getGson().toJson(hit);
        assertTrue(json, json.contains("\"_class\":\"XChatInfo\""));
        assertEquals("t", ((XChatInfo) GsonUtil.getGson().fromJson(json, XSearchResultInfo.class).ObjectInfo).Text);
    }
}
