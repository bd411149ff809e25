// Stand-in content server (documents): answers the IdcService requests of the documents SDK under
// /documents/mobile/android and /documents/mobile/web in the wire format of stubs/README.md,
// signs users in with HTTP Basic or stand-in OAuth tokens, and serves the OAuth sign-in page.
// Not the product's server: a small in-memory replacement for tests and local runs.
package standin.content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.content.Binder.Fail;
import standin.content.Services.Req;
import standin.content.Services.Stream;
import standin.content.Services.Upload;
import standin.content.Store.Node;
import standin.content.Store.User;

public final class ContentServer {
    private static final Logger s_logger = Logger.getLogger(ContentServer.class.getName());
    static final java.util.Set<String> STREAMS = new java.util.HashSet<>(java.util.Arrays.asList("GET_FILE", "GET_THUMBNAIL",
            "GET_RENDITION", "GET_RENDITION_STREAM", "GET_USER_AVATAR"));
    static final String REALM = "Basic realm=\"Stand-in content server\"";

    private final Store m_store = new Store();
    private final Services m_services = new Services(m_store);
    /** Whether a request without sign-in is told to sign in with OAuth (Bearer) rather than Basic. */
    private volatile boolean m_oauth;

    /** Users come from the given file, else stubs/standin/users.properties, else the class path. */
    public ContentServer(Path usersFile) throws IOException {
        Path file = usersFile != null ? usersFile : Paths.get("stubs/standin/users.properties");
        try (InputStream in = Files.exists(file) ? Files.newInputStream(file) : ContentServer.class.getResourceAsStream("/standin/users.properties")) {
            if (in == null) throw new IOException("No users file: " + file.toAbsolutePath());
            m_store.loadUsers(in);
        }
    }

    /** Registers the content server's paths on a running HTTP server. */
    public void register(HttpServer server) {
        server.createContext("/documents/mobile/android", this::handle);
        server.createContext("/documents/mobile/web", this::handle);
        server.createContext("/documents/web", this::handle);
    }

    // ------------------------------------------------------------ test API

    /** The licence type GET_SERVER_INFO reports; none (null) unless a test sets one. */
    public synchronized void setLicenseType(String licenseType) {
        m_store.licenseType = licenseType;
    }

    /** Makes the server ask for OAuth: a request without sign-in gets 401 with {@code WWW-Authenticate: Bearer}. */
    public void setOAuth(boolean oauth) {
        m_oauth = oauth;
    }

    /** Adds a ClientURLs entry to GET_SERVER_INFO (for example the social server's end point). */
    public synchronized void putClientUrl(String name, String value) {
        m_store.clientUrls.put(name, value);
    }

    /** Registers a custom-action application as AF_GET_ONE_OR_MANY_JSON_APP_INFO reports it. */
    public synchronized void putApplication(String name, boolean enabled, String jsonPayload) {
        m_store.apps.put(name, new String[] {enabled ? "1" : "0", jsonPayload});
    }

    /** Lets another stand-in make the conversations of items: (item name, user) to conversation id. */
    public synchronized void setConversationFactory(java.util.function.BiFunction<String, String, Long> factory) {
        m_store.conversations = factory;
    }

    /** Lets another stand-in serve further IdcServices: (user, parameters, files as {name, type, bytes}) to a JSON binder, or null. */
    public synchronized void setMoreServices(java.util.function.BiFunction<String, Map<String, Object>, String> more) {
        m_store.more = more;
    }

    /** Lets another stand-in tell of people invited by e-mail: e-mail to full name, or null; one shared with is added as a user. */
    public synchronized void setInvitations(java.util.function.Function<String, String> invitations) {
        m_store.invitations = invitations;
    }

    /** Lets another stand-in hand over the assets that previews and thumbnails name: (user, parameters) to {name, type, bytes}, or null. */
    public synchronized void setAssets(java.util.function.BiFunction<String, Map<String, String>, Object[]> assets) {
        m_store.assets = assets;
    }

    public synchronized void setQuota(long bytes) {
        m_store.quota = bytes;
    }

    /** Creates a folder for a user; a null parent is the user's home folder. Returns its GUID. */
    public synchronized String addFolder(String user, String parentGuid, String name) {
        return m_store.newFolder(parent(user, parentGuid), name, user).guid;
    }

    /** Creates a file with the given content for a user; a null parent is the home folder. Returns its GUID. */
    public synchronized String addFile(String user, String parentGuid, String name, byte[] content) {
        Node n = m_store.newFile(parent(user, parentGuid), name, user);
        m_store.addRevision(n, content, name, null, user);
        return n.guid;
    }

    /** Checks in a new version of a file as the given user. */
    public synchronized void addVersion(String user, String fileGuid, byte[] content) {
        Node n = m_store.nodes.get(fileGuid);
        m_store.addRevision(n, content, n.name, null, user);
    }

    /** Shares a folder with a user in a role (viewer, downloader, contributor, manager). */
    public synchronized void share(String folderGuid, String user, String role) {
        m_store.nodes.get(folderGuid).members.put(user, role);
    }

    /** Names of the items in a folder (a null folder is the user's home), trashed ones left out. */
    public synchronized List<String> list(String user, String folderGuid) {
        List<String> names = new ArrayList<>();
        for (Node n : m_store.children(m_store.nodes.get(parent(user, folderGuid)), false)) names.add(n.name);
        return names;
    }

    /** The PreferredClientVersion the server reports, "199.0" unless set; below "128.0" it offers the legacy digital assets. */
    public synchronized void setServerVersion(String version) {
        m_store.serverVersion = version;
    }

    /** Adds a digital asset collection of a user, whose files need approval or not; returns its GUID. */
    public synchronized String addCollection(String user, String name, boolean approval) {
        parent(user, null);
        return m_store.dam.addCollection(m_store, user, name, approval);
    }

    /** Puts a file into a digital asset collection. */
    public synchronized void addToCollection(String collectionGuid, String fileGuid) {
        m_store.dam.addToCollection(collectionGuid, fileGuid);
    }

    /** GUIDs of the files of a digital asset collection. */
    public synchronized List<String> collectionFiles(String collectionGuid) {
        return m_store.dam.members(collectionGuid);
    }

    /** Approval state of a file of the digital assets: draft, pending, approved, rejected; null when in no collection. */
    public synchronized String approvalState(String fileGuid) {
        return m_store.dam.state(fileGuid);
    }

    private String parent(String user, String parentGuid) {
        if (!m_store.users.containsKey(user)) throw new IllegalArgumentException("Unknown user " + user);
        return parentGuid != null ? parentGuid : Store.rootGuid(user);
    }

    // ------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            boolean web = !ex.getRequestURI().getPath().startsWith("/documents/mobile/android");
            if (web && "GET_OAUTH_TOKEN".equals(r.service) && !"1".equals(r.p.get("isJava"))) {
                signInPage(ex, r);
                return;
            }
            Object result;
            synchronized (this) {
                if (!authenticate(ex, r)) return;
                try {
                    result = r.service == null ? fail(null, new Fail(-1, "!csNoServiceDefined", "No IdcService given")) : m_services.call(r);
                } catch (Fail f) {
                    result = fail(r.service, f);
                    // a stream service's error must not pass for content, so it goes out with an error status
                    if (f.http == 200 && STREAMS.contains(r.service))
                        ((Binder) result).status = f.code == -16 ? 404 : f.code == -18 ? 403 : 400;
                }
            }
            if (result instanceof Stream) {
                Stream st = (Stream) result;
                st.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
                send(ex, st.status, st.type, st.data);
            } else {
                Binder b = (Binder) result;
                Map<String, String> local = new LinkedHashMap<>();
                local.put("IdcService", r.service);
                local.put("StatusCode", "0");
                local.putAll(b.local);
                b.local.clear();
                b.local.putAll(local);
                b.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
                send(ex, b.status, "application/json; charset=utf-8", b.toJson().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            s_logger.log(Level.WARNING, "Stand-in content server failed on " + ex.getRequestURI(), e);
            Binder b = fail(null, new Fail(-1, "!csUnprivilegedSystemError", String.valueOf(e)));
            send(ex, 500, "application/json; charset=utf-8", b.toJson().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Binder fail(String service, Fail f) {
        Binder b = new Binder().put("IdcService", service).put("StatusCode", f.code).put("StatusMessage", f.getMessage())
                .put("StatusMessageKey", f.key);
        b.status = f.http;
        return b;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sets the caller on the request; answers 401 itself and returns false when sign-in fails. */
    private boolean authenticate(HttpExchange ex, Req r) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            User u = m_store.users.get(up[0]);
            if (u != null && up.length == 2 && u.password.equals(up[1])) r.user = u.id;
        } else if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            String[] t = m_store.tokens.get(auth.substring(7).trim());
            if (t != null && t[1].equals("access") && Long.parseLong(t[2]) > System.currentTimeMillis()) r.user = t[0];
        }
        boolean anonymousOk = "REFRESH_OAUTH_TOKEN".equals(r.service) || (auth == null && r.p.get("dLinkID") != null);
        if (r.user != null || anonymousOk) return true;
        ex.getResponseHeaders().set("WWW-Authenticate", m_oauth ? REALM.replace("Basic", "Bearer") : REALM);
        send(ex, 401, "text/plain", "Sign-in required".getBytes(StandardCharsets.UTF_8));
        return false;
    }

    /** Stand-in OAuth sign-in page: sends to a user/password form; once signed in, the page hands the tokens to its caller. */
    private void signInPage(HttpExchange ex, Req r) throws IOException {
        String user = r.p.get("username"), password = r.p.get("password");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (user == null && auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            user = up[0];
            password = up.length > 1 ? up[1] : null;
        }
        Binder tokens = null;
        synchronized (this) {
            User u = user == null ? null : m_store.users.get(user);
            if (u != null && u.password.equals(password)) tokens = Extras.token(m_store, u.id, true);
        }
        if (tokens == null && user == null && r.p.get("signIn") == null) {
            // the form is at an address of its own, as a sign-in service's is: the token page answers only with the tokens
            ex.getResponseHeaders().set("Location", ex.getRequestURI() + "&signIn=1");
            send(ex, 302, null, null);
            return;
        }
        if (tokens != null && "1".equals(r.p.get("IsJson"))) {
            tokens.local.put("IdcService", r.service);
            send(ex, 200, "application/json; charset=utf-8", tokens.toJson().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String fn = r.p.getOrDefault("functionName", "setTokenData").replaceAll("[^\\w.]", "");
        String html;
        if (tokens != null) {
            Map<String, String> t = tokens.local;
            html = "<script>" + fn + "('" + t.get("tokenValue") + "','" + t.get("expiration") + "','" + t.get("dUser") + "','"
                    + m_store.users.get(user).email.replace("'", "") + "','" + t.get("refreshTokenValue") + "');</script>";
        } else {
            html = "<form method=\"post\"><p>" + (user != null ? "Wrong user name or password" : "Sign in") + "</p>"
                    + "<input name=\"username\"/><input name=\"password\" type=\"password\"/><button type=\"submit\">Sign in</button></form>";
        }
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------ request parsing

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.header = ex.getRequestHeaders()::getFirst;
        form(ex.getRequestURI().getRawQuery(), r.p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = readAll(ex.getRequestBody());
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        r.service = r.p.get("IdcService");
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, marker, 0);
        while (pos >= 0) {
            int start = pos + marker.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, marker, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), filename = attr(head, "filename");
            String ctype = head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1");
            if (!head.toLowerCase().contains("content-type:")) ctype = null;
            if (filename != null) {
                Upload u = new Upload();
                u.name = filename;
                u.type = ctype;
                u.data = content;
                r.files.put(name, u);
            } else {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
