// Stand-in for the content server's IdcService calls that the documents SDK makes: each call does
// its work on the in-memory Store and answers with a binder or a stream. Part of the stand-in
// content server in stubs/ (not the product's server).
package standin.content;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.content.Binder.Fail;
import standin.content.Store.Link;
import standin.content.Store.Node;
import standin.content.Store.Rev;
import standin.content.Store.User;

/**
 * Answers each request from the in-memory Store. call first checks any access link in the request,
 * then gives the Store's dam handler the first chance to answer, then dispatches on the service
 * name; names it does not list go to Extras. Handlers resolve items through find, role, need and
 * needLive, which turn the caller's ownership, a member role inherited from a folder, or a link
 * into a role and its action bits. They change the Store directly and answer with a Binder of rows
 * built by row and flags, or with a Stream for file bytes, thumbnails and avatars. Refusals are
 * thrown as Fail, carrying a status code and a message key.
 */
final class Services {
    /** One request as the server received it: service name, parameters, files, tables, caller. */
    static final class Req {
        String service, user;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        Function<String, String> header = h -> null;
        Link link;

        String get(String k) {
            String v = p.get(k);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        boolean flag(String k) {
            String v = get(k);
            return v != null && (v.equals("1") || v.equalsIgnoreCase("true"));
        }

        int num(String k, int def) {
            try {
                return get(k) == null ? def : Integer.parseInt(get(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        List<String> list(String k) {
            List<String> out = new ArrayList<>();
            if (get(k) != null) for (String s : get(k).split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
            return out;
        }
    }

    static final class Upload {
        String name, type;
        byte[] data;
    }

    static final class Stream {
        int status = 200;
        String type;
        byte[] data;
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    // allowed-action bits: folder, file, sharing, links, conversations
    static final long F_VIEW = 1, F_GET = 2, F_ADD = 4, F_EDIT = 8, F_DEL = 16;
    static final long D_VIEW = 64, D_GET = 128, D_ADD = 256, D_EDIT = 512, D_DEL = 1024;
    static final long SH_R = 4096, SH_W = 8192, SH_U = 16384, SH_D = 32768;
    static final long LN_R = 65536, LN_W = 131072, LN_U = 262144, LN_D = 524288;
    static final long CV_R = 16777216, CV_C = 33554432, CV_U = 67108864, CV_D = 134217728;
    static final String[] ROLES = {"viewer", "downloader", "contributor", "manager", "owner"};

    static long mask(String role) {
        long m = 0;
        int level = role == null ? -1 : Arrays.asList(ROLES).indexOf(role.toLowerCase(Locale.US));
        if (level >= 0) m |= F_VIEW | D_VIEW | SH_R | CV_R;
        if (level >= 1) m |= F_GET | D_GET | LN_R | CV_C;
        if (level >= 2) m |= F_ADD | F_EDIT | F_DEL | D_ADD | D_EDIT | D_DEL | LN_W | LN_U | LN_D | CV_U;
        if (level >= 3) m |= SH_W | SH_U | SH_D | CV_D;
        return m;
    }

    final Store s;

    Services(Store store) {
        this.s = store;
    }

    static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static String httpDate(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    /** Reads the wire date (ISO 8601, with or without millis or offset) or epoch milliseconds. */
    static long parseDate(String v) {
        if (v == null) return -1;
        if (v.matches("-?\\d+")) return Long.parseLong(v);
        try {
            return java.time.OffsetDateTime.parse(v).toInstant().toEpochMilli();
        } catch (Exception e) {
            try {
                return java.time.LocalDate.parse(v.substring(0, Math.min(10, v.length()))).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
            } catch (Exception e2) {
                return -1;
            }
        }
    }

    // ---------------------------------------------------------------- access

    Node find(String id, Req r) {
        if (id == null) throw new Fail(-16, "!csFldDoesNotExist", "No item was given");
        String g = id;
        for (String prefix : new String[] {"fFolderGUID:", "fFileGUID:", "fItemGUID:"})
            if (g.startsWith(prefix)) g = g.substring(prefix.length());
        if (g.startsWith("path:")) return byPath(g.substring(5), r);
        Node n = s.nodes.get(g);
        if (n == null) throw new Fail(-16, "!csFldDoesNotExist," + id, "Item " + id + " does not exist");
        return n;
    }

    private Node byPath(String path, Req r) {
        if (r.user == null) throw new Fail(-16, "!csFldDoesNotExist,path:" + path, "No such path");
        Node c = s.nodes.get(Store.rootGuid(r.user));
        for (String seg : path.split("/")) {
            if (seg.isEmpty()) continue;
            Node next = null;
            for (Node k : s.children(c, false)) if (k.name.equalsIgnoreCase(seg)) next = k;
            if (next == null) throw new Fail(-16, "!csFldDoesNotExist,path:" + path, "No such path");
            c = next;
        }
        return c;
    }

    /** The caller's role on a node: owner, a member role inherited from a folder, or the link's role. */
    String role(Node n, Req r) {
        if (r.user != null) {
            if (r.user.equals(n.owner)) return "owner";
            for (Node c = n; c != null; c = c.parent == null ? null : s.nodes.get(c.parent)) {
                String m = c.members.get(r.user);
                if (m != null) return m;
            }
        }
        if (r.link != null && s.nodes.containsKey(r.link.item) && s.isWithin(n, s.nodes.get(r.link.item))) return r.link.role;
        return null;
    }

    /** Finds an item the caller may see and checks one action bit on it. */
    Node need(String id, Req r, long folderBit, long fileBit) {
        Node n = find(id, r);
        String role = role(n, r);
        if (role == null) throw new Fail(-16, "!csFldDoesNotExist," + id, "Item " + id + " does not exist");
        if ((mask(role) & (n.folder ? folderBit : fileBit)) == 0)
            throw new Fail(-18, "!csFldNoPermissionToOperation", "No permission for this operation");
        return n;
    }

    Node needLive(String id, Req r, long folderBit, long fileBit) {
        Node n = need(id, r, folderBit, fileBit);
        if (s.inTrash(n)) throw new Fail(-16, "!csFldItemInTrash," + id, "Item is in the trash");
        return n;
    }

    /**
     * Checks the public-link parameters of a request: the link must exist, be live and open to the caller. The
     * services that manage links name the link they change, not a link used for access.
     */
    void checkLink(Req r) {
        String id = r.get("dLinkID");
        if (id == null || r.service.endsWith("_SHARED_LINK")) return;
        Link l = s.links.get(id);
        if (l == null || !s.nodes.containsKey(l.item)) throw new Fail(-16, "!csFldDoesNotExist," + id, "Link does not exist");
        if (l.expires > 0 && l.expires < System.currentTimeMillis()) throw new Fail(-16, "!csItemNoLongerInSystem", "Link expired");
        boolean open = "@everybody".equals(l.users) || ("@serviceinstance".equals(l.users) && r.user != null)
                || (r.user != null && Arrays.asList(l.users.split(",")).contains(r.user));
        if (!open) throw new Fail(-18, "!csFldNoPermissionToOperation", "The link is not open to this user");
        if (l.code != null && !l.code.isEmpty()) {
            String given = r.get("dPassword");
            if (given == null) throw new Fail(-18, "!csAccessCodeRequiredForLinkAccess", "An access code is required");
            if (!given.equals(l.code)) throw new Fail(-18, "!csInvalidPasswordForLinkAccess", "Wrong access code");
        }
        r.link = l;
    }

    // ---------------------------------------------------------------- rows

    void userFields(Map<String, String> m, String prefix, String userId) {
        if (userId == null) return;
        User u = s.users.get(userId);
        m.put(prefix, userId);
        m.put(prefix + "FullName", u != null ? u.fullName : userId);
        m.put(prefix + "Email", u != null ? u.email : "");
        m.put(prefix + "LoginName", userId);
    }

    Map<String, String> row(Node n, Req r) {
        return row(n, r, null);
    }

    Map<String, String> row(Node n, Req r, Rev rev) {
        Map<String, String> m = new LinkedHashMap<>();
        String role = role(n, r);
        if (n.folder) {
            m.put("fFolderGUID", n.guid);
            m.put("fFolderName", n.name);
            m.put("fFolderDescription", n.description);
            m.put("fItemType", "Folder");
            int files = 0, folders = 0;
            for (Node c : s.children(n, false)) if (c.folder) folders++; else files++;
            m.put("fChildFilesCount", String.valueOf(files));
            m.put("fChildFoldersCount", String.valueOf(folders));
            m.put("fChildItemsCount", String.valueOf(files + folders));
            m.put("fFolderSize", String.valueOf(s.size(n)));
        } else {
            Rev v = rev != null ? rev : n.latest();
            Rev last = n.latest();
            m.put("fFileGUID", n.guid);
            m.put("fFileName", n.name);
            m.put("fFileDescription", n.description);
            m.put("fItemType", "File");
            m.put("dRevLabel", String.valueOf(v.label));
            m.put("dRevisionID", String.valueOf(v.id));
            m.put("dLatestRevisionID", String.valueOf(last.id));
            m.put("dLatestActiveRevisionID", String.valueOf(last.id));
            m.put("dFileSize", String.valueOf(v.data.length));
            m.put("dFormat", v.format);
            m.put("dExtension", Store.extension(n.name));
            m.put("dOriginalName", v.name);
            m.put("dInDate", date(v.created));
            if (v.format.startsWith("image/") && thumbnail(v) != null) m.put("dRendition1", "T");
            if (n.reservedBy != null) {
                userFields(m, "fReservedBy", n.reservedBy);
                m.put("fReservationDate", date(n.reservedAt));
            }
        }
        m.put("fItemGUID", n.guid);
        m.put("fItemName", n.name);
        if (n.parent != null) m.put("fParentGUID", n.parent);
        m.put("fCreateDate", date(n.created));
        m.put("fLastModifiedDate", date(n.modified));
        userFields(m, "fCreator", n.creator);
        userFields(m, "fLastModifier", n.modifier);
        userFields(m, "fOwner", n.owner);
        m.put("fApplication", "framework");
        if (role != null) {
            m.put("dRoleName", role);
            m.put("dAllowedActions", String.valueOf(mask(role)));
        }
        m.put("xTags", n.tags);
        m.put("fFlags", String.valueOf(flags(n, r)));
        m.put("hasExternalLinks", (flags(n, r) & 16) != 0 ? "1" : "0");
        boolean parentShared = false;
        for (Node c = s.nodes.get(String.valueOf(n.parent)); c != null; c = s.nodes.get(String.valueOf(c.parent)))
            parentShared |= !c.members.isEmpty();
        m.put("parentShared", parentShared ? "1" : "0");
        if (n.conversationId != 0) {
            m.put("pinnedConversationID", String.valueOf(n.conversationId));
            m.put("pinnedConversationIsInherited", "0");
        }
        if (r.link != null) m.put("dLinkID", r.link.id);
        return m;
    }

    /** Item status bits: 64 in trash, 8 shared, 16 has links, 1/2 annotated (2: latest version), 4 offline on a device of the caller, 8192 conversation, 256 links disabled. */
    int flags(Node n, Req r) {
        int f = s.inTrash(n) ? 64 : 0;
        if (!n.members.isEmpty()) f |= 8;
        for (Link l : s.links.values()) if (l.item.equals(n.guid)) f |= 16;
        Rev last = n.folder ? null : n.latest();
        for (Store.Annotation a : s.annotations.values())
            if (a.item.equals(n.guid) && a.flags == 0) f |= 1 | (last != null && a.revision.equals(String.valueOf(last.id)) ? 2 : 0);
        for (Store.Device d : s.devices.values()) if (d.user.equals(r.user) && d.syncPoints.contains(n.guid)) f |= 4;
        if (n.conversationId != 0) f |= 8192;
        for (Node c = n; c != null; c = s.nodes.get(String.valueOf(c.parent))) if (c.noPublicLinks) f |= 256;
        return f;
    }

    private void tagSet(Binder b, List<Node> nodes) {
        b.set("dDefaultFolderMetaCollection", new ArrayList<>());
        for (Node n : nodes) {
            if (n.tags.isEmpty()) continue;
            Map<String, String> t = new LinkedHashMap<>();
            t.put("dIdentifier", n.guid);
            t.put("xTags", n.tags);
            b.row("dDefaultFolderMetaCollection", t);
        }
    }

    Binder info(Node n, Req r, Rev rev) {
        Binder b = new Binder();
        b.row(n.folder ? "FolderInfo" : "FileInfo", row(n, r, rev));
        tagSet(b, Collections.singletonList(n));
        return b;
    }

    // ---------------------------------------------------------------- dispatch

    Object call(Req r) throws IOException {
        checkLink(r);
        Binder dam = s.dam.call(this, r);
        if (dam != null) return dam;
        switch (r.service) {
            case "GET_SERVER_INFO": return serverInfo(r);
            case "SCS_GET_TENANT_CONFIG": return new Binder().put("SCSSiteDomain", "").put("SCSTemplatesConfigured", "0");
            case "GET_FILECHUNK_CONFIG":
            case "GET_CLOUDSTORAGE_CONFIG":
                return new Binder().put("isCloudStorageConfigured", "1").put("SLOTriggerThreshold", Integer.MAX_VALUE)
                        .put("ChunkExpiryTimeSeconds", 3600).put("ChunkExtensionLimit", 0).put("DefaultStorageRule", "default");
            case "GET_USER_INFO": return userInfo(r);
            case "GET_USER_INFO_BY_EMAIL": return userByEmail(r);
            case "GET_USER_AVATAR": return avatar(r);
            case "UPDATE_AVATAR": return updateAvatar(r);
            case "FLD_INFO": return fldInfo(r);
            case "FLD_BROWSE": return browseFolder(r);
            case "FLD_BROWSE_PERSONAL": return browsePersonal(r);
            case "FLD_BROWSE_TRASH": return browseTrash(r);
            case "FLD_BROWSE_FAVORITES": return browseFavorites(r);
            case "FLD_CREATE_FOLDER": return createFolder(r);
            case "FLD_EDIT_FILE":
            case "FLD_EDIT_FOLDER": return edit(r);
            case "FLD_MOVE": return moveOrCopy(r, true);
            case "FLD_COPY": return moveOrCopy(r, false);
            case "CHECKIN_UNIVERSAL": return checkin(r, false);
            case "PRE_CHECKIN_UNIVERSAL": return checkin(r, true);
            case "GET_FILE": return getFile(r);
            case "GET_THUMBNAIL": return getThumbnail(r);
            case "FLD_GET_PATH_FOLDERS": return pathFolders(r);
            case "FLD_SET_RESERVATION":
            case "FLD_CLEAR_RESERVATION": return reservation(r);
            case "FLD_FILE_REVISIONS": return revisions(r);
            case "GET_METADATA": return getMetadata(r);
            case "SET_METADATA": return setMetadata(r);
            case "GET_ALLOWED_ACTIONS": return allowedActions(r);
            case "FLD_MOVE_TO_TRASH": return moveToTrash(r);
            case "FLD_RESTORE": return restore(r);
            case "FLD_DELETE_FROM_TRASH": return deleteFromTrash(r, false);
            case "FLD_EMPTY_TRASH": return deleteFromTrash(r, true);
            case "FLD_GET_BACKGROUND_JOB_STATUS":
            case "SCS_GET_BACKGROUND_SERVICE_JOB_STATUS": return jobStatus(r);
            case "FLD_GET_BACKGROUND_JOB_RESPONSE_DATA": return jobData(r);
            case "ADD_FAVORITES":
            case "DELETE_FAVORITES": return favorites(r);
            case "GET_SEARCH_RESULTS": return search(r);
            case "GET_NAME_TYPEAHEAD_RESULTS": return typeAhead(r);
            case "SHARE_FOLDER":
            case "EDIT_SHARING_ROLE":
            case "REVOKE_SHARED_USER":
            case "UNSHARE_FOLDER":
            case "DELETE_SHARING":
            case "FLD_CHANGE_OWNER": return sharing(r);
            case "GET_SHARED_FOLDER_USERS": return members(r);
            case "EDIT_FOLDER_SHARING_OPTIONS": return sharingOptions(r);
            default: return Extras.call(this, r);
        }
    }

    // ---------------------------------------------------------------- server and user

    Binder serverInfo(Req r) {
        User u = s.users.get(r.user);
        Binder b = new Binder().put("dUser", u.id).put("dUserFullName", u.fullName).put("dUserEmail", u.email)
                .put("dUserLoginName", u.id).put("PreferredClientVersion", s.serverVersion)
                .put("ServerSideOnDemandThumbnailExclusiveIncludeExtensionList", "jpg,jpeg,png,gif,bmp")
                .put("PreviewExclusiveIncludeExtensionList", "jpg,jpeg,png,gif,bmp,txt,csv,log,md")
                .put("ExternalUsersEnabled", "0").put("ExternalUsersTypeAheadSearchEnabled", "0")
                .put("licenseType", s.licenseType);
        String[][] templates = {{"FileTemplate", "/documents/fileview/<$fFileGUID$>"},
                {"MemberDownloadTemplate", "/documents/filedownload/<$fFileGUID$>"},
                {"FolderTemplate", "/documents/folder/<$fFolderGUID$>"},
                {"PublicLinkTemplate", "/documents/link/<$dLinkID$>"}, {"PublicLinkDownloadTemplate", "/documents/link/<$dLinkID$>/download"}, {"DownloadAppsLink", "/documents/apps"}};
        b.set("TemplateURLs", new ArrayList<>());
        for (String[] t : templates) b.row("TemplateURLs", pair("Name", t[0], "Value", t[1]));
        b.set("ClientURLs", new ArrayList<>());
        for (Map.Entry<String, String> e : s.clientUrls.entrySet()) b.row("ClientURLs", pair("Name", e.getKey(), "Value", e.getValue()));
        b.set("ClientConfiguration", new ArrayList<>());
        return b;
    }

    static Map<String, String> pair(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put(kv[i], kv[i + 1]);
        return m;
    }

    Binder userInfo(Req r) {
        User u = s.users.get(r.user);
        long trash = 0;
        for (Node n : s.nodes.values()) if (n.trashed && r.user.equals(n.owner)) trash += s.size(n);
        Binder b = new Binder().put("dUserQuota", s.quota).put("dUserQuotaUsed", s.used(u.id)).put("dUserTrashSize", trash);
        b.row("USER_INFO", pair("dName", u.id, "dFullName", u.fullName, "dEmail", u.email, "dLoginName", u.id,
                "dUserTrashExpiration", "30", "dUserFlags", "-1", "dUserRoles", "authenticated,contributor,CECEnterpriseUser"));
        b.row("USER_TENANT_CONFIG", pair("dMaxFileSize", String.valueOf(1024L * 1024 * 1024), "dExtensionBlackList", "",
                "dMaxPublicLinkRoleName", "contributor", "AllowPublicLinks", "1"));
        return b;
    }

    Binder userByEmail(Req r) {
        Binder b = new Binder();
        b.set("USER_INFO", new ArrayList<>());
        for (User u : s.users.values())
            if (u.email.equalsIgnoreCase(String.valueOf(r.get("dEmail"))) || u.id.equalsIgnoreCase(String.valueOf(r.get("dEmail"))))
                b.row("USER_INFO", pair("dName", u.id, "dFullName", u.fullName, "dEmail", u.email, "dLoginName", u.id));
        return b;
    }

    Object avatar(Req r) throws IOException {
        String id = r.get("AvatarForUser") != null ? r.get("AvatarForUser") : r.user;
        User u = s.users.get(id);
        if (u == null) throw new Fail(-16, "!csUserNotFound," + id, "No such user", 404);
        Stream st = new Stream();
        byte[] data = s.avatars.get(id);
        if (data == null) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x3A6EA5 ^ (id.hashCode() & 0x7F7F7F)));
            g.fillRect(0, 0, 96, 96);
            g.setColor(Color.WHITE);
            text(g, new Font(Font.SANS_SERIF, Font.BOLD, 48), u.fullName.substring(0, 1).toUpperCase(), 30, 64);
            g.dispose();
            data = png(img);
        }
        st.type = "image/png";
        st.data = data;
        st.headers.put("Content-Disposition", "attachment; filename=" + id + ".png");
        return st;
    }

    Binder updateAvatar(Req r) {
        Upload up = r.files.get("avatarPath");
        if (up == null) throw new Fail(-97, "!csUnableToCheckIn!apValueRequired,avatarPath", "No avatar file");
        s.avatars.put(r.user, up.data);
        return new Binder();
    }

    // ---------------------------------------------------------------- items

    Binder fldInfo(Req r) {
        Node n = need(r.get("item"), r, F_VIEW, D_VIEW);
        return info(n, r, revision(n, r.get("dRevLabel")));
    }

    Rev revision(Node n, String label) {
        if (n.folder || label == null || label.startsWith("@")) return null;
        for (Rev v : n.revs) if (String.valueOf(v.label).equals(label) && !v.deleted) return v;
        throw new Fail(-16, "!csFldDoesNotExist," + n.guid, "No revision " + label);
    }

    Binder browseFolder(Req r) {
        List<Node> folders = new ArrayList<>(), files = new ArrayList<>();
        Node info = null;
        for (String id : r.list("items")) {
            Node n = needLive(id, r, F_VIEW, D_VIEW);
            if (info == null) info = n;
            for (Node c : s.children(n, false)) if (role(c, r) != null) (c.folder ? folders : files).add(c);
        }
        return browse(r, folders, files, info);
    }

    Binder browsePersonal(Req r) {
        String source = r.get("source");
        List<Node> folders = new ArrayList<>(), files = new ArrayList<>();
        if (!"shared".equals(source))
            for (Node c : s.children(s.nodes.get(Store.rootGuid(r.user)), false)) (c.folder ? folders : files).add(c);
        if (!"owned".equals(source))
            for (Node n : s.nodes.values())
                if (n.members.containsKey(r.user) && !s.inTrash(n) && !r.user.equals(n.owner) && !sharedAbove(n, r.user)) folders.add(n);
        return browse(r, folders, files, null);
    }

    private boolean sharedAbove(Node n, String user) {
        for (Node c = n.parent == null ? null : s.nodes.get(n.parent); c != null; c = c.parent == null ? null : s.nodes.get(c.parent))
            if (c.members.containsKey(user)) return true;
        return false;
    }

    Binder browseTrash(Req r) {
        List<Node> folders = new ArrayList<>(), files = new ArrayList<>();
        for (Node n : s.nodes.values())
            if (n.trashed && (r.user.equals(n.trashedBy) || r.user.equals(n.owner))) (n.folder ? folders : files).add(n);
        return browse(r, folders, files, null);
    }

    Binder browseFavorites(Req r) {
        List<Node> folders = new ArrayList<>(), files = new ArrayList<>();
        for (String g : s.favorites.getOrDefault(r.user, Collections.emptySet())) {
            Node n = s.nodes.get(g);
            if (n != null && !s.inTrash(n) && role(n, r) != null) (n.folder ? folders : files).add(n);
        }
        return browse(r, folders, files, null);
    }

    /** Filters, sorts and pages a listing the way the browse services ask for. */
    Binder browse(Req r, List<Node> folders, List<Node> files, Node info) {
        folders = filter(r, folders, "foldersFilterQuery", "foldersFilterParams");
        files = filter(r, files, "filesFilterQuery", "filesFilterParams");
        String field = r.get("combinedSortField") != null ? r.get("combinedSortField") : r.get("foldersSortField");
        String order = r.get("combinedSortField") != null ? r.get("combinedSortOrder") : r.get("foldersSortOrder");
        Comparator<Node> cmp = comparator(field);
        if ("Desc".equalsIgnoreCase(order)) cmp = cmp.reversed();
        folders.sort(cmp);
        files.sort(cmp);
        String type = r.get("itemType");
        List<Node> outFolders, outFiles;
        int total;
        if ("File".equals(type)) {
            outFolders = new ArrayList<>();
            outFiles = page(files, r.num("fileStartRow", 0), r.num("fileCount", Integer.MAX_VALUE));
            total = files.size();
        } else if ("Folder".equals(type)) {
            outFolders = page(folders, r.num("folderStartRow", 0), r.num("folderCount", Integer.MAX_VALUE));
            outFiles = new ArrayList<>();
            total = folders.size();
        } else {
            List<Node> all = new ArrayList<>(folders);
            all.addAll(files);
            if (r.flag("doCombinedBrowse")) all = page(all, r.num("combinedStartRow", 0), r.num("combinedCount", Integer.MAX_VALUE));
            outFolders = new ArrayList<>();
            outFiles = new ArrayList<>();
            for (Node n : all) (n.folder ? outFolders : outFiles).add(n);
            total = folders.size() + files.size();
        }
        Binder b = new Binder();
        if (info != null) b.row("FolderInfo", row(info, r));
        b.set("ChildFolders", new ArrayList<>());
        b.set("ChildFiles", new ArrayList<>());
        for (Node n : outFolders) b.row("ChildFolders", row(n, r));
        for (Node n : outFiles) b.row("ChildFiles", row(n, r));
        List<Node> shown = new ArrayList<>(outFolders);
        shown.addAll(outFiles);
        tagSet(b, shown);
        return b.put("TotalChildFoldersCount", "File".equals(type) ? 0 : folders.size())
                .put("TotalChildFilesCount", "Folder".equals(type) ? 0 : files.size())
                .put("TotalChildItemsCount", total).put("numFolders", outFolders.size()).put("numFiles", outFiles.size());
    }

    static List<Node> page(List<Node> list, int start, int count) {
        int from = Math.max(0, Math.min(start, list.size()));
        long to = Math.min(list.size(), (long) from + Math.max(0, count));
        return new ArrayList<>(list.subList(from, (int) to));
    }

    private List<Node> filter(Req r, List<Node> in, String queryKey, String paramsKey) {
        List<String> terms = terms(r.get(queryKey));
        List<Node> out = new ArrayList<>();
        for (Node n : in) {
            boolean ok = matches(n, terms);
            for (String f : r.list(paramsKey)) {
                if (f.equals("fApplication") || r.get(f) == null) continue;
                ok &= r.get(f).equals(row(n, r).get(f));
            }
            if (ok) out.add(n);
        }
        return out;
    }

    private static final Pattern QUOTED = Pattern.compile("[`\"']([^`\"']*)[`\"']");

    /** The search words of a query text: its quoted values, else the words left after its operators. */
    static List<String> terms(String query) {
        List<String> out = new ArrayList<>();
        if (query == null) return out;
        String q = query.replaceAll("fItemType\\s*<[^>]*>\\s*[`\"']\\w+[`\"']", " ");
        Matcher m = QUOTED.matcher(q);
        while (m.find()) if (!m.group(1).trim().isEmpty()) out.add(m.group(1).trim().toLowerCase(Locale.ROOT));
        if (out.isEmpty())
            for (String w : q.replaceAll("<[^>]*>", " ").replaceAll("\\b[fdx][A-Z]\\w*\\b", " ").split("[\\s()]+"))
                if (!w.isEmpty()) out.add(w.toLowerCase(Locale.ROOT));
        return out;
    }

    static boolean matches(Node n, List<String> terms) {
        String text = (n.name + " " + n.description + " " + n.tags).toLowerCase(Locale.ROOT);
        for (String t : terms) if (!text.contains(t.replace("*", ""))) return false;
        return true;
    }

    private Comparator<Node> comparator(String field) {
        Comparator<Node> byName = Comparator.comparing(n -> n.name.toLowerCase(Locale.ROOT));
        if (field == null) return byName;
        switch (field) {
            case "fLastModifiedDate": return Comparator.<Node>comparingLong(n -> n.modified).thenComparing(byName);
            case "fCreateDate":
            case "dInDate": return Comparator.<Node>comparingLong(n -> n.created).thenComparing(byName);
            case "dFileSize":
            case "fFolderSize":
            case "size": return Comparator.<Node>comparingLong(s::size).thenComparing(byName);
            case "fOwner": return Comparator.<Node, String>comparing(n -> n.owner).thenComparing(byName);
            default: return byName;
        }
    }

    private String checkName(String name, boolean folder) {
        if (name == null || name.trim().isEmpty())
            throw new Fail(-97, folder ? "!csFldMustSpecifyFolderName" : "!csFldMustSpecifyItemName", "A name is required");
        if (!name.equals(name.trim())) throw new Fail(-97, "!csFldItemNameNoSpacePrefixSuffix", "No leading or trailing spaces");
        if (name.length() > 250) throw new Fail(-97, "!csFldSpecifiedItemNameIsTooLong", "The name is too long");
        if (name.matches(".*[/*<>|?:\\\\\"].*")) throw new Fail(-97, "!csPathSegmentContainsIllegalCharacter", "Invalid characters");
        return name;
    }

    private Node childNamed(Node parent, String name, Node except) {
        for (Node c : s.children(parent, false)) if (c != except && c.name.equalsIgnoreCase(name)) return c;
        return null;
    }

    /** Settles a name clash: FailDuplicates refuses, ResolveDuplicates picks "name(2).ext" and on. */
    String freeName(Node parent, String name, String method, Node except) {
        if (childNamed(parent, name, except) == null) return name;
        if (!"ResolveDuplicates".equals(method))
            throw new Fail(-17, "!csFldPathAlreadyExists," + name, "An item named " + name + " already exists");
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 2;; i++) {
            String candidate = base + "(" + i + ")" + ext;
            if (childNamed(parent, candidate, except) == null) return candidate;
        }
    }

    Binder createFolder(Req r) {
        Node parent = needLive(r.get("parent"), r, F_ADD, 0);
        if (!parent.folder) throw new Fail(-97, "!csFldDoesNotExist," + r.get("parent"), "The parent is not a folder");
        String name = freeName(parent, checkName(r.p.get("fFolderName"), true), r.get("ConflictResolutionMethod"), null);
        Node n = s.newFolder(parent.guid, name, r.user != null ? r.user : parent.owner);
        if (r.get("fFolderDescription") != null) n.description = r.get("fFolderDescription");
        return info(n, r, null);
    }

    Binder edit(Req r) {
        Node n = needLive(r.get("item"), r, F_EDIT, D_EDIT);
        String name = r.p.get(n.folder ? "fFolderName" : "fFileName");
        if (name != null && !name.equals(n.name)) {
            checkName(name, n.folder);
            if (n.parent != null) freeName(s.nodes.get(n.parent), name, "FailDuplicates", n);
            n.name = name;
        }
        String desc = r.p.get(n.folder ? "fFolderDescription" : "fFileDescription");
        if (desc != null) n.description = desc;
        s.touch(n.guid, r.user);
        return info(n, r, null);
    }

    Binder moveOrCopy(Req r, boolean move) {
        Node dest = find(r.get("destination"), r);
        String label = r.get("dRevLabel");
        if (!move && !dest.folder && label != null) return makeCurrent(r, dest, label);
        dest = needLive(r.get("destination"), r, F_ADD, 0);
        Binder b = new Binder();
        for (String id : r.list("items")) {
            Node n = needLive(id, r, move ? F_DEL : F_GET, move ? D_DEL : D_GET);
            if (n.parent == null) throw new Fail(-18, "!csFldNoPermissionToOperation", "The home folder cannot be moved");
            if (s.isWithin(dest, n))
                throw move ? new Fail(-97, "!csFldCantMoveItemIntoItself", "Cannot move an item into itself")
                        : new Fail(-97, "!csFldCantCopyItemIntoItself", "Cannot copy an item into itself");
            if (move && dest.guid.equals(n.parent)) continue;
            String method = r.get("ConflictResolutionMethod");
            Node clash = childNamed(dest, n.name, n);
            Node result;
            if (clash != null && !n.folder && !clash.folder && "ReviseDuplicates".equals(method)) {
                Rev v = n.latest();
                s.addRevision(clash, v.data, v.name, v.format, r.user);
                if (move) s.purge(n);
                result = clash;
            } else {
                String name = freeName(dest, n.name, method, n);
                if (move) {
                    s.touch(n.parent, r.user);
                    n.parent = dest.guid;
                    n.name = name;
                    setOwner(n, dest.owner);
                    s.touch(dest.guid, r.user);
                    result = n;
                } else {
                    result = s.copy(n, dest.guid, name, r.user);
                }
            }
            b.row(result.folder ? "FolderInfo" : "FileInfo", row(result, r));
        }
        return b;
    }

    void setOwner(Node n, String owner) {
        n.owner = owner;
        for (Node c : s.children(n, true)) setOwner(c, owner);
    }

    private Binder makeCurrent(Req r, Node file, String label) {
        needLive("fFileGUID:" + file.guid, r, 0, D_EDIT);
        Rev v = revision(file, label);
        s.addRevision(file, v.data, v.name, v.format, r.user);
        return info(file, r, null);
    }

    Binder checkin(Req r, boolean pre) {
        Upload up = r.files.get("primaryFile");
        String fileName = up != null ? up.name : r.get("primaryFile");
        String method = r.get("ConflictResolutionMethod");
        String hash = r.header.apply("DocsDataHash");
        byte[] data = up != null ? up.data : null;
        if (pre) {
            data = null;
            if (hash != null)
                for (Node n : s.nodes.values())
                    for (Rev v : n.revs)
                        if (!v.deleted && role(n, r) != null && Store.sha256(v.data).equalsIgnoreCase(hash)) data = v.data;
            if (data == null) return new Binder().put("ContentRequired", "1");
        }
        if (data == null) throw new Fail(-97, "!csUnableToCheckIn!apValueRequired,primaryFile", "No file content was sent");
        Node file;
        if (r.get("item") != null) {
            file = need(r.get("item"), r, 0, D_EDIT);
            if (s.inTrash(file)) throw new Fail(-16, "!csFldItemInTrash," + r.get("item"), "The file is in the trash");
            String ifMatch = r.header.apply("If-Match");
            if (ifMatch != null && !ifMatch.equals(Store.etag(file, file.latest())))
                throw new Fail(-20, "!csRevIsNotLatest", "The file has changed since");
        } else {
            Node parent = needLive(r.get("parent"), r, F_ADD, 0);
            String name = checkName(fileName, false);
            Node clash = childNamed(parent, name, null);
            if (clash != null && !clash.folder && "ReviseDuplicates".equals(method)) {
                file = clash;
                if ((mask(role(file, r)) & D_EDIT) == 0) throw new Fail(-18, "!csFldNoPermissionToOperation", "No permission");
            } else {
                file = s.newFile(parent.guid, freeName(parent, name, method, null), r.user != null ? r.user : parent.owner);
            }
        }
        if (file.reservedBy != null && !file.reservedBy.equals(r.user) && file.latest() != null)
            throw new Fail(-18, "!csFldThisItemIsAlreadyReserved", "The file is locked by " + file.reservedBy);
        if (s.used(file.owner) + data.length > s.quota) {
            if (file.revs.isEmpty()) s.nodes.remove(file.guid);
            throw new Fail(-1, "!csFldQuotaSizeExceeded", "Quota exceeded");
        }
        Rev v = s.addRevision(file, data, fileName, up != null && up.type != null && !up.type.startsWith("application/octet") ? up.type : null,
                r.user != null ? r.user : file.owner);
        if (r.get("fFileDescription") != null) file.description = r.get("fFileDescription");
        if (r.flag("ClearReservation")) file.reservedBy = null;
        if (r.get("ReservedBy") != null) {
            file.reservedBy = r.get("ReservedBy");
            file.reservedAt = s.now();
        }
        long created = parseDate(r.get("UserCreateDate"));
        if (created > 0 && file.revs.size() == 1) file.created = created;
        for (Map.Entry<String, String> e : r.p.entrySet()) if (e.getKey().equals("xTags")) file.tags = e.getValue();
        Binder b = info(file, r, null);
        b.local.putAll(b.sets.get("FileInfo").get(0));
        b.headers.put("ETag", Store.etag(file, v));
        if (pre) b.status = 201;
        return b;
    }

    Object getFile(Req r) {
        Node n = needLive(r.get("item"), r, 0, D_GET);
        if (n.folder) throw new Fail(-97, "!csFldDoesNotExist," + r.get("item"), "Not a file", 400);
        Rev v = revision(n, r.get("dRevLabel"));
        if (v == null) v = n.latest();
        Stream st = new Stream();
        String etag = Store.etag(n, v);
        st.headers.put("ETag", etag);
        st.headers.put("Last-Modified", httpDate(v.created));
        if (etag.equals(r.header.apply("If-None-Match"))) {
            st.status = 304;
            return st;
        }
        st.type = v.format;
        st.headers.put("Content-Disposition", "attachment; filename=\"" + n.name.replace("\"", "") + "\"");
        st.headers.put("DocsHashType", "SHA-256");
        st.headers.put("DocsDataHash", Store.sha256(v.data));
        st.data = v.data;
        String range = r.header.apply("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).split("-", -1);
            long len = v.data.length, from, to;
            try {
                if (se[0].isEmpty()) {
                    from = Math.max(0, len - Long.parseLong(se[1]));
                    to = len - 1;
                } else {
                    from = Long.parseLong(se[0]);
                    to = se[1].isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(se[1]));
                }
            } catch (NumberFormatException e) {
                from = len;
                to = -1;
            }
            if (from >= len || to < from) {
                st.status = 416;
                st.data = null;
                st.headers.put("Content-Range", "bytes */" + len);
                return st;
            }
            st.status = 206;
            st.data = Arrays.copyOfRange(v.data, (int) from, (int) to + 1);
            st.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        return st;
    }

    /** A PNG of at most 200 pixels a side, or null when the content is no readable picture. */
    static byte[] thumbnail(Rev v) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(v.data));
            if (src == null) return null;
            double k = Math.min(1.0, 200.0 / Math.max(src.getWidth(), src.getHeight()));
            int w = Math.max(1, (int) (src.getWidth() * k)), h = Math.max(1, (int) (src.getHeight() * k));
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            return png(out);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Draws text; a machine without fonts leaves the picture without it. */
    static void text(Graphics2D g, Font font, String text, int x, int y) {
        try {
            g.setFont(font);
            g.drawString(text, x, y);
        } catch (Throwable e) {
            // no usable font on this machine
        }
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    Stream getThumbnail(Req r) {
        Object[] asset = r.get("item") != null ? s.assets.apply(r.user, r.p) : null; // an asset of the management stand-in the caller may see
        byte[] png;
        if (asset != null) {
            Rev a = new Rev();
            a.data = (byte[]) asset[2];
            png = thumbnail(a);
        } else {
            Node n = needLive(r.get("item"), r, 0, D_VIEW);
            Rev v = revision(n, r.get("dRevLabel"));
            png = n.folder ? null : thumbnail(v != null ? v : n.latest());
        }
        if (png == null) throw new Fail(-16, "!csItemNoThumbnail", "The item has no thumbnail", 404);
        Stream st = new Stream();
        st.type = "image/png";
        st.data = png;
        return st;
    }

    Binder pathFolders(Req r) {
        Binder b = new Binder();
        b.set("PathFolders", new ArrayList<>());
        for (String id : r.list("items")) {
            Node n = need(id, r, F_VIEW, D_VIEW);
            List<Node> path = new ArrayList<>();
            for (Node c = n; c != null; c = c.parent == null ? null : s.nodes.get(c.parent)) {
                if (c != n && role(c, r) == null) break;
                path.add(0, c);
            }
            for (Node c : path) b.row("PathFolders", pair("fItemGUID", c.guid, "fItemName", c.name, "fParentGUID", c.parent));
        }
        return b;
    }

    Binder reservation(Req r) {
        Node n = need(r.get("item"), r, 0, D_EDIT);
        boolean set = r.service.equals("FLD_SET_RESERVATION");
        if (s.inTrash(n)) throw new Fail(-97, set ? "!csFldCannotReserveItemInTrash" : "!csFldCannotClearReservationItemInTrash", "In trash");
        if (set) {
            String ifMatch = r.header.apply("If-Match");
            if (ifMatch != null && !ifMatch.equals(Store.etag(n, n.latest()))) throw new Fail(-20, "!csRevIsNotLatest", "Changed");
            if (n.reservedBy != null && !n.reservedBy.equals(r.user))
                throw new Fail(-17, "!csFldThisItemIsAlreadyReserved", "Already locked by " + n.reservedBy);
            n.reservedBy = r.user;
            n.reservedAt = s.now();
        } else {
            if (n.reservedBy == null) throw new Fail(-97, "!csFldThisItemIsNotReserved", "Not locked");
            String by = r.get("fReservedBy");
            if (by != null && !by.equals(n.reservedBy)) throw new Fail(-97, "!csFldReservedUserNotMatched", "Locked by someone else");
            n.reservedBy = null;
        }
        return info(n, r, null);
    }

    Binder revisions(Req r) {
        Node n = need(r.get("item"), r, 0, D_VIEW);
        Binder b = info(n, r, null);
        b.set("REVISIONS", new ArrayList<>());
        for (Rev v : n.revs) {
            if (v.deleted) continue;
            Map<String, String> m = pair("dRevLabel", String.valueOf(v.label), "dRevisionID", String.valueOf(v.id),
                    "dFileSize", String.valueOf(v.data.length), "dFormat", v.format, "fCreateDate", date(v.created),
                    "fFileGUID", n.guid, "fFileName", n.name, "fParentGUID", n.parent);
            userFields(m, "fCreator", v.creator);
            b.row("REVISIONS", m);
        }
        return b;
    }

    Binder getMetadata(Req r) {
        Node n = need(r.get("item"), r, F_VIEW, D_VIEW);
        Binder b = new Binder().put("xTags", n.tags.isEmpty() ? null : n.tags);
        tagSet(b, Collections.singletonList(n));
        return b;
    }

    Binder setMetadata(Req r) {
        for (String id : r.list("items")) {
            Node n = needLive(id, r, F_EDIT, D_EDIT);
            Set<String> tags = new java.util.LinkedHashSet<>();
            for (String t : n.tags.split(",")) if (!t.trim().isEmpty()) tags.add(t.trim());
            if (r.get("xTags+") != null) tags.addAll(Arrays.asList(r.get("xTags+").split("\\s*,\\s*")));
            if (r.get("xTags-") != null) tags.removeAll(Arrays.asList(r.get("xTags-").split("\\s*,\\s*")));
            if (r.p.containsKey("xTags")) {
                tags.clear();
                for (String t : r.p.get("xTags").split(",")) if (!t.trim().isEmpty()) tags.add(t.trim());
            }
            n.tags = String.join(",", tags);
        }
        return new Binder();
    }

    Binder allowedActions(Req r) {
        Binder b = new Binder();
        b.set("AllowedActions", new ArrayList<>());
        for (String id : r.list("items")) {
            Node n = need(id, r, F_VIEW, D_VIEW);
            String role = role(n, r);
            b.row("AllowedActions", pair("fItemGUID", n.guid, "dAllowedActions", String.valueOf(mask(role)), "dRoleName", role));
            if (!b.local.containsKey("dAllowedActions")) b.put("dAllowedActions", mask(role)).put("dRoleName", role);
        }
        return b;
    }

    // ---------------------------------------------------------------- trash and jobs

    Binder moveToTrash(Req r) {
        String label = r.get("dRevLabel");
        for (String id : r.list("items")) {
            Node n = needLive(id, r, F_DEL, D_DEL);
            if (label != null) {
                Rev v = revision(n, label);
                int live = 0;
                for (Rev x : n.revs) if (!x.deleted) live++;
                if (live < 2) throw new Fail(-97, "!csFldNoPermissionToOperation", "The only version cannot be deleted");
                v.deleted = true;
                continue;
            }
            if (n.parent == null) throw new Fail(-18, "!csFldNoPermissionToOperation", "The home folder cannot be deleted");
            n.trashed = true;
            n.trashedBy = r.user;
            n.modified = s.now();
        }
        return new Binder();
    }

    Binder restore(Req r) {
        Binder b = new Binder();
        b.set("FolderInfo", new ArrayList<>());
        b.set("FileInfo", new ArrayList<>());
        for (String id : r.list("items")) {
            Node n = need(id, r, F_DEL, D_DEL);
            if (!n.trashed) throw new Fail(-16, "!csFldDoesNotExist," + id, "The item is not in the trash");
            Node parent = s.nodes.get(n.parent);
            if (parent != null && s.inTrash(parent))
                throw new Fail(-97, "!csFldUnableToRestoreItemWhenParentIsInTrash", "The parent folder is in the trash");
            n.parent = parent != null ? n.parent : Store.rootGuid(n.owner);
            n.name = freeName(s.nodes.get(n.parent), n.name, "ResolveDuplicates", n);
            n.trashed = false;
            n.trashedBy = null;
            b.row(n.folder ? "FolderInfo" : "FileInfo", row(n, r));
        }
        return b;
    }

    Binder deleteFromTrash(Req r, boolean all) {
        List<Node> victims = new ArrayList<>();
        if (all) {
            for (Node n : s.nodes.values()) if (n.trashed && (r.user.equals(n.trashedBy) || r.user.equals(n.owner))) victims.add(n);
        } else {
            for (String id : r.list("items")) {
                Node n = need(id, r, F_DEL, D_DEL);
                if (!n.trashed) throw new Fail(-16, "!csFldDoesNotExist," + id, "The item is not in the trash");
                victims.add(n);
            }
        }
        Store.Job job = new Store.Job();
        job.id = s.newGuid();
        job.action = r.service;
        // The items are purged here, inside the request, even when useBackgroundThread is set. A
        // job is recorded only afterwards, holding results that are already final. On the real
        // server a background deletion is still running after the call returns.
        for (Node n : victims) {
            job.results.add(pair("item", (n.folder ? "fFolderGUID:" : "fFileGUID:") + n.guid, "action", "delete", "isSuccessful", "1",
                    "statusCode", "0", "statusMessage", "", "fDisplayName", n.name, "dUser", r.user));
            s.purge(n);
        }
        Binder b = new Binder();
        if (r.flag("useBackgroundThread")) {
            s.jobs.put(job.id, job);
            b.put("JobID", job.id);
        }
        return b;
    }

    Binder jobStatus(Req r) {
        Store.Job job = s.jobs.get(r.get("JobID"));
        if (job == null) throw new Fail(-16, "!csFldBackgroundJobNotExists," + r.get("JobID"), "No such job");
        // The status is always COMPLETE at 100 percent because the deletion ended before the job
        // existed. Polling here never shows a job in progress, unlike a real background job, whose
        // status can be read while it is unfinished.
        Map<String, String> m = pair("JobID", job.id, "JobStatus", "COMPLETE", "JobPercentage", "100", "JobMessage", "",
                "JobMessageKey", "", "JobAction", job.action, "StatusCode", "0");
        Binder b = new Binder().row("JobInfo", m);
        b.local.putAll(m);
        return b;
    }

    Binder jobData(Req r) {
        Store.Job job = s.jobs.get(r.get("JobID"));
        if (job == null) throw new Fail(-16, "!csFldBackgroundJobNotExists," + r.get("JobID"), "No such job");
        return new Binder().set("ActionStatus", job.results);
    }

    Binder favorites(Req r) {
        Set<String> fav = s.favorites.computeIfAbsent(r.user, k -> new java.util.LinkedHashSet<>());
        for (String id : r.list("items")) {
            Node n = need(id, r, F_VIEW, D_VIEW);
            if (r.service.equals("ADD_FAVORITES")) fav.add(n.guid);
            else fav.remove(n.guid);
        }
        return new Binder();
    }

    // ---------------------------------------------------------------- search

    private List<Node> searchable(Req r, Node root) {
        List<Node> out = new ArrayList<>();
        for (Node n : s.nodes.values())
            if (n.parent != null && !s.inTrash(n) && role(n, r) != null && (root == null || (s.isWithin(n, root) && n != root))) out.add(n);
        return out;
    }

    Binder search(Req r) {
        String q = r.get("QueryText");
        String type = null;
        Matcher tm = Pattern.compile("fItemType\\s*<[^>]*>\\s*[`\"'](\\w+)[`\"']").matcher(q == null ? "" : q);
        if (tm.find()) type = tm.group(1);
        List<String> terms = terms(q);
        Node root = r.get("item") != null ? need(r.get("item"), r, F_VIEW, D_VIEW) : null;
        List<Node> hits = new ArrayList<>();
        for (Node n : searchable(r, root))
            if (matches(n, terms) && (type == null || type.equalsIgnoreCase(n.folder ? "Folder" : "File"))) hits.add(n);
        Comparator<Node> cmp = comparator(r.get("SortField"));
        hits.sort("Asc".equalsIgnoreCase(r.get("SortOrder")) ? cmp : cmp.reversed());
        Binder b = new Binder().put("TotalRows", hits.size());
        b.set("SearchResults", new ArrayList<>());
        b.set("SearchResultNavigation", new ArrayList<>());
        List<Node> shown = page(hits, r.num("StartRow", 1) - 1, r.num("ResultCount", 20));
        for (Node n : shown) b.row("SearchResults", row(n, r));
        tagSet(b, shown);
        return b;
    }

    Binder typeAhead(Req r) {
        String q = String.valueOf(r.get("QueryText")).toLowerCase(Locale.ROOT);
        Node root = r.get("item") != null ? need(r.get("item"), r, F_VIEW, D_VIEW) : null;
        Binder b = new Binder();
        b.set("FilesResults", new ArrayList<>());
        b.set("FoldersResults", new ArrayList<>());
        int files = 0, folders = 0;
        for (Node n : searchable(r, root)) {
            if (!n.name.toLowerCase(Locale.ROOT).contains(q)) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put(n.folder ? "fFolderGUID" : "fFileGUID", n.guid);
            m.put(n.folder ? "fFolderName" : "fFileName", n.name);
            userFields(m, "fOwner", n.owner);
            if (n.folder && folders < r.num("MaxResultsFolders", 5)) {
                folders++;
                b.row("FoldersResults", m);
            } else if (!n.folder && files < r.num("MaxResultsFiles", 5)) {
                files++;
                b.row("FilesResults", m);
            }
        }
        return b.put("NumFiles", files).put("NumFolders", folders);
    }

    // ---------------------------------------------------------------- members

    Binder sharing(Req r) {
        boolean leaving = r.service.equals("DELETE_SHARING");
        Node n = leaving ? needLive(r.get("item"), r, F_VIEW, 0) : needLive(r.get("item"), r, SH_W, SH_W);
        if (!n.folder) throw new Fail(-97, "!csFldDoesNotExist," + r.get("item"), "Only folders have members");
        String role = r.get("dRoleName");
        switch (r.service) {
            case "SHARE_FOLDER":
            case "EDIT_SHARING_ROLE":
                if (role == null || !Arrays.asList(ROLES).contains(role) || role.equals("owner"))
                    throw new Fail(-97, "!csRoleIsTooHigh", "Invalid role " + role);
                for (String u : r.list("dUserID")) {
                    String invited = s.users.containsKey(u) ? null : s.invitations.apply(u);
                    if (invited != null) s.addUser(u, java.util.UUID.randomUUID().toString(), invited, u);
                    if (!s.users.containsKey(u)) throw new Fail(-16, "!csUserNotFound," + u, "No such user " + u);
                    if (u.equals(n.owner)) throw new Fail(-97, "!csUnableToEditSharingRoleOnFolderOwner", "The owner's role cannot change");
                    if (r.service.equals("SHARE_FOLDER") && n.members.containsKey(u))
                        throw new Fail(-17, "!csUserAlreadyHasAccessToFolder," + u, u + " is already a member");
                    if (r.service.equals("EDIT_SHARING_ROLE") && !n.members.containsKey(u))
                        throw new Fail(-16, "!csUserHasNotBeenShared," + u, u + " is not a member");
                    n.members.put(u, role);
                }
                break;
            case "REVOKE_SHARED_USER":
                for (String u : r.list("dUserID"))
                    if (n.members.remove(u) == null) throw new Fail(-16, "!csUserHasNotBeenShared," + u, u + " is not a member");
                break;
            case "UNSHARE_FOLDER":
                n.members.clear();
                break;
            case "DELETE_SHARING":
                Node c = n;
                while (c != null && !c.members.containsKey(r.user)) c = c.parent == null ? null : s.nodes.get(c.parent);
                if (c == null) throw new Fail(-16, "!csUserHasNotBeenShared," + r.user, "Not a member");
                c.members.remove(r.user);
                s.favorites.getOrDefault(r.user, new HashSet<>()).removeIf(g -> s.nodes.containsKey(g) && role(s.nodes.get(g), r) == null);
                break;
            default: // FLD_CHANGE_OWNER
                String target = r.get("dTargetUserID");
                if (!"owner".equals(role(n, r))) throw new Fail(-18, "!csFldChangeOfOwnerNotAllowed", "Only the owner may do this");
                if (target == null || !n.members.containsKey(target)) throw new Fail(-97, "!csFldChangeOfOwnerNotAllowed", "The new owner must be a member");
                n.members.remove(target);
                n.members.put(n.owner, "manager");
                setOwner(n, target);
        }
        s.touch(n.guid, r.user);
        return new Binder();
    }

    Binder members(Req r) {
        Node n = needLive(r.get("item"), r, SH_R, SH_R);
        String role = role(n, r);
        Binder b = new Binder().put("dDefaultSharingRoleName", "downloader").put("areExternalUsersAllowed", "0")
                .put("dRoleName", role).put("dAllowedActions", mask(role));
        if (r.user != null) {
            Map<String, String> me = new LinkedHashMap<>();
            userFields(me, "dUser", r.user);
            b.local.putAll(me);
        }
        b.set("SharedFolderUsers", new ArrayList<>());
        Set<String> seen = new HashSet<>(Collections.singleton(n.owner));
        for (Node c = n; c != null; c = r.flag("isCurrentFolderOnly") || c.parent == null ? null : s.nodes.get(c.parent))
            for (Map.Entry<String, String> e : c.members.entrySet()) {
                if (!seen.add(e.getKey())) continue;
                Map<String, String> m = pair("dRoleName", e.getValue(), "fFolderGUID", c.guid);
                userFields(m, "dUserID", e.getKey());
                b.row("SharedFolderUsers", m);
            }
        return b;
    }

    Binder sharingOptions(Req r) {
        Node n = needLive(r.get("item"), r, SH_W, SH_W);
        if (r.p.containsKey("DisablePublicLinks")) {
            n.noPublicLinks = r.flag("DisablePublicLinks");
            if (n.noPublicLinks) s.links.values().removeIf(l -> "@everybody".equals(l.users) && s.isWithin(s.nodes.get(l.item), n));
        }
        return new Binder();
    }
}
