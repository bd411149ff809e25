// Stand-in social (conversations) server, the remote modules: stands in for the social server's
// implementations of the SDK's X*Module.Server interfaces (connect, back channel, hive, users,
// contacts, walls, conversations, chats, likes, stars, flags, mentions, hashtags, groups, members,
// autocomplete, search, devices, presence, documents, tracks, cloud servers), working on SocialStore.
// Not the product's server: a small in-memory replacement for tests and local runs.
package standin.social;

import java.util.*;

import standin.social.SocialStore.*;

import welvatec.common.modules.autocomplete.XAutoCompleteModule;
import welvatec.common.modules.autocomplete.infos.*;
import welvatec.common.modules.backchannel.XBackChannelModule;
import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.infos.*;
import welvatec.common.modules.connect.XConnectModule;
import welvatec.common.modules.connect.infos.*;
import welvatec.common.modules.contact.XContactModule;
import welvatec.common.modules.contact.infos.*;
import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.enums.*;
import welvatec.common.modules.conversation.infos.*;
import welvatec.common.modules.cs.XCSModule;
import welvatec.common.modules.cs.infos.*;
import welvatec.common.modules.device.XDeviceModule;
import welvatec.common.modules.device.enums.XDeviceType;
import welvatec.common.modules.device.infos.*;
import welvatec.common.modules.document.XDocumentModule;
import welvatec.common.modules.document.infos.*;
import welvatec.common.modules.followup.XFollowupModule;
import welvatec.common.modules.followup.infos.*;
import welvatec.common.modules.group.XGroupModule;
import welvatec.common.modules.group.infos.*;
import welvatec.common.modules.hashtag.XHashTagModule;
import welvatec.common.modules.hashtag.infos.*;
import welvatec.common.modules.hive.XHiveModule;
import welvatec.common.modules.hive.infos.*;
import welvatec.common.modules.like.XLikeModule;
import welvatec.common.modules.member.XMemberModule;
import welvatec.common.modules.member.infos.*;
import welvatec.common.modules.mentions.XMentionsModule;
import welvatec.common.modules.mentions.infos.*;
import welvatec.common.modules.notification.enums.XNotificationEvent;
import welvatec.common.modules.notification.enums.XNotificationGroup;
import welvatec.common.modules.object.infos.XObjectInfo;
import welvatec.common.modules.presence.XPresenceModule;
import welvatec.common.modules.properties.infos.XPropertyInfo;
import welvatec.common.modules.search.XSearchModule;
import welvatec.common.modules.search.enums.XSearchSortField;
import welvatec.common.modules.search.infos.*;
import welvatec.common.modules.star.XStarModule;
import welvatec.common.modules.star.enums.XStarSummarySortField;
import welvatec.common.modules.star.infos.*;
import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.common.modules.track.XTrackModule;
import welvatec.common.modules.user.XUserModule;
import welvatec.common.modules.user.infos.*;
import welvatec.common.modules.wall.XWallModule;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XUpdater;
import welvatec.core.utils.XInterval;

import static standin.social.SocialStore.*;

final class Modules {
    /** The session of the call being served (null before login) and a session the call opened. */
    static final class Call {
        Session session, opened;
    }

    static final ThreadLocal<Call> CALL = ThreadLocal.withInitial(Call::new);

    private final SocialStore s;
    final Map<String, Object> byName = new LinkedHashMap<>();

    Modules(SocialStore store) {
        s = store;
        for (Object m : new Object[] {new Connect(), new BackChannel(), new Hive(), new Users(), new Contacts(), new Walls(),
                new Conversations(), new Chats(), new Likes(), new Stars(), new Flags(), new Mentions(), new HashTags(), new Groups(),
                new Members(), new AutoComplete(), new Search(), new Devices(), new Presence(), new Documents(), new Tracks(), new CS()}) {
            for (Class<?> i : m.getClass().getInterfaces())
                byName.put(i.getEnclosingClass().getSimpleName(), m);
        }
    }

    private long me() {
        Session ses = CALL.get().session;
        if (ses == null) throw loginRequired();
        return ses.user;
    }

    private User meUser() { return s.users.get(me()); }

    /** Opens a session for a signed-in user; the HTTP layer hands its cookie out. */
    Session open(User u) {
        Session ses = new Session(UUID.randomUUID().toString().replace("-", ""), u.id);
        s.sessions.put(ses.id, ses);
        u.lastConnected = new Date(); u.active = true;
        return ses;
    }

    XLoginInfo loginInfo(Session ses) {
        XLoginInfo l = new XLoginInfo();
        l.UserID = oid(ses.user); l.UserInfo = s.userInfo(ses.user); l.HiveInfo = s.hiveInfo();
        l.PushEnabled = new ArrayList<>(List.of(XDeviceType.GCM)); l.APIVersion = 8200; l.APIVersionMinimum = 8000;
        l.APIRandomID = ses.id; l.FlagAllLimitSoft = 50; l.FlagAllLimitHard = 100; l.Version = "stand-in";
        l.RevisionDate = "2026"; l.BackChannelServletName = "/bc";
        return l;
    }

    private XConversationInfo emitConv(Conv c, String event, Object... more) {
        XConversationInfo ci = s.convInfo(c);
        Object[] args = new Object[more.length + 1];
        args[0] = ci;
        System.arraycopy(more, 0, args, 1, more.length);
        s.emit(s.audience(c), "XConversationModule$Client", event, args);
        return ci;
    }

    // ================================================================== connect, back channel, hive

    final class Connect implements XConnectModule.Server {
        public XLoginInfo getLoginInfo() { me(); return loginInfo(CALL.get().session); }

        public XLoginInfo login(XLoginCredentialsInfo creds) {
            User u = creds == null ? null : s.userByName(creds.UserName);
            if (u == null || !u.password.equals(creds.UserPassword)) throw loginRequired();
            Call call = CALL.get();
            call.session = call.opened = open(u);
            return loginInfo(call.session);
        }
        public void logout() {
            long uid = me();
            s.sessions.remove(CALL.get().session.id);
            CALL.get().session = null;
            boolean left = false;
            for (Session x : s.sessions.values()) left |= x.user == uid;
            s.users.get(uid).active = left;
            s.emit(uid, "XConnectModule$Client", "userLoggedOut", s.userInfo(uid));
        }
        public void ping() { meUser().lastConnected = new Date(); }
    }

    final class BackChannel implements XBackChannelModule.Server {
        public void setMethodWhitelist(List<String> whitelist) {
            me();
            CALL.get().session.whitelist = whitelist == null ? null : new HashSet<>(whitelist);
        }
    }

    final class Hive implements XHiveModule.Server {
        public boolean isEntered() { me(); return CALL.get().session.hive; }
        public void enterHive() { me(); CALL.get().session.hive = true; }

        /** Posts (by text) and their attached documents (by name) in the readable conversations, newest first. */
        public XSearchResultsInfo searchHive(XHiveSearchInfo q) {
            long uid = me();
            XSearchResultsInfo r = new XSearchResultsInfo();
            r.Hits = new ArrayList<>();
            for (Conv c : s.convs.values()) {
                if (!s.canRead(c, uid) || q.FilterConversationID != null && q.FilterConversationID.toLong() != c.id) continue;
                for (int i = c.chats.size() - 1; i >= 0; i--) {
                    Chat ch = c.chats.get(i);
                    XSearchHitInfo h = new XSearchHitInfo();
                    if (ch.removed) continue;
                    if (ch.artifact != null && matches(ch.artifact.Name, q.SearchTerm)) { h.HitObject = ch.artifact; h.Snippet = ch.artifact.Name; }
                    else if (matches(plain(ch.text), q.SearchTerm)) { h.HitObject = s.chatInfo(ch, false); h.Snippet = plain(ch.text); }
                    if (h.HitObject != null && !h.Snippet.isEmpty() && (q.NumResults <= 0 || r.Hits.size() < q.NumResults)) r.Hits.add(h);
                }
            }
            return r;
        }
    }

    // ================================================================== users, contacts, walls, presence

    final class Users implements XUserModule.Server {
        public String getProfileProfilePictureDataUri(XObjectID userId) { me(); return dataUri(s.user(userId).picture); }
        public String getScaledProfilePictureDataUri(XObjectID userId) { return getProfileProfilePictureDataUri(userId); }
        public XUserInfo getUser(XObjectID userID) { me(); return s.userInfo(s.user(userID), new XUserInfo()); }

        public XUserProfileInfo updateMyProfile(XUpdater changes) {
            User u = meUser();
            com.google.gson.Gson gson = com.oracle.ccs.mobile.util.GsonUtil.getGson();
            try {
                for (Map.Entry<String, Object> e : changes.entrySet()) {
                    boolean address = e.getKey().startsWith("Address") && !e.getKey().equals("Address");
                    if (address && u.profile.Address == null) u.profile.Address = new XUserAddressInfo();
                    java.lang.reflect.Field f = address ? XUserAddressInfo.class.getField(e.getKey().substring(7))
                            : XUserProfileInfo.class.getField(e.getKey());
                    f.set(address ? u.profile.Address : u.profile, gson.fromJson(gson.toJsonTree(e.getValue()), f.getGenericType()));
                }
            } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
                throw invalid("Profile change not taken: " + e.getMessage());
            }
            if (u.profile.FullName != null && !u.profile.FullName.trim().isEmpty()) u.fullName = u.profile.FullName.trim();
            if (u.profile.EMailAddress != null) u.email = u.profile.EMailAddress;
            XUserProfileInfo p = s.profile(u);
            s.emit(s.users.keySet(), "XUserModule$Client", "userProfileUpdated", s.userInfo(u.id), p);
            return p;
        }
        public XUserSearchInfo getUserByNameEx(String loginName) {
            me();
            User u = s.userByName(loginName);
            return u == null ? null : s.userInfo(u, new XUserSearchInfo());
        }
        public List<XUserInfo> getUsers(List<XObjectID> userIds) {
            me();
            List<XUserInfo> out = new ArrayList<>();
            for (XObjectID id : userIds) out.add(s.userInfo(s.user(id), new XUserInfo()));
            return out;
        }
        public XUserInfo getUserByName(String name) {
            me();
            User u = s.userByName(name);
            return u == null ? null : s.userInfo(u, new XUserInfo());
        }
        public void deleteProfilePicture() {
            User u = meUser();
            u.picture = null;
            s.emit(s.users.keySet(), "XUserModule$Client", "userUpdated", s.userInfo(u.id));
        }
        public XUserProfileInfo getProfile(XObjectID userID) { me(); return s.profile(s.user(userID)); }

        public XUserProfileFieldsInfo getProfileFieldsInfo(XObjectID userID) {
            boolean mine = s.user(userID).id == me();
            XUserProfileFieldsInfo f = new XUserProfileFieldsInfo();
            f.AllowEditAddress = f.AllowEditFullName = f.AllowEditMail = f.AllowEditPhoneNumber = f.AllowEditTitle = mine;
            return f;
        }
        public List<XConversationGetInfo> getRecentConversations() {
            User u = meUser();
            List<XConversationGetInfo> out = new ArrayList<>();
            for (int i = u.recents.size() - 1; i >= 0; i--) {
                Conv c = s.convs.get(u.recents.get(i));
                if (c != null && s.canRead(c, u.id)) out.add(s.getInfo(c, u.id));
            }
            return out;
        }
    }

    private XUserSearchInfo userSearchInfo(User u) {
        XUserSearchInfo x = s.userInfo(u, new XUserSearchInfo());
        x.EnteredConversationInfos = entered(u); x.EnteredVersionInfos = new ArrayList<>();
        for (Long v : u.enteredVersions) if (s.versions.containsKey(v)) x.EnteredVersionInfos.add(s.versions.get(v));
        return x;
    }

    private List<XConversationGetInfo> entered(User u) {
        List<XConversationGetInfo> out = new ArrayList<>();
        for (Long id : u.entered) {
            Conv c = s.convs.get(id);
            if (c != null && s.canRead(c, me())) out.add(s.getInfo(c, me()));
        }
        return out;
    }

    final class Contacts implements XContactModule.Server {
        public XContactsInfo getContacts() {
            XContactsInfo x = new XContactsInfo();
            x.ContactInfos = new ArrayList<>();
            for (Long id : meUser().contacts) x.ContactInfos.add(contact(s.users.get(id)));
            return x;
        }
        private XContactInfo contact(User u) {
            XContactInfo c = new XContactInfo();
            XUserSearchInfo si = userSearchInfo(u);
            c.ContactUserInfo = s.userInfo(u, new XUserInfo()); c.EnteredConversationInfos = si.EnteredConversationInfos;
            c.EnteredVersionInfos = si.EnteredVersionInfos;
            return c;
        }
        public XContactInfo addContact(XContactAddInfo info) {
            User other = s.user(info.ContactID);
            if (meUser().contacts.add(other.id)) s.emit(me(), "XContactModule$Client", "contactAdded", s.userInfo(other.id));
            return contact(other);
        }
        public void removeContact(XObjectID contactObjectID) {
            User other = s.user(contactObjectID);
            if (meUser().contacts.remove(other.id)) s.emit(me(), "XContactModule$Client", "contactRemoved", s.userInfo(other.id));
        }
    }

    final class Walls implements XWallModule.Server {
        private List<Long> followers(long uid) {
            List<Long> out = new ArrayList<>();
            for (User u : s.users.values()) if (u.following.contains(uid)) out.add(u.id);
            return out;
        }
        public List<XObjectID> getFollowedByUserIDsPaged(int first, int num) { return oids(page(followers(me()), first, num)); }
        public List<XObjectID> getFollowingUserIDs() { return oids(meUser().following); }
        /** One-on-one conversations are not made by any call the app has, so none exists. */
        public XConversationGetInfo getMyOneOnOneConversationIfExists(XObjectID memberId) { s.user(memberId); me(); return null; }
        public void followEx(XObjectID userID, String recommendationID) {
            User other = s.user(userID);
            if (other.id == me()) throw invalid("Users do not follow themselves");
            if (meUser().following.add(other.id)) {
                s.emit(me(), "XWallModule$Client", "followingUserAdded", s.userInfo(other.id));
                s.emit(other.id, "XWallModule$Client", "followedByUserAdded", s.userInfo(me()));
            }
        }
        public List<XUserSearchInfo> getFollowedByUsers(XObjectID userID, int firstResult, int numResults) {
            List<XUserSearchInfo> out = new ArrayList<>();
            for (Long id : page(followers(s.user(userID).id), firstResult, numResults)) out.add(userSearchInfo(s.users.get(id)));
            return out;
        }
        public List<XUserSearchInfo> getFollowingUsers(XObjectID userID, int firstResult, int numResults) {
            List<XUserSearchInfo> out = new ArrayList<>();
            for (Long id : page(new ArrayList<>(s.user(userID).following), firstResult, numResults)) out.add(userSearchInfo(s.users.get(id)));
            return out;
        }
    }

    final class Presence implements XPresenceModule.Server {
        private void set(boolean active) {
            User u = meUser();
            u.active = active; u.lastConnected = new Date();
            Set<Long> to = new HashSet<>(u.contacts);
            for (User x : s.users.values()) if (x.following.contains(u.id) || x.contacts.contains(u.id)) to.add(x.id);
            s.emit(to, "XPresenceModule$Client", active ? "active" : "idle", oid(u.id));
        }
        public void active() { set(true); }
        public void idle(Date timeStamp) { set(false); }
    }

    // ================================================================== conversations

    final class Conversations implements XConversationModule.Server {
        private Conv create(String name, boolean discoverable, String externalId, String externalType) {
            if (name == null || name.trim().isEmpty()) throw invalid("A conversation needs a name");
            if (externalId != null)
                for (Conv c : s.convs.values())
                    if (externalId.equals(c.externalId))
                        throw new Fault("welvatec.modules.conversation.XConversationPrimaryExternalIDNotUniqueException",
                                "welvatec.modules.conversation.PrimaryExternalIDNotUnique", "Duplicate primary external id " + externalId);
            Conv c = new Conv();
            c.id = s.newId(); c.name = name.trim(); c.createdBy = me(); c.created = c.modified = new Date();
            c.discoverable = discoverable; c.externalId = externalId; c.externalType = externalType;
            c.members.put(c.createdBy, XConversationRole.HOST);
            s.convs.put(c.id, c);
            meUser().recents.add(c.id);
            emitConv(c, "conversationCreated");
            return c;
        }
        public XConversationInfo createConversationFromInfo(XConversationCreateInfo info) {
            return s.convInfo(create(info.Name, info.Discoverable, info.PrimaryExternalID, info.PrimaryExternalType));
        }
        public XConversationInfo createConversation(XObjectID groupID, String name) {
            Conv c = create(name, false, null, null);
            if (groupID != null) {
                Group g = s.group(groupID);
                c.members.put(g.id, XConversationRole.CONTRIBUTOR);
                emitConv(c, "conversationMembersChanged", s.memberInfos(List.of(g.id)), new ArrayList<>());
            }
            return s.convInfo(c);
        }
        public XConversationGetInfo getConversation(XObjectID conversationID) {
            long uid = me();
            Conv c = s.conv(conversationID);
            if (s.role(c, uid) == XConversationRole.NONE) throw denied("conversation " + conversationID);
            return s.getInfo(c, uid);
        }
        public XConversationGetInfo getConversationIfAccessible(XObjectID conversationID) {
            long uid = me();
            Conv c = s.convs.get(id(conversationID));
            return c == null || s.role(c, uid) == XConversationRole.NONE ? null : s.getInfo(c, uid);
        }
        public XConversationGetInfo getConversationByPrimaryExternalID(String primaryExternalID) {
            long uid = me();
            for (Conv c : s.convs.values())
                if (primaryExternalID != null && primaryExternalID.equals(c.externalId) && s.role(c, uid) != XConversationRole.NONE)
                    return s.getInfo(c, uid);
            return null;
        }
        public Map<String, XObjectID> getAssociatedConversationIDs(List<String> assetIds) {
            long uid = me();
            Map<String, XObjectID> out = new LinkedHashMap<>();
            for (Conv c : s.convs.values())
                if (c.externalId != null && assetIds.contains(c.externalId) && s.role(c, uid) != XConversationRole.NONE)
                    out.put(c.externalId, oid(c.id));
            return out;
        }
        public XConversationDetailInfo getConversationsDetail(XConversationDetailFilterInfo f) {
            long uid = me();
            User u = s.users.get(uid);
            List<Conv> list = new ArrayList<>();
            for (Conv c : s.convs.values()) {
                XConversationRole r = s.role(c, uid);
                boolean membered = r.isGreaterThanOrEqualTo(XConversationRole.VIEWER) && c.kind != USER_WALL || c.owner == uid;
                if (r == XConversationRole.NONE || c.kind == USER_WALL && c.owner != uid && !f.LimitToWalls && !f.LimitToUserWalls) continue;
                if (membered ? f.ExcludeMembered : !(f.IncludeDiscoverable || c.kind == GROUP_WALL)) continue;
                if ((f.IncludeOpen || f.IncludeClosed) && !(c.state.isOpen() ? f.IncludeOpen : f.IncludeClosed)) continue;
                boolean muted = c.muted.contains(uid), wall = c.kind == USER_WALL || c.kind == GROUP_WALL;
                if (f.ExcludeMuted && muted || f.LimitToMuted && !muted) continue;
                if (f.ExcludeWalls && wall || f.LimitToWalls && !wall) continue;
                if (f.LimitToGroupWalls && !f.LimitToUserWalls && c.kind != GROUP_WALL
                        || f.LimitToUserWalls && !f.LimitToGroupWalls && c.kind != USER_WALL) continue;
                if (f.LimitToStarred && !u.stars.containsKey(c.id) || f.LimitToLiked && !c.likers.contains(uid)) continue;
                if (f.ExcludeFullyRead && s.readInfo(c, uid).NUnread == 0) continue;
                if ((f.ExcludeZeroPosts || f.ExcludeWallsWithZeroPosts && wall) && c.chats.isEmpty()) continue;
                if (f.CommonMemberID != null && !s.canRead(c, f.CommonMemberID.toLong())) continue;
                if (f.LimitToContainedConversations != null && !c.related.contains(f.LimitToContainedConversations.toLong())) continue;
                if (f.LimitToContainingConversations != null) {
                    Conv p = s.convs.get(f.LimitToContainingConversations.toLong());
                    if (p == null || !p.related.contains(c.id)) continue;
                }
                if (f.LimitToGadgetID != null || f.LimitToGadgetIDs != null || f.LimitToGadgetedConversations) continue;
                list.add(c);
            }
            Comparator<Conv> order;
            XConversationDetailSortField field = f.SortField == null ? XConversationDetailSortField.CONVERSATION_LAST_POST : f.SortField;
            switch (field) {
                case CONVERSATION_NAME: order = Comparator.comparing((Conv c) -> s.convInfo(c).Name, String.CASE_INSENSITIVE_ORDER); break;
                case CONVERSATION_N_MESSAGES_UNREAD: order = Comparator.comparingInt((Conv c) -> s.readInfo(c, uid).NUnread); break;
                case CONVERSATION_N_ACCESSIBLE_USERS: order = Comparator.comparingInt((Conv c) -> s.audience(c).size()); break;
                default: order = Comparator.comparing((Conv c) -> c.modified);
            }
            list.sort(f.SortOrderDescending ? order.reversed() : order);
            List<Conv> pg = page(list, f.FirstResult, f.NumResults);
            XConversationDetailInfo d = new XConversationDetailInfo();
            d.EndOfData = f.NumResults <= 0 || f.FirstResult + f.NumResults >= list.size();
            if (!f.ExcludeConversationInfos) {
                d.ConversationInfos = new ArrayList<>();
                for (Conv c : pg) {
                    XConversationDetailConversationInfo ci = new XConversationDetailConversationInfo();
                    ci.Conversation = s.getInfo(c, uid);
                    d.ConversationInfos.add(ci);
                }
            }
            if (f.IncludeConversationIDs || f.IncludeStarredConversationIDs) {
                d.ConversationIDs = new ArrayList<>();
                for (Conv c : pg) if (f.IncludeConversationIDs || u.stars.containsKey(c.id)) d.ConversationIDs.add(oid(c.id));
            }
            return d;
        }
        private XConversationMemberInfo member(Conv c, long id, boolean direct) {
            XConversationMemberInfo m = new XConversationMemberInfo();
            m.MemberInfo = s.memberInfo(id);
            m.MemberRole = direct ? c.members.get(id) : s.role(c, id); m.MemberDirect = direct;
            User u = s.users.get(id);
            m.MemberEntered = u != null && u.entered.contains(c.id); m.MemberConnected = u != null && u.active;
            m.MemberDate = c.created;
            return m;
        }
        private List<XConversationMemberInfo> members(Conv c, boolean directOnly) {
            List<XConversationMemberInfo> out = new ArrayList<>();
            if (directOnly) for (Long id : c.members.keySet()) out.add(member(c, id, true));
            else for (Long id : s.audience(c)) out.add(member(c, id, c.members.containsKey(id)));
            out.sort(Comparator.comparing((XConversationMemberInfo m) -> m.MemberInfo.DisplayName, String.CASE_INSENSITIVE_ORDER));
            return out;
        }
        public List<XConversationMemberInfo> getConversationMembers(XConversationMembersFilterInfo f) {
            Conv c = s.readable(f.ConversationID, me());
            List<XConversationMemberInfo> list = members(c, f.MemberType == XConversationMemberType.ALL_DIRECT_MEMBERS);
            if (f.SortOrderDescending) java.util.Collections.reverse(list);
            return page(list, f.FirstResult, f.NumResults);
        }
        public XConversationMembersSortedPagedInfo getConversationMembershipSortedPaged(XObjectID conversationID, int first, int num) {
            List<XConversationMemberInfo> list = members(s.readable(conversationID, me()), true);
            XConversationMembersSortedPagedInfo p = new XConversationMembersSortedPagedInfo();
            p.MemberInfos = page(list, first, num); p.EndOfData = num <= 0 || first + num >= list.size();
            return p;
        }
        public boolean isDirectMember(XObjectID conversationID, XObjectID memberID) {
            return s.readable(conversationID, me()).members.containsKey(id(memberID));
        }
        public boolean isConversationAccessible(XObjectID conversationID, XObjectID userID) {
            me();
            Conv c = s.convs.get(id(conversationID));
            return c != null && s.canOpen(c, id(userID));
        }
        public void addConversationToRecents(XObjectID conversationId) {
            Conv c = s.readable(conversationId, me());
            List<Long> r = meUser().recents;
            r.remove(c.id);
            r.add(c.id);
            if (r.size() > 50) r.remove(0);
        }
        public void changeConversationMembers(XObjectID conversationID, List<XConversationMemberChangeInfo> changes, boolean notify) {
            long uid = me();
            Conv c = s.readable(conversationID, uid);
            if (c.kind != CONV) throw denied("changing members of this conversation");
            XConversationRole mine = s.role(c, uid);
            Set<Long> before = s.audience(c);
            List<Long> added = new ArrayList<>(), removed = new ArrayList<>();
            for (XConversationMemberChangeInfo ch : changes) {
                long id;
                if (ch.MemberID != null) id = ch.MemberID.toLong();
                else if (s.userByName(ch.MemberUserName) != null) id = s.userByName(ch.MemberUserName).id;
                else throw notFound("Member", ch.MemberUserName);
                if (!s.users.containsKey(id) && !s.groups.containsKey(id)) throw notFound("Member", id);
                XConversationRole role = ch.MemberRole == null ? XConversationRole.CONTRIBUTOR : ch.MemberRole;
                if (role == XConversationRole.NONE) {
                    if (id != uid && mine != XConversationRole.HOST) throw denied("removing members");
                    if (c.members.remove(id) != null) removed.add(id);
                } else {
                    if (!mine.isGreaterThanOrEqualTo(XConversationRole.CONTRIBUTOR) || role.isGreaterThan(mine)) throw denied("adding members");
                    if (c.members.put(id, role) == null) added.add(id);
                }
            }
            membershipChanged(c, before, added, removed);
        }
        /** Sends the membership events and, when shown, the system post about the change. */
        void membershipChanged(Conv c, Set<Long> before, List<Long> added, List<Long> removed) {
            if (added.isEmpty() && removed.isEmpty()) return;
            Set<Long> after = s.audience(c), gained = new LinkedHashSet<>(after), lost = new LinkedHashSet<>(before);
            gained.removeAll(before);
            lost.removeAll(after);
            if (c.showMembership) {
                List<String> names = new ArrayList<>();
                for (XMemberInfo m : s.memberInfos(added)) names.add(m.DisplayName + " joined");
                for (XMemberInfo m : s.memberInfos(removed)) names.add(m.DisplayName + " left");
                Chat sys = s.addChat(c, me(), String.join(", ", names), XNotificationEvent.SYSTEM_CONVERSATION_MEMBERSHIP_CHANGED, null);
                s.emit(after, "XChatModule$Client", "chatCreated", s.chatInfo(sys, true));
            }
            Set<Long> all = new LinkedHashSet<>(before);
            all.addAll(after);
            XConversationInfo ci = s.convInfo(c);
            s.emit(all, "XConversationModule$Client", "conversationMembershipChanged", ci, s.userInfos(gained), s.userInfos(lost));
            s.emit(all, "XConversationModule$Client", "conversationMembersChanged", ci, s.memberInfos(added), s.memberInfos(removed));
            for (Long g : gained) s.emit(g, "XConversationModule$Client", "conversationAccessible", ci, s.role(c, g), new ArrayList<>());
            for (Long l : lost) s.emit(l, "XConversationModule$Client", "conversationInaccessible", ci);
        }
        private XConversationEnterExitInfo enterExit(Conv c) {
            XConversationEnterExitInfo x = new XConversationEnterExitInfo();
            x.UserID = oid(me()); x.UserName = meUser().fullName; x.ConversationID = oid(c.id);
            x.ConversationName = s.convInfo(c).Name; x.ConversationObjectType = s.convInfo(c).ObjectType;
            return x;
        }
        public void enterConversation(XObjectID conversationId) {
            Conv c = s.readable(conversationId, me());
            meUser().entered.add(c.id);
            s.emit(s.audience(c), "XConversationModule$Client", "conversationEntered", enterExit(c));
        }
        public void exitConversation(XObjectID conversationId) {
            Conv c = s.conv(conversationId);
            if (meUser().entered.remove(c.id)) s.emit(s.audience(c), "XConversationModule$Client", "conversationExited", enterExit(c));
        }
        public XConversationMapInfo getConversationMap(XConversationMapFilterInfo f) {
            long uid = me();
            Conv c = s.readable(f.ConversationID, uid);
            XChatReadInfo read = s.readInfo(c, uid);
            XConversationMapInfo m = new XConversationMapInfo();
            m.ChatIDs = new ArrayList<>(); m.Ordinals = new ArrayList<>(); m.Elements = new ArrayList<>();
            List<XConversationMapElementType> types = f.ElementTypes == null ? List.of(XConversationMapElementType.values()) : f.ElementTypes;
            for (Chat ch : c.chats) {
                if (ch.removed) continue;
                List<XConversationMapElementType> hit = new ArrayList<>();
                if (types.contains(XConversationMapElementType.CHAT_UNREAD) && read.ChatsRead.isUnread(ch.ordinal)) hit.add(XConversationMapElementType.CHAT_UNREAD);
                for (Flag fl : s.flags.values())
                    if (fl.chatId == ch.id && fl.open && fl.assignee == uid) {
                        XConversationMapElementType t = fl.read ? XConversationMapElementType.FOLLOWUP_ASSIGNEE_READ : XConversationMapElementType.FOLLOWUP_ASSIGNEE_UNREAD;
                        if (types.contains(t)) hit.add(t);
                    }
                for (XConversationMapElementType t : hit) {
                    XConversationMapElementInfo e = new XConversationMapElementInfo();
                    e.Type = t; e.ChatID = oid(ch.id);
                    m.Elements.add(e);
                }
                if (!hit.isEmpty()) {
                    m.ChatIDs.add(oid(ch.id));
                    m.Ordinals.add(ch.ordinal);
                }
            }
            return m;
        }
        public List<XConversationGetInfo> getConversationsUserEnteredPaged(XObjectID userID, int first, int num) {
            return page(entered(s.user(userID)), first, num);
        }
        public void joinDiscoverableConversation(XObjectID wallID) { joinDiscoverableConversationEx(wallID, null); }

        public void joinDiscoverableConversationEx(XObjectID conversationID, String recommendationID) {
            long uid = me();
            Conv c = s.conv(conversationID);
            if (c.kind == USER_WALL) { new Walls().followEx(oid(c.owner), recommendationID); return; } // joining a wall follows its owner
            if (s.canRead(c, uid)) return;
            if (!c.discoverable) throw denied("joining conversation " + conversationID);
            Set<Long> before = s.audience(c);
            c.members.put(uid, XConversationRole.CONTRIBUTOR);
            membershipChanged(c, before, List.of(uid), List.of());
        }
        public void muteConversation(XObjectID conversationID, boolean mute) {
            long uid = me();
            Conv c = s.readable(conversationID, uid);
            if (mute ? c.muted.add(uid) : c.muted.remove(uid))
                s.emit(uid, "XConversationModule$Client", "conversationMutedChanged", s.convInfo(c), mute);
        }
        public void removeSelfFromConversation(XObjectID conversationId) {
            long uid = me();
            Conv c = s.conv(conversationId);
            if (c.kind == USER_WALL && meUser().following.remove(c.owner)) { // leaving a wall unfollows its owner
                s.emit(uid, "XWallModule$Client", "followingUserRemoved", s.userInfo(c.owner));
                s.emit(c.owner, "XWallModule$Client", "followedByUserRemoved", s.userInfo(uid));
                return;
            }
            if (!c.members.containsKey(uid)) throw invalid("Not a direct member of conversation " + conversationId);
            Set<Long> before = s.audience(c);
            c.members.remove(uid);
            membershipChanged(c, before, List.of(), List.of(uid));
        }
        public void setConversationName(XObjectID conversationID, String name) {
            Conv c = s.writable(conversationID, me());
            if (c.kind != CONV || name == null || name.trim().isEmpty()) throw invalid("This conversation cannot take that name");
            c.name = name.trim();
            emitConv(c, "conversationNameChanged");
        }
        public void setConversationState(XObjectID conversationID, XConversationState state, String message) {
            Conv c = s.writable(conversationID, me());
            if (state == null || c.state == state) return;
            c.state = state;
            Chat sys = s.addChat(c, me(), message == null ? "" : message, state.isOpen()
                    ? XNotificationEvent.SYSTEM_CONVERSATION_STATE_OPEN_ACTIVE : XNotificationEvent.SYSTEM_CONVERSATION_STATE_CLOSED_RESOLVED, null);
            s.emit(s.audience(c), "XChatModule$Client", "chatCreated", s.chatInfo(sys, true));
            emitConv(c, "conversationStateChanged");
        }
        public void showMembershipMessages(XObjectID conversationID, boolean show) {
            Conv c = s.writable(conversationID, me());
            c.showMembership = show;
            emitConv(c, "conversationShowMembershipMessagesChanged", Boolean.valueOf(show));
        }
    }

    // ================================================================== chats

    final class Chats implements XChatModule.Server {
        public XChatInfo getChat(XObjectID chatID) { return s.chatInfo(s.chat(chatID, me()), true); }

        public XObjectID createChatFromInfo(XChatCreateInfo info) {
            long uid = me();
            Conv c = s.writable(info.ConversationID, uid);
            if (c.state.isClosed()) throw denied("posting to a closed conversation");
            if (info.ChatText == null || info.ChatText.trim().isEmpty()) throw invalid("A post needs text");
            Chat ch = s.addChat(c, uid, info.ChatText, XNotificationEvent.USER_ANNOTATION, info.ChatID == null ? null : info.ChatID.toLong());
            ch.props = info.ChatProperties;
            ch.variants = info.PrimaryExternalVariantID == null ? null : new ArrayList<>(info.PrimaryExternalVariantID);
            posted(c, ch);
            return oid(ch.id);
        }
        /** Sends a new post to the conversation's readers, and its mentions to those mentioned. */
        void posted(Conv c, Chat ch) {
            Set<Long> to = s.audience(c);
            s.emit(to, "XChatModule$Client", "chatCreated", s.chatInfo(ch, true));
            s.emit(to, "XChatModule$Client", "lastChatChanged", s.convInfo(c));
            List<XFollowupOpenInfo> flags = new ArrayList<>();
            for (Long m : ch.mentioned) {
                if (!to.contains(m)) continue;
                s.users.get(m).unreadMentions.add(ch.id);
                s.emit(m, "XMentionsModule$Client", "mentionsCreated");
                XFollowupOpenInfo f = new XFollowupOpenInfo();
                f.AssigneeID = oid(m);
                flags.add(f);
            }
            // a mention flags the post for the one mentioned: the mentions list shows these flags
            if (!flags.isEmpty()) ((Flags) byName.get("XFollowupModule")).openFollowups(oid(ch.id), flags);
        }
        public XChatInfo editChat(XObjectID chatID, String text, List<XPropertyInfo> properties) {
            long uid = me();
            Chat ch = s.chat(chatID, uid);
            if (ch.authorId != uid || ch.removed || !ch.type.isEditable()) throw denied("editing chat " + chatID);
            Conv c = s.convs.get(ch.convId);
            ch.text = text == null ? "" : text;
            if (properties != null) ch.props = properties;
            ch.modified = new Date();
            s.scan(c, ch);
            XChatInfo x = s.chatInfo(ch, true);
            s.emit(s.audience(c), "XChatModule$Client", "chatUpdated", x);
            return x;
        }
        public List<XChatInfo> getAroundChats(XObjectID chatID, int count) {
            Chat ch = s.chat(chatID, me());
            List<Chat> top = s.topChats(s.convs.get(ch.convId));
            int at = top.indexOf(s.chats.get(ch.top != null ? ch.top : ch.id));
            if (at < 0) return new ArrayList<>();
            return s.chatInfos(top.subList(Math.max(0, at - count), Math.min(top.size(), at + count + 1)));
        }
        public List<XChatInfo> getLastChats(XObjectID conversationID, int limit) {
            List<Chat> top = s.topChats(s.readable(conversationID, me()));
            return s.chatInfos(top.subList(Math.max(0, top.size() - Math.max(limit, 0)), top.size()));
        }
        public List<XChatInfo> getPreviousChats(XObjectID oldestChatId, int limit) {
            Chat ch = s.chat(oldestChatId, me());
            List<Chat> top = s.topChats(s.convs.get(ch.convId));
            int at = 0;
            while (at < top.size() && top.get(at).ordinal < ch.ordinal) at++;
            return s.chatInfos(top.subList(Math.max(0, at - Math.max(limit, 0)), at));
        }
        public List<XChatInfo> getNextChats(XObjectID newestChatId, int limit) {
            Chat ch = s.chat(newestChatId, me());
            List<Chat> top = s.topChats(s.convs.get(ch.convId));
            int at = 0;
            while (at < top.size() && top.get(at).ordinal <= ch.ordinal) at++;
            return s.chatInfos(top.subList(at, Math.min(top.size(), at + Math.max(limit, 0))));
        }
        public List<XChatTypeInfo> getChatTypes() {
            List<XChatTypeInfo> out = new ArrayList<>();
            for (XNotificationEvent e : XNotificationEvent.values()) {
                XChatTypeInfo t = new XChatTypeInfo();
                t.Type = e; t.Commentable = e.isCommentable(); t.Editable = e.isEditable();
                t.Followupable = e.isFollowupable(); t.Grouping = e.isGrouping(); t.Likeable = e.isLikeable();
                t.Markable = e.isMarkable(); t.Removable = e.isRemovable(); t.Starable = e.isStarable();
                out.add(t);
            }
            return out;
        }
        public XChatReadInfo getChatsRead(XObjectID conversationID) {
            long uid = me();
            return s.readInfo(s.readable(conversationID, uid), uid);
        }
        public void markChatsAllRead(XObjectID conversationID, int ordinal) {
            long uid = me();
            Conv c = s.readable(conversationID, uid);
            int upTo = ordinal <= 0 ? c.chats.size() : Math.min(ordinal, c.chats.size());
            if (upTo > 0) s.readInfo(c, uid).ChatsRead.markRead(new XInterval(1, upTo));
            s.emit(uid, "XChatModule$Client", "chatsAllRead", oid(c.id), upTo);
        }
        public void markChatsRead(XObjectID conversationID, List<Integer> ordinals) {
            long uid = me();
            Conv c = s.readable(conversationID, uid);
            for (Integer o : ordinals) if (o >= 1 && o <= c.chats.size()) s.readInfo(c, uid).ChatsRead.markRead(new XInterval(o, o));
            s.emit(uid, "XChatModule$Client", "chatsRead", oid(c.id), new ArrayList<>(ordinals));
        }
        public void markChatsUnread(XObjectID conversationID, List<Integer> ordinals) {
            long uid = me();
            Conv c = s.readable(conversationID, uid);
            s.unread(c, uid, ordinals);
            s.emit(uid, "XChatModule$Client", "chatsUnread", oid(c.id), new ArrayList<>(ordinals));
        }
        public void removeChat(XObjectID chatID) {
            long uid = me();
            Chat ch = s.chat(chatID, uid);
            Conv c = s.convs.get(ch.convId);
            if (ch.removed) return;
            if (ch.authorId != uid && s.role(c, uid) != XConversationRole.HOST || !ch.type.isRemovable()) throw denied("removing chat " + chatID);
            ch.removed = true; ch.modified = new Date();
            for (User u : s.users.values()) u.unreadMentions.remove(ch.id);
            s.emit(s.audience(c), "XChatModule$Client", "chatDeleted", s.chatInfo(ch, false));
            s.emit(s.audience(c), "XChatModule$Client", "lastChatChanged", s.convInfo(c));
        }
    }

    // ================================================================== likes, stars

    /** A chat or conversation the user can read, as the tagable it is. */
    private XTagableInfo tagable(long id, long uid) {
        Chat ch = s.chats.get(id);
        if (ch != null) return s.chatInfo(s.chat(oid(id), uid), false);
        return s.convInfo(s.readable(oid(id), uid));
    }

    private Conv convOf(long id) { Chat ch = s.chats.get(id); return s.convs.get(ch != null ? ch.convId : id); }

    final class Likes implements XLikeModule.Server {
        private Set<Long> likers(long id) { return s.chats.containsKey(id) ? s.chats.get(id).likers : convOf(id).likers; }

        public List<XObjectID> getConversationLikedIDs(XObjectID conversationID) {
            long uid = me();
            Conv c = s.readable(conversationID, uid);
            List<XObjectID> out = new ArrayList<>();
            if (c.likers.contains(uid)) out.add(oid(c.id));
            for (Chat ch : c.chats) if (ch.likers.contains(uid)) out.add(oid(ch.id));
            return out;
        }
        public List<XObjectID> getLikeIDsPaged(int first, int num) { return oids(page(new ArrayList<>(meUser().liked), first, num)); }
        public List<XUserInfo> getLikersPaged(XObjectID objectID, int first, int num) {
            tagable(id(objectID), me());
            return s.userInfos(page(new ArrayList<>(likers(objectID.toLong())), first, num));
        }
        private void set(XObjectID objectID, boolean like) {
            long uid = me(), id = id(objectID);
            tagable(id, uid);
            if (like ? !likers(id).add(uid) : !likers(id).remove(uid)) return;
            if (like) meUser().liked.add(id);
            else meUser().liked.remove(id);
            s.emit(s.audience(convOf(id)), "XLikeModule$Client", like ? "likeAdded" : "likeRemoved", tagable(id, uid), oid(uid));
        }
        public void like(XObjectID objectID) { set(objectID, true); }
        public void unlike(XObjectID objectID) { set(objectID, false); }
    }

    final class Stars implements XStarModule.Server {
        public List<XObjectID> getStarIDs() { return oids(meUser().stars.keySet()); }
        public void star(XObjectID objectID) {
            long uid = me(), id = id(objectID);
            XTagableInfo t = tagable(id, uid);
            if (meUser().stars.putIfAbsent(id, new Date()) == null) s.emit(uid, "XStarModule$Client", "starAdded", t);
        }
        public void unstar(XObjectID objectID) {
            long uid = me(), id = id(objectID);
            if (meUser().stars.remove(id) != null) s.emit(uid, "XStarModule$Client", "starRemoved", tagable(id, uid));
        }
        public XStarSummaryInfo getStars(XStarSummaryFilterInfo f) {
            long uid = me();
            List<Map.Entry<Long, Date>> list = new ArrayList<>();
            for (Map.Entry<Long, Date> e : meUser().stars.entrySet()) {
                Conv c = convOf(e.getKey());
                if (c == null || !s.canRead(c, uid)) continue;
                XTagableInfo t = tagable(e.getKey(), uid);
                if (f.LimitToType != null && !f.LimitToType.isEmpty() && !f.LimitToType.contains(t.ObjectType)) continue;
                if ((f.IncludeOpen || f.IncludeClosed) && !(c.state.isOpen() ? f.IncludeOpen : f.IncludeClosed)) continue;
                list.add(e);
            }
            Comparator<Map.Entry<Long, Date>> order = f.SortField == XStarSummarySortField.NAME
                    ? Comparator.comparing((Map.Entry<Long, Date> e) -> String.valueOf(tagable(e.getKey(), uid).Name), String.CASE_INSENSITIVE_ORDER)
                    : Map.Entry.comparingByValue();
            list.sort(f.SortOrderDescending ? order.reversed() : order);
            XStarSummaryInfo out = new XStarSummaryInfo();
            out.StarInfos = new ArrayList<>();
            for (Map.Entry<Long, Date> e : page(list, f.FirstResult, f.NumResults)) {
                XStarInfo si = new XStarInfo();
                si.StarInfo = tagable(e.getKey(), uid);
                out.StarInfos.add(si);
            }
            return out;
        }
    }

    // ================================================================== flags, mentions, hashtags

    final class Flags implements XFollowupModule.Server {
        private List<Flag> find(long uid, boolean assignee, boolean assigner, boolean open, boolean closed, boolean read, boolean unread) {
            List<Flag> out = new ArrayList<>();
            for (Flag f : s.flags.values()) {
                if (!(assignee && f.assignee == uid || assigner && f.assigner == uid)) continue;
                if (!(f.open ? open : closed) || !(f.read ? read : unread)) continue;
                if (s.chats.get(f.chatId).removed || !s.canRead(s.convs.get(s.chats.get(f.chatId).convId), uid)) continue;
                out.add(f);
            }
            return out;
        }
        public int getFollowupsCount(XFollowupCountFilterInfo q) {
            return find(me(), q.IncludeAssignee, q.IncludeAssigner, q.IncludeOpen, q.IncludeClosed, q.IncludeRead, q.IncludeUnread).size();
        }
        public List<XFollowupChatInfo> findFollowups(XFollowupFindFilterInfo q) {
            List<Flag> list = find(me(), q.IncludeAssignee, q.IncludeAssigner, q.IncludeOpen, q.IncludeClosed, q.IncludeRead, q.IncludeUnread);
            if (q.IncludeTypes != null && !q.IncludeTypes.isEmpty()) list.removeIf(f -> !q.IncludeTypes.contains(f.type));
            Comparator<Flag> order = Comparator.comparing((Flag f) -> f.created).thenComparingLong(f -> f.id);
            list.sort(q.SortOrderDescending ? order.reversed() : order);
            List<XFollowupChatInfo> out = new ArrayList<>();
            for (Flag f : page(list, q.FirstResult, q.NumResults)) {
                XFollowupChatInfo x = new XFollowupChatInfo();
                x.ChatInfo = s.chatInfo(s.chats.get(f.chatId), false); x.FollowupInfo = s.flagInfo(f);
                out.add(x);
            }
            return out;
        }
        public void openFollowups(XObjectID chatId, List<XFollowupOpenInfo> opens) {
            long uid = me();
            Chat ch = s.chat(chatId, uid);
            Conv c = s.convs.get(ch.convId);
            if (!ch.type.isFollowupable() || ch.removed) throw denied("flagging chat " + chatId);
            List<XObjectID> assignees = new ArrayList<>();
            for (XFollowupOpenInfo o : opens) {
                User a = s.user(o.AssigneeID);
                if (!s.canRead(c, a.id)) throw denied("flagging for a user outside the conversation");
                Flag f = null;
                for (Flag x : s.flags.values()) if (x.chatId == ch.id && x.assignee == a.id && x.assigner == uid) f = x;
                if (f == null) {
                    f = new Flag();
                    f.id = s.newId(); f.chatId = ch.id; f.assigner = uid; f.assignee = a.id;
                    s.flags.put(f.id, f);
                }
                f.type = o.Type == null ? welvatec.common.modules.followup.enums.XFollowupType.FOR_YOUR_INFORMATION : o.Type;
                f.open = true; f.read = false; f.created = new Date();
                assignees.add(oid(a.id));
            }
            Set<Long> to = new LinkedHashSet<>(List.of(uid));
            for (XObjectID a : assignees) to.add(a.toLong());
            s.emit(to, "XFollowupModule$Client", "followupsOpened", oid(c.id), oid(ch.id), assignees, oid(uid));
        }
        public void closeFollowupForUsers(XObjectID chatId, List<XObjectID> assigneeIds) {
            long uid = me();
            Chat ch = s.chat(chatId, uid);
            List<XObjectID> closed = new ArrayList<>();
            Set<Long> to = new LinkedHashSet<>(List.of(uid));
            for (Flag f : s.flags.values()) {
                if (f.chatId != ch.id || !f.open) continue;
                boolean named = assigneeIds == null || assigneeIds.isEmpty() ? f.assignee == uid : assigneeIds.contains(oid(f.assignee));
                if (!named || f.assignee != uid && f.assigner != uid) continue;
                f.open = false;
                closed.add(oid(f.assignee));
                to.add(f.assignee);
                to.add(f.assigner);
            }
            if (!closed.isEmpty()) s.emit(to, "XFollowupModule$Client", "followupsClosed", oid(ch.convId), oid(ch.id), closed, oid(uid));
        }
        /** Each id names a flag, or a post: then the caller's mention in it and flags on it are read (the lists send post ids). */
        public void markFollowupsRead(List<XObjectID> ids) {
            long uid = me();
            for (XObjectID id : ids) {
                meUser().unreadMentions.remove(id(id));
                for (Flag f : s.flags.values()) {
                    if (f.id != id(id) && f.chatId != id(id) || f.assignee != uid || f.read) continue;
                    f.read = true;
                    s.emit(List.of(uid, f.assigner), "XFollowupModule$Client", "followupMarkedRead", s.chatInfo(s.chats.get(f.chatId), false),
                            s.userInfo(uid), s.flagInfo(f));
                }
            }
        }
    }

    final class Mentions implements XMentionsModule.Server {
        public XMentionsCheckInfo checkNewMentions() {
            XMentionsCheckInfo x = new XMentionsCheckInfo();
            x.NewMentionsPresent = !meUser().unreadMentions.isEmpty();
            return x;
        }
        public void clearMentions() { meUser().unreadMentions.clear(); s.emit(me(), "XMentionsModule$Client", "mentionsRead"); }
    }

    final class HashTags implements XHashTagModule.Server {
        private Tag tag(XObjectID id) {
            Tag t = s.tags.get(id(id));
            if (t == null) throw notFound("Hashtag", id);
            return t;
        }
        public XHashTagInfo getHashTag(XObjectID hashtagID) { me(); return s.tagInfo(tag(hashtagID)); }

        public XHashTagInfo findHashTagByName(String name) {
            me();
            Tag t = name == null ? null : s.tag(name.startsWith("#") ? name.substring(1) : name, false);
            return t == null ? null : s.tagInfo(t);
        }
        public void followHashTag(XObjectID hashtagID) {
            Tag t = tag(hashtagID);
            if (t.followers.add(me())) {
                meUser().tags.add(t.id);
                s.emit(me(), "XHashTagModule$Client", "hashTagFollowAdded", s.tagInfo(t), s.userInfo(me()));
            }
        }
        public void unfollowHashTag(XObjectID hashtagID) {
            Tag t = tag(hashtagID);
            if (t.followers.remove(me())) {
                meUser().tags.remove(t.id);
                s.emit(me(), "XHashTagModule$Client", "hashTagFollowRemoved", s.tagInfo(t), s.userInfo(me()));
            }
        }
        public List<XHashTagInfo> getFollowedTags() {
            List<XHashTagInfo> out = new ArrayList<>();
            for (Long id : meUser().tags) out.add(s.tagInfo(s.tags.get(id)));
            return out;
        }
        public XHashTagMessagesInfo getTaggedMessages(XHashTagMessagesFilterInfo f) {
            long uid = me();
            String name = f.HashTagName == null ? "" : f.HashTagName.startsWith("#") ? f.HashTagName.substring(1) : f.HashTagName;
            Tag t = s.tag(name, false);
            List<Chat> list = new ArrayList<>();
            if (t != null)
                for (Conv c : s.convs.values()) {
                    if (!s.canRead(c, uid)) continue;
                    for (Chat ch : c.chats)
                        if (!ch.removed && ch.tags.contains(t.id) && (!f.OnlyMessagesByFollowedUsers || meUser().following.contains(ch.authorId)))
                            list.add(ch);
                }
            Comparator<Chat> order = Comparator.comparing((Chat ch) -> ch.created).thenComparingLong(ch -> ch.id);
            list.sort(f.SortOrderDescending ? order.reversed() : order);
            XHashTagMessagesInfo x = new XHashTagMessagesInfo();
            x.ChatInfos = new ArrayList<>();
            for (Chat ch : page(list, f.FirstResult, f.NumResults)) x.ChatInfos.add(s.chatInfo(ch, true));
            x.EndOfData = f.NumResults <= 0 || f.FirstResult + f.NumResults >= list.size();
            return x;
        }
    }

    // ================================================================== groups, members

    final class Groups implements XGroupModule.Server {
        private Group managed(XObjectID id) {
            Group g = s.group(id);
            if (g.members.get(me()) != XConversationRole.HOST) throw denied("managing group " + g.name);
            return g;
        }
        private void unique(String name, Group renamed) {
            for (Group x : s.groups.values())
                if (x != renamed && x.name.equalsIgnoreCase(name.trim())) throw new Fault("welvatec.modules.group.XGroupNameNotUniqueException",
                        "welvatec.modules.group.NameNotUnique", "Duplicate group name " + name);
        }
        private void changed(Group g, String event) { g.modified = new Date(); s.emit(s.users.keySet(), "XGroupModule$Client", event, s.groupInfo(g)); }

        public XGroupInfo getGroupByExternalID(String externalID) {
            me();
            for (Group g : s.groups.values()) if (externalID != null && externalID.equals(g.externalId)) return s.groupInfo(g);
            return null;
        }
        public XGroupInfo getGroup(XObjectID groupID) { me(); return s.groupInfo(s.group(groupID)); }

        public XGroupInfo createGroup(XGroupCreateInfo info) {
            long uid = me();
            if (info.Name == null || info.Name.trim().isEmpty()) throw invalid("A group needs a name");
            unique(info.Name, null);
            Group g = new Group();
            g.id = s.newId(); g.name = info.Name.trim(); g.managerId = g.createdBy = uid; g.created = g.modified = new Date();
            g.externalId = "G:" + g.id;
            g.members.put(uid, XConversationRole.HOST);
            s.groups.put(g.id, g);
            g.wallId = s.newWall(GROUP_WALL, g.id, g.name, uid).id;
            changed(g, "groupCreated");
            return s.groupInfo(g);
        }
        public void changeGroupMembers(XObjectID groupId, List<XGroupMemberChangeInfo> changes) {
            Group g = managed(groupId);
            List<Long> added = new ArrayList<>(), removed = new ArrayList<>();
            for (XGroupMemberChangeInfo c : changes) {
                long id = s.user(c.MemberID).id;
                if (c.MemberDelete) {
                    if (g.members.remove(id) != null) removed.add(id);
                } else if (g.members.put(id, c.MemberRole == null ? XConversationRole.CONTRIBUTOR : c.MemberRole) == null) added.add(id);
            }
            if (!g.members.containsValue(XConversationRole.HOST)) throw invalid("A group keeps at least one manager");
            XGroupInfo gi = s.groupInfo(g);
            s.emit(s.users.keySet(), "XGroupModule$Client", "groupMembersChanged", gi, s.memberInfos(added), s.memberInfos(removed));
            s.emit(s.users.keySet(), "XGroupModule$Client", "groupMembershipChanged", gi, s.userInfos(added), s.userInfos(removed));
            for (Long a : added) s.emit(a, "XGroupModule$Client", "groupAccessible", gi);
        }
        public void deleteProfilePictureForGroup(XObjectID groupId) {
            Group g = managed(groupId);
            g.picture = null;
            changed(g, "groupUpdated");
        }
        public XGroupDetailsInfo getGroupDetails(XObjectID groupID) {
            Group g = s.group(groupID);
            XGroupDetailsInfo d = new XGroupDetailsInfo();
            d.GroupInfo = s.groupInfo(g); d.GroupManageable = g.members.get(me()) == XConversationRole.HOST;
            return d;
        }
        public List<XMemberInfo> getGroupMembersPaged(XObjectID groupID, int startIndex, int count) {
            me();
            List<Long> ids = new ArrayList<>(s.group(groupID).members.keySet());
            ids.sort(Comparator.comparing((Long id) -> s.users.get(id).fullName, String.CASE_INSENSITIVE_ORDER));
            return s.memberInfos(page(ids, startIndex, count));
        }
        public String getProfileProfilePictureDataUri(XObjectID groupId) { me(); return dataUri(s.group(groupId).picture); }
        public String getScaledProfilePictureDataUri(XObjectID groupId) { return getProfileProfilePictureDataUri(groupId); }

        public void setGroupName(XObjectID groupID, String name) {
            Group g = managed(groupID);
            if (name == null || name.trim().isEmpty()) throw invalid("A group needs a name");
            unique(name, g);
            g.name = name.trim();
            changed(g, "groupNameChanged");
        }
        public void updateProfile(XObjectID groupID, XUpdater changes) {
            Group g = managed(groupID);
            if (changes.containsKey("Description")) g.description = changes.getString("Description");
            changed(g, "groupUpdated");
        }
    }

    private XMemberSearchInfo memberSearch(long id) {
        XMemberSearchInfo x = new XMemberSearchInfo();
        XMemberInfo m = s.memberInfo(id);
        x.ID = m.ID; x.DisplayName = m.DisplayName; x.Name = m.Name; x.ObjectType = m.ObjectType; x.Enabled = true;
        x.WallID = m.WallID; x.ScaledPictureID = m.ScaledPictureID; x.ProfilePictureID = m.ProfilePictureID;
        if (m instanceof XUserInfo) x.EMailAddress = ((XUserInfo) m).EMailAddress;
        else { x.GroupExternalID = ((XGroupInfo) m).GroupExternalID; x.GroupOriginType = ((XGroupInfo) m).GroupOriginType; }
        return x;
    }

    /** Users (and groups) whose names hold the query, users first, by display name. */
    private List<Long> findMembers(String query, boolean groups, boolean exact) {
        List<Long> out = new ArrayList<>();
        for (User u : s.users.values())
            if (exact ? u.login.equalsIgnoreCase(query) || u.fullName.equalsIgnoreCase(query) || u.email.equalsIgnoreCase(query)
                    : matches(u.fullName, query) || matches(u.login, query) || matches(u.email, query)) out.add(u.id);
        out.sort(Comparator.comparing((Long id) -> s.users.get(id).fullName, String.CASE_INSENSITIVE_ORDER));
        if (groups) {
            List<Long> gs = new ArrayList<>();
            for (Group g : s.groups.values()) if (exact ? g.name.equalsIgnoreCase(query) : matches(g.name, query)) gs.add(g.id);
            gs.sort(Comparator.comparing((Long id) -> s.groups.get(id).name, String.CASE_INSENSITIVE_ORDER));
            out.addAll(gs);
        }
        return out;
    }

    final class Members implements XMemberModule.Server {
        public XMemberInfo getMember(XObjectID memberID) {
            me();
            XMemberInfo m = s.memberInfo(id(memberID));
            if (m == null) throw notFound("Member", memberID);
            return m;
        }
        public List<XMemberSearchInfo> findMembers(XFindMembersRequestInfo r) {
            return findMembersWithLimit(r.SearchString, r.NumResults, true, r.SearchStringComplete);
        }
        public List<XMemberSearchInfo> findMembersWithLimit(String query, int limit, boolean includeGroups) {
            return findMembersWithLimit(query, limit, includeGroups, false);
        }
        private List<XMemberSearchInfo> findMembersWithLimit(String query, int limit, boolean includeGroups, boolean exact) {
            me();
            List<XMemberSearchInfo> out = new ArrayList<>();
            for (Long id : page(Modules.this.findMembers(query, includeGroups, exact), 0, limit)) out.add(memberSearch(id));
            return out;
        }
    }

    // ================================================================== autocomplete, search

    private XAutoCompleteUserInfo acUser(User u, XObjectID conversationId) {
        XAutoCompleteUserInfo x = new XAutoCompleteUserInfo();
        x.ID = oid(u.id); x.Name = u.login; x.DisplayName = u.fullName; x.ObjectType = T_USER; x.Verified = true;
        x.ConversationID = conversationId;
        x.ScaledPictureID = x.ProfilePictureID = u.picture == null ? null : oid(u.picture.id);
        return x;
    }

    private List<XAutoCompleteUserInfo> acMembers(Conv c, String query, int n) {
        List<XAutoCompleteUserInfo> out = new ArrayList<>();
        if (c == null || !s.canRead(c, me())) return out;
        String q = query == null ? "" : query.startsWith("@") ? query.substring(1) : query;
        for (Long id : findMembers(q, false, false))
            if (s.canRead(c, id) && (n <= 0 || out.size() < n)) out.add(acUser(s.users.get(id), oid(c.id)));
        return out;
    }

    final class AutoComplete implements XAutoCompleteModule.Server {
        public List<XAutoCompleteInfo> autoCompleteUsingInfo(XAutoCompleteRequestInfo r) {
            long uid = me();
            User me = meUser();
            List<XAutoCompleteInfo> out = new ArrayList<>();
            String q = r.SearchString == null ? "" : r.SearchString.trim();
            int n = 0;
            for (Long id : findMembers(q, false, false))
                if (n++ < r.NumResultsUsers && (!r.LimitToStarred || me.stars.containsKey(id))) out.add(acUser(s.users.get(id), null));
            n = 0;
            for (Conv c : s.convs.values()) {
                if (c.kind != CONV || !s.canRead(c, uid) || !matches(c.name, q) || n >= r.NumResultsConversations) continue;
                if (r.LimitToStarred && !me.stars.containsKey(c.id)) continue;
                XAutoCompleteConversationInfo x = new XAutoCompleteConversationInfo();
                x.ID = x.ConversationID = oid(c.id); x.Name = x.ConversationName = c.name;
                x.ObjectType = T_CONVERSATION; x.State = c.state;
                x.IsDiscoverable = c.discoverable;
                out.add(x);
                n++;
            }
            n = 0;
            for (Group g : s.groups.values())
                if (matches(g.name, q) && n++ < r.NumResultsGroups) {
                    XAutoCompleteGroupInfo x = new XAutoCompleteGroupInfo();
                    x.ID = oid(g.id); x.Name = g.name; x.ObjectType = T_GROUP; x.ConversationID = oid(g.wallId);
                    x.GroupOriginType = "LOCAL";
                    out.add(x);
                }
            n = 0;
            String tq = q.startsWith("#") ? q.substring(1) : q;
            for (Tag t : s.tags.values())
                if (matches(t.name, tq) && n++ < r.NumResultsHashTags) {
                    XAutoCompleteTagInfo x = new XAutoCompleteTagInfo();
                    x.ID = oid(t.id); x.Name = t.name; x.ObjectType = T_TAG;
                    out.add(x);
                }
            return out;
        }
        public List<XAutoCompleteUserInfo> autoCompleteConversationUsers(XAutoCompleteConversationUsersRequestInfo r) {
            me();
            return acMembers(s.conv(r.ConversationID), r.SearchString, r.NumResultsUsers);
        }
        public List<XAutoCompleteUserInfo> autoCompleteConversationArtifactUsers(XAutoCompleteConversationArtifactUsersRequestInfo r) {
            me();
            Conv found = null;
            for (Conv c : s.convs.values()) if (r.ArtifactID != null && r.ArtifactID.equals(c.externalId)) found = c;
            return acMembers(found, r.SearchString, r.NumResultsUsers);
        }
    }

    final class Search implements XSearchModule.Server {
        private XSearchResultInfo result(XSearchResultInfo r, XObjectInfo o, String snippet, long id) {
            r.ObjectInfo = o; r.Snippet = snippet; r.IsStarred = meUser().stars.containsKey(id);
            return r;
        }
        private <T> List<T> sortPage(List<T> list, XAbstractSearchFilterInfo f, Comparator<T> byName, Comparator<T> byDate) {
            XSearchSortField by = f.SortOrder == null ? XSearchSortField.RELEVANCE : f.SortOrder;
            if (by == XSearchSortField.CONVERSATION_NAME) list.sort(f.SortOrderDescending ? byName.reversed() : byName);
            else if (by != XSearchSortField.RELEVANCE) list.sort(f.SortOrderDescending ? byDate.reversed() : byDate);
            return page(list, f.FirstResult, f.NumResults);
        }
        private List<XSearchResultInfo> users(XAbstractSearchFilterInfo f) {
            List<XSearchResultInfo> out = new ArrayList<>();
            for (Long id : findMembers(f.SearchString, false, false)) {
                User u = s.users.get(id);
                out.add(result(new XSearchResultInfo(), s.userInfo(u, new XUserInfo()), u.fullName, id));
            }
            return out;
        }
        private List<XSearchResultInfo> groups(XAbstractSearchFilterInfo f) {
            List<XSearchResultInfo> out = new ArrayList<>();
            for (Group g : s.groups.values())
                if (matches(g.name, f.SearchString) || matches(g.description, f.SearchString))
                    out.add(result(new XSearchResultInfo(), s.groupInfo(g), g.description, g.id));
            return out;
        }
        private List<XSearchResultInfo> conversations(XAbstractSearchFilterInfo f) {
            List<XSearchResultInfo> out = new ArrayList<>();
            for (Conv c : s.convs.values())
                if (c.kind == CONV && s.role(c, me()) != XConversationRole.NONE && matches(c.name, f.SearchString))
                    out.add(result(new XSearchResultInfo(), s.convInfo(c), c.name, c.id));
            return out;
        }
        private Comparator<XSearchResultInfo> name() {
            return Comparator.comparing((XSearchResultInfo r) -> String.valueOf(r.ObjectInfo.Name), String.CASE_INSENSITIVE_ORDER);
        }
        private Comparator<XSearchResultInfo> date() {
            return Comparator.comparing((XSearchResultInfo r) -> r.ObjectInfo.CreatedTimestamp, Comparator.nullsFirst(Comparator.naturalOrder()));
        }
        public List<XSearchResultInfo> searchUsers(XUserSearchFilterInfo f) { me(); return sortPage(users(f), f, name(), date()); }
        public List<XSearchResultInfo> searchGroups(XGroupSearchFilterInfo f) { me(); return sortPage(groups(f), f, name(), date()); }

        public List<XSearchResultInfo> searchConversations(XConversationSearchFilterInfo f) {
            me();
            return sortPage(conversations(f), f, name(), date());
        }
        public List<XSearchResultInfo> searchMessages(XMessageSearchFilterInfo f) {
            long uid = me();
            List<XSearchResultInfo> out = new ArrayList<>();
            for (Conv c : s.convs.values()) {
                if (!s.canRead(c, uid)) continue;
                for (Chat ch : c.chats)
                    if (!ch.removed && ch.type.name().startsWith("USER_") && f.SearchString != null && !f.SearchString.trim().isEmpty()
                            && matches(plain(ch.text), f.SearchString))
                        out.add(result(new XSearchResultMessageInfo(), s.chatInfo(ch, false), plain(ch.text), ch.id));
            }
            out.sort(date().reversed());
            Comparator<XSearchResultInfo> conv = Comparator.comparing((XSearchResultInfo r) -> String.valueOf(r.ObjectInfo.ConversationName), String.CASE_INSENSITIVE_ORDER);
            return sortPage(out, f, conv, date());
        }
        public List<XSearchResultInfo> searchSummary(XSummarySearchFilterInfo f) {
            me();
            List<XSearchResultInfo> out = new ArrayList<>();
            out.addAll(page(conversations(f), 0, f.NumResultsConversations));
            out.addAll(page(users(f), 0, f.NumResultsUsers));
            out.addAll(page(groups(f), 0, f.NumResultsGroups));
            return out;
        }
    }

    // ================================================================== devices, documents, tracks, cloud servers

    final class Devices implements XDeviceModule.Server {
        private Device mine(XObjectID id) {
            Device d = s.devices.get(id(id));
            if (d == null || d.userId != me()) throw notFound("Device", id);
            return d;
        }
        public XDeviceInfo findDevice(String physicalId) {
            long uid = me();
            for (Device d : s.devices.values()) if (d.userId == uid && physicalId != null && physicalId.equals(d.info.DevicePhysicalID)) return s.deviceInfo(d);
            return null;
        }
        public XDeviceInfo createDevice(XObjectID userID, XDeviceCreateInfo n) {
            long uid = me();
            if (userID != null && userID.toLong() != uid) throw denied("devices of another user");
            Device d = new Device();
            d.id = s.newId(); d.userId = uid; d.touched = new Date();
            s.devices.put(d.id, d);
            com.google.gson.Gson gson = com.oracle.ccs.mobile.util.GsonUtil.getGson();
            return set(d, gson.fromJson(gson.toJsonTree(n), XDeviceUpdateInfo.class), "deviceCreated");
        }
        private XDeviceInfo set(Device d, XDeviceUpdateInfo u, String event) {
            if (u.DevicePhysicalID == null && d.info != null) u.DevicePhysicalID = d.info.DevicePhysicalID;
            d.info = u;
            s.emit(me(), "XDeviceModule$Client", event, s.deviceInfo(d));
            return s.deviceInfo(d);
        }
        public XDeviceInfo updateDevice(XObjectID deviceID, XDeviceUpdateInfo u) { return set(mine(deviceID), u, "deviceUpdated"); }
        public XDeviceConversationInfo getConversationDevice(XObjectID conversationID, XObjectID deviceID) {
            Conv c = s.readable(conversationID, me());
            Device d = mine(deviceID);
            XDeviceConversationInfo x = new XDeviceConversationInfo();
            x.DeviceNotificationSettings = d.perConversation.get(c.id);
            if (x.DeviceNotificationSettings == null) {
                x.DeviceNotificationSettings = new ArrayList<>();
                if (d.info.DeviceNotificationSettings != null) for (XNotificationGroup g : d.info.DeviceNotificationSettings) {
                    XDeviceConversationNotificationSettingInfo si = new XDeviceConversationNotificationSettingInfo();
                    si.DeviceNotificationSetting = g;
                    x.DeviceNotificationSettings.add(si);
                }
            }
            return x;
        }
        public void touchDevice(XObjectID deviceID) { mine(deviceID).touched = new Date(); }

        public void updateConversationDevice(XObjectID conversationID, XObjectID deviceId, List<XDeviceConversationNotificationSettingInfo> list) {
            Conv c = s.readable(conversationID, me());
            Device d = mine(deviceId);
            d.perConversation.put(c.id, new ArrayList<>(list));
            s.emit(me(), "XDeviceModule$Client", "conversationDeviceUpdated", s.convInfo(c), s.deviceInfo(d), new ArrayList<>(list));
        }
    }

    final class Documents implements XDocumentModule.Server {
        public void associateDocumentWithoutStream(XContentServerDocumentUploadInfo u) {
            long uid = me();
            Conv c = s.writable(u.ParentID, uid);
            if (c.state.isClosed()) throw denied("posting to a closed conversation");
            XContentServerVersionInfo v = new XContentServerVersionInfo();
            v.ID = oid(s.newId()); v.Name = v.ContentName = u.Name; v.ObjectType = T_CONTENT_FILE;
            v.ContentMimeType = u.ContentType; v.ContentLength = u.ContentLength;
            v.ContentServerDocumentGUID = v.ItemGUID = u.ContentServerDocumentGUID;
            v.ContentServerDocumentVersion = u.ContentServerDocumentVersion; v.VersionNumber = 1; v.ParentID = oid(c.id);
            s.created(v, uid, new Date(), new Date());
            Chat ch = s.addChat(c, uid, u.ChatMessage == null ? "" : u.ChatMessage, XNotificationEvent.USER_ANNOTATION, null);
            v.AssociatedWithChatID = oid(ch.id); ch.artifact = v;
            s.versions.put(v.ID.toLong(), v);
            ((Chats) byName.get("XChatModule")).posted(c, ch);
        }
        public void enterVersion(XObjectID versionID, int page, Object location) {
            XVersionInfo v = s.versions.get(id(versionID));
            if (v == null) throw notFound("Version", versionID);
            meUser().enteredVersions.add(v.ID.toLong());
            XVersionEnterInfo e = new XVersionEnterInfo();
            e.UserID = oid(me()); e.VersionID = e.DocumentID = v.ID; e.DocumentName = v.Name; e.Page = page;
            s.emit(s.audience(s.convs.get(v.ParentID.toLong())), "XDocumentModule$Client", "versionEntered", e);
        }
        public void exitVersion(XObjectID versionID) {
            XVersionInfo v = s.versions.get(id(versionID));
            if (v == null || !meUser().enteredVersions.remove(v.ID.toLong())) return;
            XVersionExitInfo e = new XVersionExitInfo();
            e.UserID = oid(me()); e.VersionID = e.DocumentID = v.ID;
            s.emit(s.audience(s.convs.get(v.ParentID.toLong())), "XDocumentModule$Client", "versionExited", e);
        }
        public List<XVersionInfo> getEnteredVersionsForUser(XObjectID userID, int first, int num) {
            return page(userSearchInfo(s.user(userID)).EnteredVersionInfos, first, num);
        }
        public String getThumbnailDataUri(XObjectID versionID) {
            me();
            if (!s.versions.containsKey(id(versionID))) throw notFound("Version", versionID);
            return null;
        }
    }

    final class Tracks implements XTrackModule.Server {
        public void removeRelationship(XObjectID conversationID, XObjectID relatedID) {
            Conv c = s.writable(conversationID, me());
            if (c.related.remove(id(relatedID))) emitConv(c, "conversationUpdated");
        }
    }

    final class CS implements XCSModule.Server {
        public List<XCSServerPublicInfo> getServersPublic() {
            me();
            XCSServerPublicInfo x = new XCSServerPublicInfo();
            x.CSServerObjectID = oid(3); x.DisplayName = "Documents";
            return new ArrayList<>(List.of(x));
        }
    }
}
