// Stand-in for the content server's side services the documents SDK calls: previews and
// renditions, annotations, public and member links, devices, item conversations, custom actions
// and sign-in tokens. Part of the stand-in content server in stubs/ (not the product's server).
package standin.content;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import standin.content.Binder.Fail;
import standin.content.Services.Req;
import standin.content.Services.Stream;
import standin.content.Store.Annotation;
import standin.content.Store.Device;
import standin.content.Store.Link;
import standin.content.Store.Node;
import standin.content.Store.Rev;
import standin.content.Store.User;

final class Extras {
    static final int LINES_PER_PAGE = 50;
    static final long TOKEN_SECONDS = 3600;

    private Extras() {
    }

    static Object call(Services v, Req r) throws IOException {
        Store s = v.s;
        switch (r.service) {
            case "GET_PDF_PREVIEW":
            case "GET_CLOUD_EXPORT_STATUS":
            case "GET_CLOUD_PREVIEW_CONVERSION": return previewStatus(v, r);
            case "GET_RENDITION":
            case "GET_RENDITION_STREAM": return rendition(v, r);
            case "GET_HTML5_VIEW": {
                Node n = previewed(v, r);
                if (pages(rev(v, r, n)).isEmpty()) throw new Fail(-97, "!csGeneratePreviewErrorFormatNotPreviewed", "No pages can be made of this file");
                // the viewer's address ends in "docview": the app asks for page n at the same address ending in "docp<n>.html"
                return new Binder().put("PreviewHtml5Url", "/documents/mobile/android?IdcService=GET_RENDITION&AuxRenditionType=html5&item="
                        + (n.guid.startsWith("arCaaSGUID:") ? n.guid : "fFileGUID:" + n.guid)
                        + (r.get("arCaaSVersion") != null ? "&arCaaSVersion=" + r.get("arCaaSVersion") : "")
                        + (r.get("dLinkID") != null ? "&dLinkID=" + r.get("dLinkID") : "") + "&Rendition=docview");
            }
            case "GET_ANNOTATIONS": return annotations(v, r);
            case "CREATE_ANNOTATION": {
                Node n = v.needLive(r.get("item"), r, 0, Services.D_VIEW);
                Annotation a = new Annotation();
                a.id = s.newId();
                a.item = n.guid;
                a.revision = r.get("dRevisionID") != null ? r.get("dRevisionID") : String.valueOf(n.latest().id);
                a.page = r.num("dPageNumber", 1);
                a.info = r.p.get("dAnnotationInfo");
                a.conversation = r.get("dConversationID");
                a.message = r.get("dMessageID");
                a.creator = r.user;
                a.created = s.now();
                s.annotations.put(a.id, a);
                return new Binder().put("dAnnotationID", a.id);
            }
            case "DELETE_ANNOTATIONS":
            case "RESTORE_ANNOTATIONS": {
                Node n = v.needLive(r.get("item"), r, 0, Services.D_VIEW);
                int changed = 0;
                for (Annotation a : s.annotations.values()) {
                    boolean hit = a.item.equals(n.guid) && (a.id.equals(r.get("dAnnotationID"))
                            || (r.get("dAnnotationID") == null && a.message != null && a.message.equals(r.get("dMessageID"))
                            && String.valueOf(a.conversation).equals(r.get("dConversationID"))));
                    if (!hit) continue;
                    if (!a.creator.equals(r.user) && (Services.mask(v.role(n, r)) & Services.D_EDIT) == 0)
                        throw new Fail(-18, "!csFldNoPermissionToOperation", "Only the author or an editor may do this");
                    a.flags = r.service.startsWith("DELETE") ? 1 : 0;
                    changed++;
                }
                if (changed == 0) throw new Fail(-16, "!csFldDoesNotExist," + r.get("dAnnotationID"), "No such annotation");
                return new Binder();
            }
            case "CREATE_SHARED_LINK":
            case "EDIT_SHARED_LINK": return saveLink(v, r);
            case "DELETE_SHARED_LINK":
            case "DELETE_ALL_SHARED_LINKS": {
                Link one = s.links.get(r.get("dLinkID"));
                String item = one != null ? "fItemGUID:" + one.item : r.get("item");
                Node n = v.need(item, r, Services.LN_D, Services.LN_D);
                if (one == null && r.service.equals("DELETE_SHARED_LINK")) throw new Fail(-16, "!csFldDoesNotExist," + r.get("dLinkID"), "No such link");
                s.links.values().removeIf(l -> l.item.equals(n.guid) && (one == null || l == one));
                return new Binder();
            }
            case "GET_SHARED_LINKS": {
                Node n = v.need(r.get("item"), r, Services.LN_R, Services.LN_R);
                // the role a new link starts with: no folder sets its own here, so the inherited default is the lowest role
                Binder b = new Binder().put("dMaxPublicLinkRoleName", "contributor").put("fInheritedDefaultLinkRole", "viewer");
                b.set("SharedLinks", new ArrayList<>());
                for (Link l : s.links.values())
                    if (l.item.equals(n.guid) && (r.user == null || r.user.equals(l.creator) || (Services.mask(v.role(n, r)) & Services.LN_U) != 0))
                        b.row("SharedLinks", linkRow(v, l));
                return b;
            }
            case "SYNC_REGISTER_DEVICE": {
                Device d = new Device();
                d.id = r.get("dDeviceGUID") != null ? r.get("dDeviceGUID") : s.newGuid();
                Device old = s.devices.get(d.id);
                if (old != null && !old.user.equals(r.user)) throw new Fail(-17, "!csSyncDeviceGUIDAlreadyExists", "Device id taken");
                d.name = r.get("dDeviceName") != null ? r.get("dDeviceName") : "Device " + s.newId();
                d.type = r.get("dDeviceType");
                d.user = r.user;
                d.created = s.now();
                if (old != null) d.syncPoints.addAll(old.syncPoints);
                s.devices.put(d.id, d);
                return deviceBinder(v, d, null);
            }
            case "SYNC_GET_DEVICE_INFO": return deviceBinder(v, device(s, r), null);
            case "SYNC_DELETE_DEVICE": s.devices.remove(device(s, r).id); return new Binder();
            case "SYNC_ADD_DEVICE_SYNC_POINT": {
                Device d = device(s, r);
                d.syncPoints.add(v.needLive(r.get("item"), r, Services.F_VIEW, Services.D_VIEW).guid);
                return deviceBinder(v, d, null);
            }
            case "SYNC_DELETE_DEVICE_SYNC_POINT": {
                Device d = device(s, r);
                if ("All".equals(r.get("SelectionMethod"))) d.syncPoints.clear();
                else if (!d.syncPoints.remove(v.find(r.get("item"), r).guid)) throw new Fail(-16, "!csSyncSubscriptionDoesntExist", "No such sync point");
                return new Binder();
            }
            case "SYNC_GET_DEVICE_SYNC_POINT": {
                Device d = device(s, r);
                Node n = v.find(r.get("item"), r);
                if (!d.syncPoints.contains(n.guid)) throw new Fail(-16, "!csFldDoesNotExist," + r.get("item"), "No such sync point");
                return deviceBinder(v, d, n.guid);
            }
            case "SYNC_LIST_DEVICE_SYNC_POINTS": return deviceBinder(v, device(s, r), null);
            case "CREATE_ITEM_CONVERSATION": {
                Node n = v.needLive(r.get("item"), r, Services.CV_C, Services.CV_C);
                n.conversationName = r.get("dConversationName") != null ? r.get("dConversationName") : n.name;
                n.conversationId = s.conversations.apply(n.conversationName, r.user);
                n.conversationCreator = r.user;
                n.conversationCreated = n.conversationModified = s.now();
                return conversationBinder(v, n);
            }
            case "GET_ITEM_CONVERSATIONS": return conversationBinder(v, v.needLive(r.get("item"), r, Services.CV_R, Services.CV_R));
            case "UPDATE_CONVERSATION_DATE": {
                Node n = v.needLive(r.get("item"), r, Services.CV_R, Services.CV_R);
                while (n != null && n.conversationId == 0) n = n.parent == null ? null : s.nodes.get(n.parent);
                if (n == null) throw new Fail(-16, "!csFldDoesNotExist," + r.get("item"), "The item has no conversation");
                long when = Services.parseDate(r.get("dConversationDate"));
                n.conversationModified = when > 0 ? when : s.now();
                return new Binder();
            }
            case "AF_GET_ONE_OR_MANY_JSON_APP_INFO": {
                Binder b = new Binder();
                b.set("AFApplicationsInfo", new ArrayList<>());
                for (Map.Entry<String, String[]> e : s.apps.entrySet()) {
                    if (r.get("dAppName") != null && !r.get("dAppName").equals(e.getKey())) continue;
                    if (r.get("dIsAppEnabled") != null && !r.get("dIsAppEnabled").equals(e.getValue()[0])) continue;
                    b.row("AFApplicationsInfo", Services.pair("dAppName", e.getKey(), "dIsAppEnabled", e.getValue()[0],
                            "dAppJSONPayload", e.getValue()[1], "dCreateDate", Services.date(0), "dLastModifiedDate", Services.date(0)));
                }
                return b;
            }
            case "GET_OAUTH_TOKEN": return token(s, r.user, true);
            case "GET_OAUTH_AUTHID":
            case "REGENERATE_OAUTH_AUTHID": {
                s.tokens.values().removeIf(t -> t.length > 2 && t[0].equals(r.user) && String.valueOf(r.get("dDeviceGUID")).equals(t[2]));
                String id = s.newGuid();
                s.tokens.put(id, new String[] {r.user, "authid", r.get("dDeviceGUID")});
                return new Binder().put("authID", id);
            }
            case "REVOKE_OAUTH_AUTHID":
                s.tokens.values().removeIf(t -> t.length > 2 && t[0].equals(r.user) && String.valueOf(r.get("dDeviceGUID")).equals(t[2]));
                return new Binder();
            case "REFRESH_OAUTH_TOKEN": {
                String key = r.get("refreshToken") != null ? r.get("refreshToken") : r.get("authID");
                String[] t = key == null ? null : s.tokens.get(key);
                if (t == null || !(t[1].equals("refresh") || t[1].equals("authid")))
                    return new Binder().put("tokenValue", "!csInvalidRefreshToken");
                if (t[1].equals("refresh")) s.tokens.remove(key);
                return token(s, t[0], t[1].equals("refresh"));
            }
            default:
                String more = s.more == null ? null : s.more.apply(r.user, moreParams(r));
                if (more != null) {
                    Stream st = new Stream();
                    st.type = "application/json; charset=utf-8";
                    st.data = more.getBytes(StandardCharsets.UTF_8);
                    return st;
                }
                throw new Fail(-1, "!csNoServiceDefined," + r.service, "Service " + r.service + " is not defined");
        }
    }

    private static Map<String, Object> moreParams(Req r) {
        Map<String, Object> in = new java.util.LinkedHashMap<>(r.p);
        r.files.forEach((k, u) -> in.put(k, new Object[] {u.name, u.type, u.data}));
        return in;
    }

    // ---------------------------------------------------------------- previews

    /** Page images of a revision: a picture is one page (a TIFF a page for each picture it holds), text is set in pages of 50 lines. */
    static List<BufferedImage> pages(Rev v) {
        // This stub draws pages only from pictures and plain text, so a PDF or office document
        // gives no pages and its preview, viewer and rendition calls report that no preview
        // exists, unlike the content server, which converts such documents to page images.
        List<BufferedImage> out = new ArrayList<>();
        try {
            if (v.format.equals("image/tiff")) {
                ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
                reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(v.data)));
                for (int i = 0; i < reader.getNumImages(true); i++) out.add(reader.read(i));
                return out;
            }
            if (v.format.startsWith("image/")) {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(v.data));
                if (img != null) out.add(img);
                return out;
            }
        } catch (IOException | RuntimeException e) {
            return out;
        }
        if (!v.format.startsWith("text/")) return out;
        String[] lines = new String(v.data, StandardCharsets.UTF_8).split("\r?\n", -1);
        for (int start = 0; start < lines.length; start += LINES_PER_PAGE) {
            BufferedImage img = new BufferedImage(850, 1100, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 850, 1100);
            g.setColor(Color.BLACK);
            for (int i = start; i < Math.min(lines.length, start + LINES_PER_PAGE); i++)
                Services.text(g, new Font(Font.MONOSPACED, Font.PLAIN, 14), lines[i], 40, 60 + 20 * (i - start));
            g.dispose();
            out.add(img);
        }
        return out;
    }

    /** The file a preview call names: one of the store, or an asset of the management stand-in (arCaaSGUID:) the caller may see. */
    private static Node previewed(Services v, Req r) {
        Object[] asset = String.valueOf(r.get("item")).startsWith("arCaaSGUID:") ? v.s.assets.apply(r.user, r.p) : null;
        if (asset == null) return v.needLive(r.get("item"), r, 0, Services.D_VIEW);
        Node n = new Node();
        Rev rev = new Rev();
        n.guid = r.get("item");
        n.name = rev.name = (String) asset[0];
        rev.format = (String) asset[1];
        rev.data = (byte[]) asset[2];
        n.revs.add(rev);
        return n;
    }

    private static Rev rev(Services v, Req r, Node n) {
        Rev rev = v.revision(n, r.get("dRevLabel"));
        return rev != null ? rev : n.latest();
    }

    static Binder previewStatus(Services v, Req r) {
        Node n = previewed(v, r);
        if (n.folder) throw new Fail(-97, "!csGeneratePreviewErrorFormatNotPreviewed", "Folders have no preview");
        int count = pages(rev(v, r, n)).size();
        // This stub makes the pages on each call and so always reports the export as finished
        // ("ExportInProgress" 0, no thumbnail errors), unlike the content server, which converts
        // in the background and can report a conversion still running.
        Binder b = new Binder().put("PreviewType", count > 0 ? "image" : "unknown").put("PreviewIsStored", count > 0 ? "1" : "0")
                .put("ExportInProgress", "0").put("NoCachedImages", count > 0 ? "0" : "1").put("NumberOfCurrentPages", count)
                .put("NumberOfCurrentImage", count).put("NumberOfCurrentThumbnails", count).put("NumberOfThumbnailErrors", 0)
                .put("PreviewHasError", "0").put("PreviewNotAvailable", count > 0 ? "0" : "1");
        b.set("PAGE_INFO", new ArrayList<>());
        b.set("THUMB_INFO", new ArrayList<>());
        b.set("THUMB_ERRORS", new ArrayList<>());
        for (int i = 1; i <= count; i++) {
            b.row("PAGE_INFO", Services.pair("pageId", String.valueOf(i), "renditionName", "page" + i));
            b.row("THUMB_INFO", Services.pair("pageId", String.valueOf(i), "renditionName", "thumb" + i));
        }
        return b;
    }

    static Stream rendition(Services v, Req r) {
        Node n = previewed(v, r);
        if (n.folder) throw new Fail(-16, "!csFldDoesNotExist," + r.get("item"), "Not a file", 404);
        Rev rev = rev(v, r, n);
        String name = r.get("Rendition") != null ? r.get("Rendition") : "page1";
        Stream st = new Stream();
        if (r.service.equals("GET_RENDITION_STREAM") && (rev.format.startsWith("audio/") || rev.format.startsWith("video/")
                || rev.format.startsWith("image/") && (rev.format.contains("svg") || thumbnailable(rev)))) {
            st.type = rev.format; // a picture, SVG drawing, sound or film is its own web (streaming) rendition
            st.data = rev.data;
            return st;
        }
        List<BufferedImage> pages = pages(rev);
        boolean manifest = name.equals("pvw.manifest.json"), all = manifest || name.equals("docview");
        int index = name.replaceAll("\\D", "").isEmpty() ? 1 : Integer.parseInt(name.replaceAll("\\D", ""));
        if (!all && (index < 1 || index > pages.size())) throw new Fail(-16, "!csGeneratePreviewErrorFormatNotPreviewed", "No such page", 404);
        if (all || name.endsWith(".html")) { // the viewer and the manifest hold every page, docp<n>.html page n alone
            StringBuilder sb = new StringBuilder();
            for (BufferedImage p : all ? pages : pages.subList(index - 1, index))
                sb.append(!manifest ? "<div>" + svg(p) + "</div>" : (sb.length() > 0 ? "," : "") + "{\"w\":\"" + p.getWidth()
                        + "px\",\"h\":\"" + p.getHeight() + "px\",\"dpi\":\"96\"}");
            boolean html = !manifest;
            st.type = html ? "text/html; charset=utf-8" : "application/json";
            st.data = (html ? "<!DOCTYPE html><html><body style=\"margin:0\">" + sb + "</body></html>" : "{\"pages\":[" + sb + "]}")
                    .getBytes(StandardCharsets.UTF_8);
            return st;
        }
        BufferedImage page = pages.get(index - 1);
        if (name.startsWith("thumb")) {
            Rev t = new Rev();
            t.data = Services.png(page);
            st.data = Services.thumbnail(t);
            st.type = "image/png";
        } else if ("html5".equals(r.get("AuxRenditionType")) || r.service.equals("GET_RENDITION_STREAM")) {
            st.type = "image/svg+xml";
            st.data = svg(page).getBytes(StandardCharsets.UTF_8);
        } else {
            st.type = "image/png";
            st.data = Services.png(page);
        }
        return st;
    }

    private static boolean thumbnailable(Rev rev) {
        return Services.thumbnail(rev) != null;
    }

    /** An SVG page that shows the page image. */
    static String svg(BufferedImage page) {
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"" + page.getWidth()
                + "\" height=\"" + page.getHeight() + "\"><image width=\"" + page.getWidth() + "\" height=\"" + page.getHeight()
                + "\" xlink:href=\"data:image/png;base64," + Base64.getEncoder().encodeToString(Services.png(page)) + "\"/></svg>";
    }

    static Binder annotations(Services v, Req r) {
        Node n = v.need(r.get("item"), r, 0, Services.D_VIEW);
        Binder b = new Binder();
        b.set("Annotations", new ArrayList<>());
        for (Annotation a : v.s.annotations.values()) {
            if (!a.item.equals(n.guid) || (r.get("dRevisionID") != null && !r.get("dRevisionID").equals(a.revision))) continue;
            User u = v.s.users.get(a.creator);
            b.row("Annotations", Services.pair("dAnnotationID", a.id, "fFileGUID", n.guid, "dObjectID", n.guid, "dRevisionID", a.revision,
                    "dPageNumber", String.valueOf(a.page), "dAnnotationInfo", a.info, "dAnnotationFlags", String.valueOf(a.flags),
                    "dAnnotationCreator", a.creator, "dAnnotationCreatorFullName", u != null ? u.fullName : a.creator,
                    "dAnnotationCreatorLoginName", a.creator, "dAnnotationCreateDate", Services.date(a.created),
                    "dConversationID", a.conversation, "dMessageID", a.message, "dRenditionName", "page" + a.page));
        }
        return b;
    }

    // ---------------------------------------------------------------- links

    static Link newLink(Store s, Node n, String user) {
        Link l = new Link();
        l.id = s.newGuid().substring(0, 16);
        l.item = n.guid;
        l.creator = user;
        l.created = l.modified = s.now();
        s.links.put(l.id, l);
        return l;
    }

    static Map<String, String> linkRow(Services v, Link l) {
        Node n = v.s.nodes.get(l.item);
        Map<String, String> m = Services.pair("dLinkID", l.id, "dLinkName", l.name, "dRoleName", l.role, "dAssignedUsers", l.users,
                "fItemGUID", l.item, "fItemName", n.name, "fItemType", n.folder ? "Folder" : "File",
                "dCreatedDate", Services.date(l.created), "dLastModifiedDate", Services.date(l.modified),
                "dExpirationDate", l.expires > 0 ? Services.date(l.expires) : null, "dLinkUrl", "/documents/link/" + l.id,
                "dPassword", l.code, "dAccessCode", l.code, "linkAccessCode", l.code != null ? "1" : "0");
        m.put("dLinkCreator", l.creator);
        return m;
    }

    static Binder saveLink(Services v, Req r) {
        Store s = v.s;
        boolean create = r.service.equals("CREATE_SHARED_LINK");
        Link l = create ? null : s.links.get(r.get("dLinkID"));
        if (!create && l == null) throw new Fail(-16, "!csFldDoesNotExist," + r.get("dLinkID"), "No such link");
        Node n = create ? v.needLive(r.get("item"), r, Services.LN_W, Services.LN_W) : v.need("fItemGUID:" + l.item, r, Services.LN_U, Services.LN_U);
        String users = r.get("dAssignedUsers") != null ? r.get("dAssignedUsers") : (l != null ? l.users : "@everybody");
        if ("@everybody".equals(users) && (v.flags(n, r) & 256) != 0) throw new Fail(-97, "!csLinkScopeNotAllowed", "Public links are disabled here");
        String role = r.get("dRoleName") != null ? r.get("dRoleName") : (l != null ? l.role : "viewer");
        if (Services.mask(role) == 0 || role.equals("manager") || role.equals("owner")) throw new Fail(-97, "!csRoleIsTooHigh", "Role not allowed for links");
        long expires = r.p.containsKey("dExpirationDate") ? Math.max(0, Services.parseDate(r.get("dExpirationDate"))) : (l != null ? l.expires : 0);
        if (expires > 0 && expires < System.currentTimeMillis())
            throw new Fail(-97, "!csSharedLinkExpirationDateIsInThePast", "The expiry date is in the past");
        String code = r.p.containsKey("dPassword") ? r.p.get("dPassword") : r.p.containsKey("dAccessCode") ? r.p.get("dAccessCode") : l != null ? l.code : null;
        if (code != null && !code.isEmpty() && code.length() < 8) throw new Fail(-97, "!csPasswordTooShort", "The access code is too short");
        if (code != null && code.length() > 128) throw new Fail(-97, "!csPasswordTooLong", "The access code is too long");
        if (l == null) l = newLink(s, n, r.user);
        l.name = r.get("dLinkName") != null ? r.get("dLinkName") : (l.name != null ? l.name : n.name);
        l.users = users;
        l.role = role;
        l.expires = expires;
        l.code = code == null || code.isEmpty() ? null : code;
        l.modified = s.now();
        Binder b = new Binder().row("SharedLinks", linkRow(v, l));
        b.local.putAll(linkRow(v, l));
        return b;
    }

    // ---------------------------------------------------------------- devices, conversations, tokens

    static Device device(Store s, Req r) {
        Device d = s.devices.get(r.get("dDeviceGUID"));
        if (d == null || !d.user.equals(r.user)) throw new Fail(-16, "!csSyncDeviceDoesNotExist," + r.get("dDeviceGUID"), "Device not found");
        return d;
    }

    static Binder deviceBinder(Services v, Device d, String onlyItem) {
        Binder b = new Binder().put("dDeviceGUID", d.id).put("dDeviceName", d.name).put("dDeviceType", d.type)
                .put("dUser", d.user).put("dCreateDate", Services.date(d.created));
        b.set("DeviceSyncPoints", new ArrayList<>());
        for (String g : d.syncPoints) {
            Node n = v.s.nodes.get(g);
            if (n != null && (onlyItem == null || onlyItem.equals(g)))
                b.row("DeviceSyncPoints", Services.pair("item", (n.folder ? "fFolderGUID:" : "fFileGUID:") + g,
                        "dChangeLogSequence", String.valueOf(n.modified)));
        }
        return b;
    }

    static Binder conversationBinder(Services v, Node n) {
        Binder b = new Binder();
        b.set("Conversations", new ArrayList<>());
        Node pinned = n;
        while (pinned != null && pinned.conversationId == 0) pinned = pinned.parent == null ? null : v.s.nodes.get(pinned.parent);
        if (pinned != null) {
            b.put("pinnedConversationID", pinned.conversationId).put("pinnedConversationIsInherited", pinned == n ? "0" : "1");
            Map<String, String> m = Services.pair("dConversationID", String.valueOf(pinned.conversationId), "dConversationName",
                    pinned.conversationName, "dConversationCreateDate", Services.date(pinned.conversationCreated),
                    "dConversationLastModifiedDate", Services.date(pinned.conversationModified), "fItemGUID", pinned.guid);
            v.userFields(m, "dConversationCreator", pinned.conversationCreator);
            v.userFields(m, "dConversationLastModifier", pinned.conversationCreator);
            b.row("Conversations", m);
            b.local.putAll(m);
        }
        return b;
    }

    static Binder token(Store s, String user, boolean withRefresh) {
        User u = s.users.get(user);
        String access = s.newGuid();
        s.tokens.put(access, new String[] {user, "access", String.valueOf(System.currentTimeMillis() + TOKEN_SECONDS * 1000)});
        Binder b = new Binder().put("dUser", user).put("dUserFullName", u.fullName).put("tokenValue", access).put("expiration", TOKEN_SECONDS);
        if (withRefresh) {
            String refresh = s.newGuid();
            s.tokens.put(refresh, new String[] {user, "refresh"});
            b.put("refreshTokenValue", refresh);
        }
        return b;
    }
}
