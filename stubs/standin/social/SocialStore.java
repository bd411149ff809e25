// Stand-in social (conversations) server, in-memory data: stands in for the social server's store of
// users, groups, conversations, posts, flags, stars, hashtags, devices and sessions, and for its
// event fan-out to the back channel. Builds the SDK's DTOs (welvatec.common.modules.*) from it.
// Not the product's server: a small replacement for tests and local runs.
package standin.social;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.*;
import com.oracle.ccs.mobile.util.GsonUtil;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.chat.infos.XChatReadInfo;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.enums.XConversationState;
import welvatec.common.modules.conversation.infos.*;
import welvatec.common.modules.device.infos.*;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.common.modules.followup.enums.XFollowupType;
import welvatec.common.modules.followup.infos.XFollowupInfo;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.common.modules.hashtag.infos.XHashTagInfo;
import welvatec.common.modules.hive.infos.XHiveInfo;
import welvatec.common.modules.member.infos.XMemberInfo;
import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.common.modules.properties.infos.XPropertyInfo;
import welvatec.common.modules.user.infos.*;
import welvatec.common.modules.wall.infos.*;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;
import welvatec.core.utils.XChatsRead;
import welvatec.core.utils.XInterval;

/**
 * Keeps every record in plain maps keyed by long ids: users are numbered from 101 in the order of
 * addUser, everything else from a counter above 1000. Access comes from role(): a user wall's
 * owner hosts and its followers contribute; a group wall follows group membership; other
 * conversations take the best of a direct role and the roles of groups holding the user, else
 * discoverer or none. addChat numbers a post, files it under its top post, marks it read for its
 * author and calls scan(), which emits hashtag changes. emit() encodes arguments with Gson by
 * listener parameter types looked up once by reflection, then queues a copy on each matching
 * session, dropping the oldest once over 1000.
 */
final class SocialStore {
    static final String T_CONVERSATION = "welvatec/conversation", T_CHAT = "welvatec/chat",
            T_USER = "welvatec/user", T_GROUP = "welvatec/group", T_TAG = "welvatec/tag", T_CONTENT_FILE = "File";
    static final int CONV = 0, USER_WALL = 2, GROUP_WALL = 3;
    static final long HIVE_ID = 1, SYSTEM_USER_ID = 2;
    private static final Pattern MENTION = Pattern.compile("wag:mentions:user=([\\w.@-]+)|(?<![\\w/=])@([\\w.]+)");
    private static final Pattern MEMBERS_MENTION = Pattern.compile("wag:mentions:members");
    private static final Pattern HASHTAG = Pattern.compile("wag:hashtag=(\\w+)|(?<![\\w&/=])#(\\w+)");

    // ------------------------------------------------------------------ model

    static final class Picture {
        long id;
        byte[] data;
        String mime;
    }

    static final class User {
        long id, wallId;
        String login, password, fullName, email;
        final XUserProfileInfo profile = new XUserProfileInfo();
        Picture picture;
        Date lastConnected;
        boolean active;
        final Set<Long> following = new LinkedHashSet<>(), contacts = new LinkedHashSet<>(), liked = new LinkedHashSet<>(),
                tags = new LinkedHashSet<>(), unreadMentions = new LinkedHashSet<>(), entered = new LinkedHashSet<>(),
                enteredVersions = new LinkedHashSet<>();
        final Map<Long, Date> stars = new LinkedHashMap<>();
        final List<Long> recents = new ArrayList<>();
    }

    static final class Group {
        long id, managerId, wallId, createdBy;
        String name, description = "", externalId;
        Picture picture;
        Date created, modified;
        final Map<Long, XConversationRole> members = new LinkedHashMap<>();
    }

    static final class Conv {
        long id, createdBy, owner;
        int kind = CONV;
        String name, externalId, externalType;
        Date created, modified;
        XConversationState state = XConversationState.OPEN_ACTIVE;
        boolean discoverable, showMembership = true;
        final Map<Long, XConversationRole> members = new LinkedHashMap<>();
        final Set<Long> muted = new HashSet<>(), related = new HashSet<>(), likers = new LinkedHashSet<>();
        final List<Chat> chats = new ArrayList<>();
        final Map<Long, XChatsRead> read = new HashMap<>();
    }

    static final class Chat {
        long id, convId, authorId;
        Long commentOn, top;
        int ordinal;
        String text;
        XNotificationEvent type = XNotificationEvent.USER_ANNOTATION;
        List<XPropertyInfo> props;
        ArrayList<String> variants;
        Date created, modified;
        boolean removed;
        XVersionInfo artifact;
        final Set<Long> likers = new LinkedHashSet<>(), mentioned = new LinkedHashSet<>(), tags = new LinkedHashSet<>();
    }

    static final class Flag {
        long id, chatId, assigner, assignee;
        XFollowupType type;
        boolean open = true, read;
        Date created;
    }

    static final class Tag {
        long id;
        String name;
        final Set<Long> followers = new LinkedHashSet<>();
    }

    static final class Device {
        long id, userId;
        XDeviceUpdateInfo info;
        Date touched;
        final Map<Long, List<XDeviceConversationNotificationSettingInfo>> perConversation = new HashMap<>();
    }

    static final class Session {
        final String id;
        final long user;
        volatile Set<String> whitelist;
        volatile boolean hive;
        final LinkedBlockingQueue<JsonObject> events = new LinkedBlockingQueue<>();

        Session(String id, long user) { this.id = id; this.user = user; }
    }

    /** A failed call, sent as an EXCEPTION reply. */
    static final class Fault extends RuntimeException {
        final String exceptionClass, resourceId;

        Fault(String exceptionClass, String resourceId, String message) {
            super(message);
            this.exceptionClass = exceptionClass; this.resourceId = resourceId;
        }
    }

    static Fault loginRequired() {
        return new Fault("welvatec.modules.api.XLoginRequiredException", "welvatec.modules.api.LoginRequired", "Login required");
    }

    static Fault denied(String what) {
        return new Fault("welvatec.modules.api.XAccessDeniedException", "welvatec.modules.api.AccessDenied", "Access denied: " + what);
    }

    static Fault notFound(String what, Object id) {
        return new Fault("welvatec.modules.api.XObjectNotFoundException", "welvatec.modules.api.ObjectNotFound", what + " " + id + " does not exist");
    }

    static Fault invalid(String message) {
        return new Fault("welvatec.modules.api.XInvalidArgumentException", "welvatec.modules.api.InvalidArgument", message);
    }

    final AtomicLong ids = new AtomicLong(1000);
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, User> logins = new HashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<Long, Conv> convs = new LinkedHashMap<>();
    final Map<Long, Chat> chats = new HashMap<>();
    final Map<Long, Flag> flags = new LinkedHashMap<>();
    final Map<Long, Tag> tags = new LinkedHashMap<>();
    final Map<Long, Device> devices = new LinkedHashMap<>();
    final Map<Long, XVersionInfo> versions = new HashMap<>();
    final Map<String, Session> sessions = new java.util.concurrent.ConcurrentHashMap<>();

    long newId() { return ids.incrementAndGet(); }
    static XObjectID oid(long id) { return XObjectID.valueOf(id); }

    static long id(XObjectID id) {
        if (id == null) throw invalid("Missing id");
        return id.toLong();
    }

    // ------------------------------------------------------------------ users

    void addUser(String login, String password, String fullName, String email) {
        User u = new User();
        u.id = 100 + users.size() + 1; u.login = login; u.password = password; u.fullName = fullName; u.email = email;
        users.put(u.id, u);
        logins.put(login.toLowerCase(Locale.ROOT), u);
        u.wallId = newWall(USER_WALL, u.id, fullName, u.id).id;
    }

    User userByName(String name) {
        if (name == null) return null;
        User u = logins.get(name.trim().toLowerCase(Locale.ROOT));
        if (u != null) return u;
        for (User x : users.values()) if (x.email.equalsIgnoreCase(name.trim())) return x;
        return null;
    }

    User user(XObjectID id) {
        User u = users.get(id(id));
        if (u == null) throw notFound("User", id);
        return u;
    }

    Group group(XObjectID id) {
        Group g = groups.get(id(id));
        if (g == null) throw notFound("Group", id);
        return g;
    }

    Conv newWall(int kind, long owner, String name, long by) {
        Conv c = new Conv();
        c.id = newId(); c.kind = kind; c.owner = owner; c.name = name; c.createdBy = by; c.created = c.modified = new Date();
        convs.put(c.id, c);
        return c;
    }

    // ------------------------------------------------------------------ access

    XConversationRole role(Conv c, long uid) {
        if (c.kind == USER_WALL) { // followers post on a user's wall, others read it
            User u = users.get(uid);
            return c.owner == uid ? XConversationRole.HOST : u != null && u.following.contains(c.owner) ? XConversationRole.CONTRIBUTOR : XConversationRole.VIEWER;
        }
        if (c.kind == GROUP_WALL) {
            XConversationRole r = groups.get(c.owner).members.get(uid);
            return r == null ? XConversationRole.VIEWER : r == XConversationRole.HOST ? r : XConversationRole.CONTRIBUTOR;
        }
        XConversationRole best = c.members.get(uid);
        for (Map.Entry<Long, XConversationRole> e : c.members.entrySet()) {
            Group g = groups.get(e.getKey());
            if (g != null && g.members.containsKey(uid) && (best == null || e.getValue().isGreaterThan(best))) best = e.getValue();
        }
        return best != null ? best : c.discoverable ? XConversationRole.DISCOVERER : XConversationRole.NONE;
    }

    boolean canRead(Conv c, long uid) { return role(c, uid).isGreaterThanOrEqualTo(XConversationRole.VIEWER); }

    /** Whether the user may open the conversation and read it (info, posts, members): its readers, and discoverers of a public one. */
    boolean canOpen(Conv c, long uid) { return role(c, uid) != XConversationRole.NONE; }

    /** The users who can read the conversation: those its events reach. */
    Set<Long> audience(Conv c) {
        Set<Long> out = new LinkedHashSet<>();
        for (Long u : users.keySet()) if (canRead(c, u)) out.add(u);
        return out;
    }

    Conv conv(XObjectID id) {
        Conv c = convs.get(id(id));
        if (c == null) throw notFound("Conversation", id);
        return c;
    }

    Conv readable(XObjectID id, long uid) {
        Conv c = conv(id);
        if (!canOpen(c, uid)) throw denied("conversation " + id);
        return c;
    }

    Conv writable(XObjectID id, long uid) {
        Conv c = readable(id, uid);
        if (!role(c, uid).isGreaterThanOrEqualTo(XConversationRole.CONTRIBUTOR)) throw denied("posting to conversation " + id);
        return c;
    }

    Chat chat(XObjectID id, long uid) {
        Chat ch = chats.get(id(id));
        if (ch == null) throw notFound("Chat", id);
        if (!canOpen(convs.get(ch.convId), uid)) throw denied("chat " + id);
        return ch;
    }

    // ------------------------------------------------------------------ posts

    Chat addChat(Conv c, long author, String text, XNotificationEvent type, Long commentOn) {
        Chat ch = new Chat();
        ch.id = newId(); ch.convId = c.id; ch.authorId = author;
        ch.text = text == null ? "" : text; ch.type = type; ch.ordinal = c.chats.size() + 1;
        ch.created = ch.modified = new Date();
        if (commentOn != null) {
            Chat parent = chats.get(commentOn);
            if (parent == null || parent.convId != c.id) throw invalid("Chat " + commentOn + " is not in conversation " + c.id);
            ch.commentOn = commentOn;
            ch.top = parent.top != null ? parent.top : parent.id;
        }
        c.chats.add(ch);
        chats.put(ch.id, ch);
        c.modified = ch.created;
        c.read.computeIfAbsent(author, k -> new XChatsRead()).markRead(new XInterval(ch.ordinal, ch.ordinal));
        scan(c, ch);
        return ch;
    }

    /** Reads the mentions and hashtags of a post's text. */
    void scan(Conv c, Chat ch) {
        Set<Long> tagged = new LinkedHashSet<>(ch.tags);
        ch.mentioned.clear();
        ch.tags.clear();
        Matcher m = MENTION.matcher(ch.text);
        while (m.find()) {
            String who = m.group(1) != null ? m.group(1) : m.group(2);
            User u = who.matches("\\d+") ? users.get(Long.parseLong(who)) : userByName(who);
            if (u != null && u.id != ch.authorId) ch.mentioned.add(u.id);
        }
        if (MEMBERS_MENTION.matcher(ch.text).find())
            for (Long u : audience(c)) if (u != ch.authorId) ch.mentioned.add(u);
        Matcher h = HASHTAG.matcher(ch.text);
        while (h.find()) ch.tags.add(tag(h.group(1) != null ? h.group(1) : h.group(2), true).id);
        for (Long t : ch.tags) if (!tagged.remove(t)) emit(audience(c), "XHashTagModule$Client", "hashTagAdded", tagInfo(tags.get(t)), chatInfo(ch, true));
        for (Long t : tagged) emit(audience(c), "XHashTagModule$Client", "hashTagRemoved", tagInfo(tags.get(t)), chatInfo(ch, true));
    }

    Tag tag(String name, boolean create) {
        for (Tag t : tags.values()) if (t.name.equalsIgnoreCase(name)) return t;
        if (!create) return null;
        Tag t = new Tag();
        t.id = newId(); t.name = name.toLowerCase(Locale.ROOT);
        tags.put(t.id, t);
        return t;
    }

    /** Top-level posts of a conversation that are not removed, oldest first. */
    List<Chat> topChats(Conv c) {
        List<Chat> out = new ArrayList<>();
        for (Chat ch : c.chats) if (ch.commentOn == null && !ch.removed) out.add(ch);
        return out;
    }

    XChatReadInfo readInfo(Conv c, long uid) {
        XChatReadInfo r = new XChatReadInfo();
        r.ChatsRead = c.read.computeIfAbsent(uid, k -> new XChatsRead()); r.NChats = c.chats.size();
        int read = 0;
        for (Chat ch : c.chats) if (r.ChatsRead.isRead(ch.ordinal)) read++;
        r.NUnread = r.NChats - read;
        return r;
    }

    /** Rewrites a user's read marks without the given ordinals. */
    void unread(Conv c, long uid, Collection<Integer> ordinals) {
        XChatsRead old = c.read.computeIfAbsent(uid, k -> new XChatsRead()), fresh = new XChatsRead();
        for (Chat ch : c.chats)
            if (old.isRead(ch.ordinal) && !ordinals.contains(ch.ordinal)) fresh.markRead(new XInterval(ch.ordinal, ch.ordinal));
        c.read.put(uid, fresh);
    }

    static String plain(String html) {
        return html == null ? null : html.replaceAll("<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    static boolean matches(String text, String query) {
        return query == null || query.trim().isEmpty()
                || (text != null && text.toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT)));
    }

    // ------------------------------------------------------------------ DTOs

    <T extends XUserInfo> T userInfo(User u, T x) {
        x.ID = oid(u.id); x.Name = u.login; x.DisplayName = u.fullName; x.EMailAddress = u.email; x.Title = u.profile.Title;
        x.Enabled = true; x.Verified = true; x.WallID = oid(u.wallId); x.ObjectType = T_USER;
        x.ScaledPictureID = x.ProfilePictureID = u.picture == null ? null : oid(u.picture.id);
        x.LastConnectedDate = u.lastConnected;
        XUserSessionInfo s = new XUserSessionInfo();
        s.SessionActive = u.active; x.UserSessionInfos = new ArrayList<>(List.of(s));
        return x;
    }

    XUserInfo userInfo(long id) { return userInfo(users.get(id), new XUserInfo()); }

    static List<XObjectID> oids(Collection<Long> ids) {
        List<XObjectID> out = new ArrayList<>();
        for (Long id : ids) out.add(oid(id));
        return out;
    }

    List<XUserInfo> userInfos(Collection<Long> ids) {
        List<XUserInfo> out = new ArrayList<>();
        for (Long id : ids) if (users.containsKey(id)) out.add(userInfo(id));
        return out;
    }

    XUserProfileInfo profile(User u) {
        XUserProfileInfo p = u.profile;
        p.FullName = u.fullName; p.EMailAddress = u.email;
        if (p.PhoneNumbers == null) p.PhoneNumbers = new ArrayList<>(); // a profile lists its numbers, none as []
        p.ScaledPictureID = p.ProfilePictureID = u.picture == null ? null : oid(u.picture.id);
        return p;
    }

    XGroupInfo groupInfo(Group g) {
        XGroupInfo x = new XGroupInfo();
        x.ID = oid(g.id); x.Name = x.DisplayName = g.name; x.ObjectType = T_GROUP; x.GroupDescription = g.description;
        x.GroupManagerID = oid(g.managerId); x.GroupNUsers = x.GroupNDirectMembers = g.members.size();
        int n = 0;
        for (Conv c : convs.values()) if (c.members.containsKey(g.id)) n++;
        x.GroupNConversations = n; x.GroupExternalID = g.externalId; x.GroupOriginType = "LOCAL"; x.GroupEditable = true; x.Internal = true;
        x.Enabled = true; x.WallID = oid(g.wallId);
        x.ScaledPictureID = x.ProfilePictureID = g.picture == null ? null : oid(g.picture.id);
        created(x, g.createdBy, g.created, g.modified);
        return x;
    }

    XMemberInfo memberInfo(long id) {
        return users.containsKey(id) ? userInfo(id) : groups.containsKey(id) ? groupInfo(groups.get(id)) : null;
    }

    List<XMemberInfo> memberInfos(Collection<Long> ids) {
        List<XMemberInfo> out = new ArrayList<>();
        for (Long id : ids) if (memberInfo(id) != null) out.add(memberInfo(id));
        return out;
    }

    void created(welvatec.common.modules.object.infos.XObjectInfo x, long by, Date created, Date modified) {
        User u = users.get(by);
        x.CreatedByUserID = oid(by);
        x.CreatedByUserName = u == null ? null : u.fullName; x.ModifiedByUserName = x.CreatedByUserName;
        x.CreatedByScaledPictureID = x.CreatedByProfilePictureID = u == null || u.picture == null ? null : oid(u.picture.id);
        x.CreatedTimestamp = created; x.ModifiedTimestamp = modified;
    }

    XConversationInfo convInfo(Conv c) {
        XConversationInfo x;
        if (c.kind == CONV) {
            x = new XConvInfo();
        } else {
            XWallInfo w = c.kind == GROUP_WALL ? new XGroupWallInfo() : new XWallInfo();
            w.WallMemberInfo = memberInfo(c.owner);
            x = w;
        }
        x.ID = x.ConversationID = oid(c.id);
        x.Name = x.ConversationName = c.kind == GROUP_WALL ? groups.get(c.owner).name : c.name;
        x.ObjectType = x.ConversationObjectType = T_CONVERSATION; x.State = c.state;
        x.Discoverable = c.discoverable; x.PrimaryExternalID = c.externalId; x.PrimaryExternalType = c.externalType;
        x.IsWall = c.kind == USER_WALL || c.kind == GROUP_WALL;
        x.NMembership = audience(c).size(); x.ChatCount = c.chats.size(); x.NLikes = c.likers.size();
        List<Chat> top = topChats(c);
        x.LastChatInfo = top.isEmpty() ? null : chatInfo(top.get(top.size() - 1), false);
        created(x, c.createdBy, c.created, c.modified);
        return x;
    }

    XChatInfo chatInfo(Chat ch, boolean withComments) {
        Conv c = convs.get(ch.convId);
        XChatInfo x = new XChatInfo();
        x.ID = oid(ch.id); x.ObjectType = T_CHAT; x.ConversationID = oid(c.id);
        x.ConversationName = c.kind == GROUP_WALL ? groups.get(c.owner).name : c.name;
        x.ConversationObjectType = T_CONVERSATION; x.Ordinal = ch.ordinal;
        x.Text = ch.removed ? "" : ch.text; x.PlainText = plain(x.Text); x.Type = ch.type;
        x.System = !ch.type.name().startsWith("USER_"); x.EditableType = ch.type.isEditable();
        x.RemovableType = ch.type.isRemovable(); x.Removed = ch.removed;
        x.CommentOnID = ch.commentOn == null ? null : oid(ch.commentOn); x.ParentID = x.CommentOnID;
        x.TopLevelChatID = oid(ch.top != null ? ch.top : ch.id); x.LikeUserIDs = oids(ch.likers);
        x.NLikes = ch.likers.size(); x.ChatProperties = ch.props; x.PrimaryExternalVariantID = ch.variants;
        x.AssociatedArtifactInfo = ch.artifact; x.HashTagInfos = new ArrayList<>();
        for (Long t : ch.tags) x.HashTagInfos.add(tagInfo(tags.get(t)));
        x.FollowupInfos = new ArrayList<>();
        for (Flag f : flags.values()) if (f.chatId == ch.id) x.FollowupInfos.add(flagInfo(f));
        created(x, ch.authorId, ch.created, ch.modified);
        List<Chat> replies = new ArrayList<>();
        for (Chat r : c.chats) if (ch.id == (r.top == null ? -1 : r.top) && !r.removed) replies.add(r);
        x.CommentByTotal = replies.size();
        if (withComments) {
            x.CommentByInfos = new ArrayList<>();
            for (Chat r : replies) x.CommentByInfos.add(chatInfo(r, false));
        }
        return x;
    }

    List<XChatInfo> chatInfos(List<Chat> list) {
        List<XChatInfo> out = new ArrayList<>();
        for (Chat ch : list) out.add(chatInfo(ch, true));
        return out;
    }

    XFollowupInfo flagInfo(Flag f) {
        XFollowupInfo x = new XFollowupInfo();
        User a = users.get(f.assigner), b = users.get(f.assignee);
        Chat ch = chats.get(f.chatId);
        x.ChatID = oid(f.chatId); x.ConversationID = oid(ch.convId); x.AssignerID = oid(f.assigner);
        x.AssignerName = a.fullName; x.AssigneeID = oid(f.assignee); x.AssigneeName = b.fullName;
        x.AssignerScaledPictureID = x.AssignerProfilePictureID = a.picture == null ? null : oid(a.picture.id);
        x.AssigneeScaledPictureID = x.AssigneeProfilePictureID = b.picture == null ? null : oid(b.picture.id);
        x.Type = f.type; x.Open = f.open; x.Name = String.valueOf(f.id);
        created(x, f.assigner, f.created, f.created);
        return x;
    }

    XHashTagInfo tagInfo(Tag t) {
        XHashTagInfo x = new XHashTagInfo();
        x.ID = oid(t.id); x.Name = t.name;
        return x;
    }

    XConversationGetInfo getInfo(Conv c, long uid) {
        XConversationGetInfo g = new XConversationGetInfo();
        g.New = !c.read.containsKey(uid); g.ConversationInfo = convInfo(c); g.ReadInfo = readInfo(c, uid);
        g.ConversationRole = role(c, uid); g.ConversationMuted = c.muted.contains(uid);
        g.ShowMembershipMessages = c.showMembership;
        for (Flag f : flags.values()) if (f.open && f.assignee == uid && chats.get(f.chatId).convId == c.id) g.FollowupCount++;
        return g;
    }

    XHiveInfo hiveInfo() {
        XHiveInfo h = new XHiveInfo();
        h.ID = oid(HIVE_ID); h.Name = "Stand-in social server"; h.GUID = "standin-hive"; h.Hash = "standin-hive";
        h.SystemUserID = oid(SYSTEM_USER_ID);
        return h;
    }

    XDeviceInfo deviceInfo(Device d) {
        XDeviceInfo x = new XDeviceInfo();
        x.ID = oid(d.id); x.DeviceToken = d.info.DeviceToken; x.DevicePhysicalID = d.info.DevicePhysicalID;
        return x;
    }

    static String dataUri(Picture p) {
        return p == null ? null : "data:" + p.mime + ";base64," + Base64.getEncoder().encodeToString(p.data);
    }

    static <T> List<T> page(List<T> list, int first, int num) {
        int from = Math.max(0, Math.min(first, list.size()));
        int to = num <= 0 ? list.size() : Math.min(list.size(), from + num);
        return new ArrayList<>(list.subList(from, to));
    }

    // ------------------------------------------------------------------ events

    private static final Map<String, Type[]> s_eventTypes = new HashMap<>();

    /**
     * Queues an event for the sessions of the given users. Arguments are encoded with the types of
     * the listener method the client will call (X<M>ModuleClientEvents.notifyX), so typed objects
     * carry "_class" where the listener declares a base type.
     */
    void emit(Collection<Long> to, String client, String event, Object... args) {
        Gson gson = GsonUtil.getGson();
        Type[] types = eventTypes(client, event, args.length);
        JsonArray a = new JsonArray();
        for (int i = 0; i < args.length; i++)
            a.add(args[i] == null ? com.google.gson.JsonNull.INSTANCE
                    : gson.toJsonTree(args[i], types != null ? types[i] : args[i] instanceof XDTO ? XDTO.class : args[i].getClass()));
        JsonObject e = new JsonObject();
        e.addProperty("client", client);
        e.addProperty("method", event);
        e.add("args", a);
        for (Session s : sessions.values()) {
            if (!to.contains(s.user)) continue;
            if (s.events.size() > 1000) s.events.poll();
            s.events.offer(e.deepCopy());
        }
    }

    void emit(long to, String client, String event, Object... args) { emit(List.of(to), client, event, args); }

    private static synchronized Type[] eventTypes(String client, String event, int n) {
        String key = client + "." + event + "/" + n;
        if (s_eventTypes.containsKey(key)) return s_eventTypes.get(key);
        Type[] found = null;
        String module = client.substring(0, client.indexOf('$'));
        String pkg = module.substring(1, module.length() - "Module".length()).toLowerCase(Locale.ROOT);
        String notify = "notify" + Character.toUpperCase(event.charAt(0)) + event.substring(1);
        try {
            for (Method m : Class.forName("welvatec.client.modules." + pkg + "." + module + "ClientEvents").getMethods())
                if ((m.getName().equals(notify) || m.getName().equals(event)) && m.getParameterCount() == n) found = m.getGenericParameterTypes();
        } catch (ClassNotFoundException e) {
            // no listener interface here: typed objects go out with their "_class"
        }
        s_eventTypes.put(key, found);
        return found;
    }

    /** Whether a session's whitelist lets an event through (no whitelist set: everything). */
    static boolean allowed(Session s, JsonObject e) {
        Set<String> w = s.whitelist;
        String client = e.get("client").getAsString();
        return w == null || w.contains(client) || w.contains(client + "." + e.get("method").getAsString());
    }
}
