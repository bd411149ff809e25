// Stand-in social (conversations) server: stands in for the social server the conversations SDK
// (welvatec.*) talks to. Serves, under /osn on the stand-ins' HTTP server, the JSON remote calls
// (single and batched), token and password sign-in, the long-poll back channel /osn/bc, picture
// uploads and the two membership REST calls, in the wire format of stubs/README.md. Accounts are
// those of the content stand-in's users file. Not the product's server: an in-memory replacement.
package standin.social;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.*;
import com.oracle.ccs.mobile.util.GsonUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.content.ContentServer;
import standin.social.Modules.Call;
import standin.social.SocialStore.*;

import welvatec.common.modules.chat.infos.XChatCreateInfo;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationCreateInfo;
import welvatec.common.modules.conversation.infos.XConversationMemberChangeInfo;
import welvatec.common.modules.followup.infos.XFollowupOpenInfo;
import welvatec.common.modules.group.infos.XGroupCreateInfo;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

public final class SocialServer {
    private static final Logger s_logger = Logger.getLogger(SocialServer.class.getName());
    /** The context path of the social server; the content stand-in reports it as the OSN client URLs. */
    public static final String CONTEXT = "/osn";
    static final String COOKIE = "OSNSESSIONID";
    private static final long HOLD_MS = 20000;
    private static final Map<HttpServer, SocialServer> s_servers = new ConcurrentHashMap<>();

    private final SocialStore m_store = new SocialStore();
    private final Modules m_modules = new Modules(m_store);
    /** Authorization header value to the session it opened. */
    private final Map<String, String> m_credentials = new ConcurrentHashMap<>();
    private int m_port;

    /** Users come from the given file, else stubs/standin/users.properties, else the class path. */
    public SocialServer(Path usersFile) throws IOException {
        Path file = usersFile != null ? usersFile : Paths.get("stubs/standin/users.properties");
        try (InputStream in = Files.exists(file) ? Files.newInputStream(file) : SocialServer.class.getResourceAsStream("/standin/users.properties")) {
            if (in == null) throw new IOException("No users file: " + file.toAbsolutePath());
            Properties p = new Properties();
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String id : new TreeSet<>(p.stringPropertyNames())) {
                String[] v = p.getProperty(id).split(",", 3);
                m_store.addUser(id, v[0].trim(), v.length > 1 ? v[1].trim() : id, v.length > 2 ? v[2].trim() : id + "@localhost");
            }
        }
    }

    /**
     * Adds the social server's paths to a running HTTP server; with the content stand-in given, its
     * GET_SERVER_INFO names this server and its item conversations are made here.
     */
    public void register(HttpServer server, ContentServer content) {
        m_port = server.getAddress().getPort();
        server.createContext(CONTEXT, this::handle);
        s_servers.put(server, this);
        if (content != null) {
            for (String key : new String[] {"OSNClientURL", "OSNOAuthClientURL", "OSNCListURL", "OSNOAuthCListURL"})
                content.putClientUrl(key, CONTEXT);
            content.setConversationFactory((name, login) -> as(login, () -> conversations().createConversation(null, name).ID.toLong()));
        }
    }

    /** The social stand-in registered on a server (for tests: {@code SocialServer.of(s.server())}). */
    public static SocialServer of(HttpServer server) { return s_servers.get(server); }

    // ------------------------------------------------------------------ test API

    public long userId(String login) {
        synchronized (m_store) {
            User u = m_store.userByName(login);
            if (u == null) throw new IllegalArgumentException("Unknown user " + login);
            return u.id;
        }
    }

    /** Creates a conversation as a user, with other users as contributors; returns its id. */
    public long createConversation(String login, String name, String... members) {
        return as(login, () -> {
            Modules.Conversations c = conversations();
            XConversationCreateInfo info = new XConversationCreateInfo();
            info.Name = name;
            long id = c.createConversationFromInfo(info).ID.toLong();
            List<XConversationMemberChangeInfo> changes = new ArrayList<>();
            for (String m : members) {
                XConversationMemberChangeInfo ch = new XConversationMemberChangeInfo();
                ch.MemberID = XObjectID.valueOf(userId(m)); ch.MemberRole = XConversationRole.CONTRIBUTOR;
                changes.add(ch);
            }
            if (!changes.isEmpty()) c.changeConversationMembers(XObjectID.valueOf(id), changes, true);
            return id;
        });
    }

    /** Creates a public (discoverable) conversation as a user, its one member; returns its id. */
    public long createPublicConversation(String login, String name) {
        return as(login, () -> {
            XConversationCreateInfo info = new XConversationCreateInfo();
            info.Name = name; info.Discoverable = true;
            return conversations().createConversationFromInfo(info).ID.toLong();
        });
    }

    /** Creates a group as a user, who manages it, with a description; returns its id. */
    public long createGroup(String login, String name, String description) {
        return as(login, () -> {
            XGroupCreateInfo info = new XGroupCreateInfo();
            info.Name = name;
            long id = ((Modules.Groups) m_modules.byName.get("XGroupModule")).createGroup(info).ID.toLong();
            m_store.groups.get(id).description = description;
            return id;
        });
    }

    /** Posts a text as a user; returns the post's id. */
    public long post(String login, long conversationId, String text) {
        return as(login, () -> {
            XChatCreateInfo info = new XChatCreateInfo();
            info.ConversationID = XObjectID.valueOf(conversationId); info.ChatText = text;
            return ((Modules.Chats) m_modules.byName.get("XChatModule")).createChatFromInfo(info).toLong();
        });
    }

    /** Flags a post as a user for other users, for their information. */
    public void flag(String login, long chatId, String... assignees) {
        as(login, () -> {
            List<XFollowupOpenInfo> opens = new ArrayList<>();
            for (String a : assignees) {
                XFollowupOpenInfo o = new XFollowupOpenInfo();
                o.AssigneeID = XObjectID.valueOf(userId(a));
                opens.add(o);
            }
            ((Modules.Flags) m_modules.byName.get("XFollowupModule")).openFollowups(XObjectID.valueOf(chatId), opens);
            return null;
        });
    }

    /** Deletes a post as a user. */
    public void remove(String login, long chatId) {
        as(login, () -> {
            ((Modules.Chats) m_modules.byName.get("XChatModule")).removeChat(XObjectID.valueOf(chatId));
            return null;
        });
    }

    /** The plain texts of a conversation's posts (not replies, not removed), oldest first. */
    public List<String> posts(long conversationId) {
        synchronized (m_store) {
            List<String> out = new ArrayList<>();
            for (Chat ch : m_store.topChats(m_store.conv(XObjectID.valueOf(conversationId)))) out.add(SocialStore.plain(ch.text));
            return out;
        }
    }

    /** The plain texts of a conversation's replies (not removed), oldest first. */
    public List<String> replies(long conversationId) {
        synchronized (m_store) {
            List<String> out = new ArrayList<>();
            for (Chat ch : m_store.conv(XObjectID.valueOf(conversationId)).chats)
                if (ch.commentOn != null && !ch.removed) out.add(SocialStore.plain(ch.text));
            return out;
        }
    }

    /** The plain texts of the posts with a mention of a user or a flag for the user that the user has not read. */
    public List<String> unreadFlags(String login) {
        synchronized (m_store) {
            User u = m_store.users.get(userId(login));
            Set<Long> ids = new LinkedHashSet<>(u.unreadMentions);
            for (Flag f : m_store.flags.values()) if (f.assignee == u.id && !f.read) ids.add(f.chatId);
            List<String> out = new ArrayList<>();
            for (Long id : ids) out.add(SocialStore.plain(m_store.chats.get(id).text));
            return out;
        }
    }

    /** Names of the conversations (not walls) a user can read. */
    public List<String> conversations(String login) {
        synchronized (m_store) {
            long uid = userId(login);
            List<String> out = new ArrayList<>();
            for (Conv c : m_store.convs.values())
                if (c.kind == SocialStore.CONV && m_store.canRead(c, uid)) out.add(c.name);
            return out;
        }
    }

    private Modules.Conversations conversations() { return (Modules.Conversations) m_modules.byName.get("XConversationModule"); }

    private <T> T as(String login, Supplier<T> work) {
        synchronized (m_store) {
            Call call = Modules.CALL.get();
            Session before = call.session;
            call.session = new Session("as-" + login, userId(login));
            try {
                return work.get();
            } finally { call.session = before; }
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        Call call = Modules.CALL.get();
        try {
            String rel = ex.getRequestURI().getPath().substring(CONTEXT.length()).replaceAll("^/+", "/").replaceAll("/+$", "");
            boolean login = rel.isEmpty() || rel.equals("/login");
            call.session = session(ex, login);
            if (login) {
                if (call.session == null) unauthorized(ex, "Bearer");
                else send(ex, 200, "application/json; charset=utf-8", "{}", call);
            } else if (rel.equals("/fc") || rel.equals("/fc/OssoLogout")) {
                send(ex, 200, "application/json; charset=utf-8", "", call);
            } else if (rel.equals("/fc/RemoteJSON") || rel.equals("/fc/RemoteJSONBatch")) {
                rpc(ex, call, rel.endsWith("Batch"));
            } else if (rel.equals("/bc")) {
                backChannel(ex, call);
            } else if (rel.equals("/UserPictureUploadApi") || rel.equals("/GroupPictureUploadApi")) {
                upload(ex, call, rel.startsWith("/Group"));
            } else if (rel.startsWith("/social/api/v1")) {
                if (call.session == null) unauthorized(ex, "Basic");
                else rest(ex, call, rel.substring("/social/api/v1".length()));
            } else { send(ex, 404, "text/plain; charset=utf-8", "Not found: " + ex.getRequestURI().getPath(), call); }
        } catch (RuntimeException | IOException e) {
            s_logger.log(Level.WARNING, "Stand-in social server failed on " + ex.getRequestURI(), e);
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e), call);
        } finally {
            Modules.CALL.remove();
            ex.close();
        }
    }

    /**
     * The session of a request: the session cookie, the X-Welvatec-RandomID header, or else the
     * Authorization header (Basic with a users-file account, or a Bearer token of the content
     * stand-in), which opens a session. On sign-in requests the Authorization header comes first.
     */
    private Session session(HttpExchange ex, boolean authFirst) {
        Session s = null;
        if (!authFirst) {
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies != null)
                for (String c : cookies.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE) && m_store.sessions.containsKey(kv[1])) s = m_store.sessions.get(kv[1]);
                }
            String random = ex.getRequestHeaders().getFirst("X-Welvatec-RandomID");
            if (s == null && random != null) s = m_store.sessions.get(random);
            if (s != null) return s;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) return null;
        String open = m_credentials.get(auth);
        if (open != null && m_store.sessions.containsKey(open)) return m_store.sessions.get(open);
        String login = null;
        if (auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            synchronized (m_store) {
                User u = m_store.userByName(up[0]);
                if (u != null && up.length == 2 && u.password.equals(up[1])) login = u.login;
            }
        } else if (auth.regionMatches(true, 0, "Bearer ", 0, 7)) { login = tokenUser(auth); }
        if (login == null) return null;
        synchronized (m_store) { s = m_modules.open(m_store.userByName(login)); }
        m_credentials.put(auth, s.id);
        Modules.CALL.get().opened = s;
        return s;
    }

    /** Asks the content stand-in whose token this is (its tokens are the accounts' sign-in). */
    private String tokenUser(String auth) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + m_port
                    + "/documents/mobile/android?IdcService=GET_SERVER_INFO&IsJson=1").openConnection();
            c.setRequestProperty("Authorization", auth);
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = c.getInputStream()) {
                JsonObject local = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .getAsJsonObject("LocalData");
                JsonElement user = local == null ? null : local.get("dUser");
                return user == null || user.isJsonNull() ? null : user.getAsString();
            }
        } catch (IOException | RuntimeException e) {
            s_logger.log(Level.FINE, "Token check failed", e);
            return null;
        }
    }

    private void rpc(HttpExchange ex, Call call, boolean batch) throws IOException {
        JsonElement req = JsonParser.parseString(new String(read(ex), StandardCharsets.UTF_8));
        JsonElement reply;
        if (batch) {
            JsonArray results = new JsonArray();
            for (JsonElement e : req.getAsJsonArray()) results.add(invoke(e.getAsJsonObject()));
            reply = results;
        } else { reply = invoke(req.getAsJsonObject()); }
        send(ex, 200, "application/json; charset=utf-8", reply.toString(), call);
    }

    /** Runs one call {"module","method","args"} and gives its result object. */
    private JsonObject invoke(JsonObject call) {
        Gson gson = GsonUtil.getGson();
        JsonObject out = new JsonObject();
        try {
            String module = call.get("module").getAsString(), name = call.get("method").getAsString();
            JsonArray args = call.has("args") && call.get("args").isJsonArray() ? call.getAsJsonArray("args") : new JsonArray();
            Object impl = m_modules.byName.get(module);
            Method method = null;
            if (impl != null)
                for (Class<?> i : impl.getClass().getInterfaces())
                    for (Method m : i.getMethods()) if (m.getName().equals(name) && m.getParameterCount() == args.size()) method = m;
            if (method == null)
                throw new Fault("welvatec.modules.api.XNoSuchMethodException", "welvatec.modules.api.NoSuchMethod", "No method " + module + "." + name);
            Type[] types = method.getGenericParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                JsonElement a = args.get(i);
                Class<?> raw = method.getParameterTypes()[i];
                values[i] = a == null || a.isJsonNull() ? (raw == boolean.class ? Boolean.FALSE : raw == int.class ? Integer.valueOf(0) : null)
                        : gson.fromJson(a, types[i]);
            }
            Object result;
            synchronized (m_store) { result = method.invoke(impl, values); }
            out.addProperty("returnStatus", "OK");
            out.add("returnValue", result == null ? JsonNull.INSTANCE : gson.toJsonTree(result, method.getGenericReturnType()));
        } catch (InvocationTargetException e) {
            return exception(e.getCause());
        } catch (Exception e) { return exception(e); }
        return out;
    }

    private static JsonObject exception(Throwable t) {
        XExceptionInfo info = new XExceptionInfo();
        info.Date = new Date(); info.Message = t.getMessage();
        if (t instanceof Fault) {
            info.ExceptionClass = ((Fault) t).exceptionClass; info.ResourceID = ((Fault) t).resourceId;
        } else {
            s_logger.log(Level.WARNING, "Stand-in social call failed", t);
            info.ExceptionClass = t.getClass().getName(); info.ResourceID = "welvatec.modules.api.InternalError";
            info.StackTrace = String.valueOf(t);
        }
        JsonObject e = GsonUtil.getGson().toJsonTree(info, XExceptionInfo.class).getAsJsonObject();
        e.addProperty("_class", "XExceptionInfo");
        JsonObject out = new JsonObject();
        out.addProperty("returnStatus", "EXCEPTION");
        out.add("exception", e);
        return out;
    }

    /**
     * Long poll: holds the request until events for the session arrive (200 with a JSON array) or
     * the hold time passes (200, empty). 403 without a session; 409 while the hive is not entered.
     */
    private void backChannel(HttpExchange ex, Call call) throws IOException {
        read(ex);
        Session s = call.session;
        if (s == null) {
            send(ex, 403, "text/plain; charset=utf-8", "No session", call);
            return;
        }
        long deadline = System.currentTimeMillis() + HOLD_MS;
        try {
            while (!s.hive && System.currentTimeMillis() < deadline) Thread.sleep(100);
            if (!s.hive) {
                send(ex, 409, "text/plain; charset=utf-8", "Hive not entered", call);
                return;
            }
            JsonArray events = new JsonArray();
            while (events.size() == 0 && m_store.sessions.containsKey(s.id)) {
                long left = deadline - System.currentTimeMillis();
                JsonObject e = left <= 0 ? null : s.events.poll(left, TimeUnit.MILLISECONDS);
                if (e == null) break;
                Thread.sleep(20);
                for (; e != null; e = s.events.poll()) if (SocialStore.allowed(s, e)) events.add(e);
            }
            send(ex, 200, "application/json; charset=utf-8", events.size() == 0 ? "" : events.toString(), call);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            send(ex, 200, "application/json; charset=utf-8", "", call);
        }
    }

    /** Picture uploads: a multipart form whose part "file" is the picture. */
    private void upload(HttpExchange ex, Call call, boolean group) throws IOException {
        byte[] body = read(ex);
        if (call.session == null) {
            unauthorized(ex, "Basic");
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        Picture p = null;
        if (b.find()) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0 || !part.substring(0, h).contains("name=\"file\"")) continue;
                Matcher m = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(part.substring(0, h));
                String data = part.substring(h + 4);
                p = new Picture();
                p.data = (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(StandardCharsets.ISO_8859_1);
                p.mime = m.find() ? m.group(1).trim() : "image/jpeg";
            }
        }
        if (p == null || p.data.length == 0) {
            send(ex, 400, "application/json; charset=utf-8", exception(SocialStore.invalid("No file part")).toString(), call);
            return;
        }
        synchronized (m_store) {
            p.id = m_store.newId();
            User me = m_store.users.get(call.session.user);
            if (group) {
                Map<String, String> q = query(ex);
                Group g = q.get("id") == null ? null : m_store.groups.get(Long.parseLong(q.get("id")));
                if (g == null || g.members.get(me.id) != XConversationRole.HOST) {
                    send(ex, 403, "application/json; charset=utf-8", exception(SocialStore.denied("group picture")).toString(), call);
                    return;
                }
                g.picture = p;
                m_store.emit(m_store.users.keySet(), "XGroupModule$Client", "groupUpdated", m_store.groupInfo(g));
            } else {
                me.picture = p;
                m_store.emit(m_store.users.keySet(), "XUserModule$Client", "userUpdated", m_store.userInfo(me.id));
            }
        }
        send(ex, 200, "application/json; charset=utf-8", "{\"returnStatus\":\"OK\",\"returnValue\":\"" + p.id + "\"}", call);
    }

    /** GET /social/api/v1 (sign-in probe) and the conversation membership lists. */
    private void rest(HttpExchange ex, Call call, String path) throws IOException {
        String[] parts = path.replaceAll("^/", "").split("/");
        if (path.isEmpty()) {
            send(ex, 200, "application/json; charset=utf-8", "{}", call);
            return;
        }
        if (parts.length != 3 || !parts[2].equals("memberships") || !parts[0].matches("conversations|conversationartifacts")) {
            send(ex, 404, "application/json; charset=utf-8", "{}", call);
            return;
        }
        Map<String, String> q = query(ex);
        JsonObject out = new JsonObject();
        synchronized (m_store) {
            long uid = call.session.user;
            Conv c = null;
            if (parts[0].equals("conversations")) c = parts[1].matches("\\d+") ? m_store.convs.get(Long.parseLong(parts[1])) : null;
            else for (Conv x : m_store.convs.values()) if (parts[1].equals(x.externalId)) c = x;
            if (c == null || !m_store.canOpen(c, uid)) {
                send(ex, c == null ? 404 : 403, "application/json; charset=utf-8", "{}", call);
                return;
            }
            List<Long> members = new ArrayList<>(m_store.audience(c));
            members.sort((a, b) -> m_store.users.get(a).fullName.compareToIgnoreCase(m_store.users.get(b).fullName));
            JsonArray items = new JsonArray();
            int offset = q.get("offset") == null ? 0 : Integer.parseInt(q.get("offset"));
            int count = q.get("count") == null ? 0 : Integer.parseInt(q.get("count"));
            for (Long id : SocialStore.page(members, offset, count)) {
                User u = m_store.users.get(id);
                JsonObject m = new JsonObject();
                m.addProperty("id", String.valueOf(u.id));
                m.addProperty("displayName", u.fullName);
                m.addProperty("isExternalUser", false);
                m.addProperty("isVerified", true);
                if (u.picture != null) {
                    m.addProperty("scaledPictureID", u.picture.id);
                    m.addProperty("profilePictureID", u.picture.id);
                }
                items.add(m);
            }
            out.add("items", items);
            out.addProperty("total", members.size());
        }
        send(ex, 200, "application/json; charset=utf-8", out.toString(), call);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        return q;
    }

    private void unauthorized(HttpExchange ex, String scheme) throws IOException {
        ex.getResponseHeaders().set("WWW-Authenticate", scheme + " realm=\"Stand-in social server\"");
        send(ex, 401, "text/plain; charset=utf-8", "Sign-in required", null);
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body, Call call) throws IOException {
        if (call != null && call.opened != null && call.session == call.opened)
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + call.opened.id + "; Path=" + CONTEXT + "; HttpOnly");
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0)
            try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }
}
