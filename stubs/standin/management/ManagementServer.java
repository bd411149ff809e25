// Stand-in for the content management (assets) REST server the management SDK talks to: the
// management token, items with their renditions, versions and variations, bulk status and workflow
// operations run as jobs the client polls, workflow tasks, repositories, channels, collections,
// localization policies, content types, the system settings read at sign-in and user invitations.
// Served at the host root of the stand-in HTTP server (/content/management/api/v1.1, /system/api/v1);
// sign-in with HTTP Basic and the stand-in content server's users file. Not the product's server.
package standin.management;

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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.management.Model.Item;
import standin.management.Model.Job;
import standin.management.Model.Task;

/**
 * Adds management and system REST paths to an existing HttpServer and keeps one shared in-memory
 * model per server, which tests and the content server's IdcService and asset paths also read
 * through the public methods. Each request signs in with HTTP Basic against the model's users, or
 * with a Bearer token that the content server on the same host resolves through GET_USER_INFO.
 * Every request other than a GET or a providerTokens call must also carry an X-Management-Token
 * issued to the same user by GET token. The router splits the path after the API prefix into
 * segments and works on the model under its lock. A bulk operation replies 202 with a Location
 * header, runs 300 ms later on one daemon thread, and the client polls its job by id until it is
 * marked completed.
 */
public final class ManagementServer {
    private static final Logger s_logger = Logger.getLogger(ManagementServer.class.getName());
    static final String API = "/content/management/api/v1.1/";
    static final String SYSTEM = "/system/api/v1/";
    static final long JOB_DELAY_MS = 300;
    private static final Map<HttpServer, ManagementServer> s_servers = Collections.synchronizedMap(new java.util.WeakHashMap<>());

    final Model m_model = new Model();
    private final AssetServices m_assets = new AssetServices(m_model);
    private final ScheduledExecutorService m_jobs = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in-management-jobs");
        t.setDaemon(true);
        return t;
    });

    /** Users come from the given file, else stubs/standin/users.properties, else the class path; demo content is added. */
    public ManagementServer(Path usersFile) throws IOException {
        Path file = usersFile != null ? usersFile : Paths.get("stubs/standin/users.properties");
        try (InputStream in = Files.exists(file) ? Files.newInputStream(file) : ManagementServer.class.getResourceAsStream("/standin/users.properties")) {
            if (in == null) throw new IOException("No users file: " + file.toAbsolutePath());
            m_model.loadUsers(in);
        }
        m_model.seed();
    }

    /** Serves the management paths on the given HTTP server; returns the stand-in (also found later with {@link #of}). */
    public static ManagementServer register(HttpServer server, Path usersFile) throws IOException {
        ManagementServer m = new ManagementServer(usersFile);
        server.createContext(API.substring(0, API.length() - 1), m::handle);
        server.createContext(SYSTEM.substring(0, SYSTEM.length() - 1), m::handle);
        s_servers.put(server, m);
        return m;
    }

    /** The management stand-in registered on that server, or null. */
    public static ManagementServer of(HttpServer server) {
        return s_servers.get(server);
    }

    /**
     * The asset IdcService calls (AR_* and the digital-asset calls) in the content server's form: the caller,
     * the request parameters (files as {file name, content type, bytes}) to a JSON binder, or null when the
     * service is not one of these.
     */
    public String idcService(String user, Map<String, Object> params) {
        synchronized (m_model) {
            return m_assets.call(user, params);
        }
    }

    /** The full name of a person invited by e-mail, or null. */
    public String invited(String email) {
        synchronized (m_model) {
            return m_model.invited.get(email.toLowerCase());
        }
    }

    /** The asset that the parameters item (arCaaSGUID:id or fFileGUID:file id) and arCaaSVersion (0.n, else the latest) name, if the user can see it: {name, type, bytes}, or null. */
    public Object[] asset(String user, Map<String, String> params) {
        synchronized (m_model) {
            Item i = byId(params.get("item").substring(params.get("item").indexOf(':') + 1));
            if (i == null || !i.asset() || !m_model.canSee(user, i)) return null;
            String[] mv = String.valueOf(params.get("arCaaSVersion")).split("\\.");
            int v = mv.length > 1 ? Integer.parseInt(mv[1]) : i.versions.size();
            return v < 1 || v > i.versions.size() ? null : new Object[] {i.name, i.mimeType, i.versions.get(v - 1)};
        }
    }

    // ------------------------------------------------------------ test API

    /** Id of the repository of that name, or null. */
    public String repositoryId(String name) {
        synchronized (m_model) {
            for (Model.Repository r : m_model.repositories.values()) if (r.name.equals(name)) return r.id;
            return null;
        }
    }

    /** Adds a digital asset (draft) to a repository; returns its id. */
    public String addAsset(String repositoryId, String name, String mimeType, byte[] content, String user) {
        synchronized (m_model) {
            return m_model.addAsset(repositoryId, name, mimeType, content, user).id;
        }
    }

    /** Adds a content item (draft) of a type with fields given as a JSON object; returns its id. */
    public String addContentItem(String repositoryId, String type, String name, String fieldsJson, String user) {
        synchronized (m_model) {
            return m_model.addContentItem(repositoryId, type, name, Model.parse(fieldsJson).getAsJsonObject(), user).id;
        }
    }

    /** Status of an item (draft, inreview, approved, rejected), or null when there is no such item. */
    public String status(String itemId) {
        synchronized (m_model) {
            Item i = m_model.items.get(itemId);
            return i == null ? null : i.status;
        }
    }

    /** Ids of the items of that status a user can see. */
    public List<String> items(String user, String status) {
        synchronized (m_model) {
            List<String> out = new ArrayList<>();
            for (Item i : m_model.items.values()) if (m_model.canSee(user, i) && i.status.equals(status)) out.add(i.id);
            return out;
        }
    }

    // ------------------------------------------------------------ HTTP

    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String user = user(ex);
            if (user == null) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Stand-in management server\"");
                throw new Fail(401, "Sign-in required");
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String method = ex.getRequestMethod();
            Object reply;
            synchronized (m_model) {
                if (!method.equals("GET") && !path.endsWith("/providerTokens")) {
                    String token = ex.getRequestHeaders().getFirst("X-Management-Token");
                    if (token == null || !user.equals(m_model.tokens.get(token))) throw new Fail(403, "Missing or invalid management token");
                }
                String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                reply = path.startsWith(SYSTEM) ? system(user, method, path.substring(SYSTEM.length()), body)
                        : api(ex, user, method, List.of(path.substring(API.length()).split("/")), q, body, base);
            }
            if (reply instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) reply);
            } else if (reply instanceof Object[]) { // {content type, bytes}
                send(ex, 200, (String) ((Object[]) reply)[0], (byte[]) ((Object[]) reply)[1]);
            } else if (reply == null) {
                send(ex, 202, null, new byte[0]);
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Fail f) {
            error(ex, f.status, f.getMessage());
        } catch (RuntimeException e) {
            s_logger.log(Level.WARNING, "Stand-in management server failed on " + ex.getRequestURI(), e);
            error(ex, e instanceof IllegalArgumentException ? 400 : 500, String.valueOf(e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private String user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) return tokenUser(ex.getRequestHeaders().getFirst("Host"), auth);
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        String[] up;
        try {
            up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        } catch (IllegalArgumentException e) {
            return null;
        }
        synchronized (m_model) {
            Model.User u = m_model.users.get(up[0]);
            return u != null && up.length == 2 && u.password.equals(up[1]) ? u.id : null;
        }
    }

    /** A stand-in OAuth token is checked with the content server on the same host: GET_USER_INFO gives its user. */
    private static String tokenUser(String host, String auth) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + host
                    + "/documents/mobile/android?IdcService=GET_USER_INFO").openConnection();
            c.setRequestProperty("Authorization", auth);
            if (c.getResponseCode() != java.net.HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = c.getInputStream()) {
                JsonObject set = Model.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                        .getAsJsonObject("ResultSets").getAsJsonObject("USER_INFO");
                JsonArray fields = set.getAsJsonArray("fields");
                for (int k = 0; k < fields.size(); k++)
                    if (fields.get(k).getAsJsonObject().get("name").getAsString().equals("dName"))
                        return set.getAsJsonArray("rows").get(0).getAsJsonArray().get(k).getAsString();
            }
        } catch (IOException | RuntimeException e) {
            s_logger.log(Level.FINE, "Token not accepted", e);
        }
        return null;
    }

    private static void error(HttpExchange ex, int status, String detail) throws IOException {
        String title = status == 404 ? "Not Found" : status == 401 ? "Unauthorized" : status == 403 ? "Forbidden" : status == 400 ? "Bad Request" : "Error";
        send(ex, status, "application/json; charset=utf-8", Model.obj("type", "about:blank", "title", title, "status", status, "detail", detail)
                .toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    // ------------------------------------------------------------ /system/api/v1

    private Object system(String user, String method, String path, String body) {
        if (method.equals("GET") && path.equals("configurations/settings")) {
            List<JsonObject> items = new ArrayList<>();
            // This stub returns these six fixed settings for every user, whereas the real system
            // settings call returns the values configured for the tenant.
            String[][] settings = {{"cec.tenant.service.membership.list.message", ""}, {"cec.tenant.service.ext.users.enabled", "true"},
                    {"cec.tenant.service.ext.users.type.ahead.search.enabled", "true"}, {"cec.tenant.service.ext.users.access.warning.enabled", "true"},
                    {"cec.tenant.service.user.invite.enabled", "true"}, {"cec.identity.ext.users.disabled.message", ""}};
            for (String[] kv : settings) items.add(Model.obj("name", kv[0], "value", kv[1]));
            return list(Model.arr(items), 0, items.size(), false);
        }
        if (method.equals("POST") && path.equals("users")) return invite(Model.parse(body).getAsJsonObject());
        throw new Fail(404, "No such resource: " + path);
    }

    /** Invites a person by e-mail: a known user is available, a known invitation pending, else a new invitation. */
    private JsonObject invite(JsonObject body) {
        JsonObject in = body.has("invite") ? body.getAsJsonObject("invite") : new JsonObject();
        String email = text(in, "emailAndName"), first = text(in, "firstName"), last = text(in, "lastName"), country = text(in, "country");
        JsonArray invitedUsers = new JsonArray(), rejected = new JsonArray(), pending = new JsonArray(), available = new JsonArray();
        String reason = email == null || first == null || last == null ? "user.invite.MissingField"
                : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "user.invite.InvalidEmail"
                : country != null && !country.matches("[A-Za-z]{2}") ? "user.invite.InvalidCountryCode" : null;
        boolean known = false;
        for (Model.User u : m_model.users.values()) known |= email != null && email.equalsIgnoreCase(u.email);
        if (reason != null) {
            rejected.add(Model.obj("email", email, "messageID", reason));
        } else if (known) {
            available.add(email);
        } else if (m_model.invited.containsKey(email.toLowerCase())) {
            pending.add(email);
        } else {
            m_model.invited.put(email.toLowerCase(), first + " " + last);
            invitedUsers.add(email);
        }
        return Model.obj("progress", "succeeded", "completed", true, "invitedUsers", invitedUsers, "rejectedUsers", rejected,
                "availableInvites", pending, "availableUsers", available);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().trim().isEmpty() ? null : e.getAsString().trim();
    }

    // ------------------------------------------------------------ /content/management/api/v1.1

    private Object api(HttpExchange ex, String user, String method, List<String> p, Map<String, String> q, String body, String base) {
        String head = p.get(0);
        int n = p.size();
        if (method.equals("GET")) {
            switch (head) {
                case "token": {
                    String token = Model.hex();
                    m_model.tokens.put(token, user);
                    return Model.obj("token", token);
                }
                case "items":
                    if (n == 1) return items(user, q, base);
                    Item i = item(user, p.get(1));
                    if (n == 2) return m_model.item(i, base);
                    if (n == 4 && p.get(2).equals("variations")) return variations(user, i, p.get(3));
                    if (n == 5 && p.get(4).equals("advancedVideoToken")) return token(i);
                    if (n == 4 && p.get(2).equals("workflows")) return Model.workflow(workflow(p.get(3)));
                    break;
                case "bulkItemsOperations":
                    if (n == 2) return job(user, p.get(1));
                    break;
                case "workflowTasks":
                    if (n == 1) return tasks(user, q, base);
                    break;
                case "assets":
                    if (n >= 3) return binary(user, p, q);
                    break;
                case "repositories":
                    if (n == 1) return page(visibleRepositories(user), r -> m_model.repository(r, user), q);
                    Model.Repository r = repository(user, p.get(1));
                    if (n == 2) return m_model.repository(r, user);
                    if (n == 3 && p.get(2).equals("collections")) return page(collectionsOf(r), m_model::named, q);
                    if (n == 4 && p.get(2).equals("collections")) {
                        Model.Collection c = m_model.collections.get(p.get(3));
                        if (c == null || !c.repositoryId.equals(r.id)) throw new Fail(404, "Collection " + p.get(3) + " not found");
                        return m_model.named(c);
                    }
                    if (n == 3 && p.get(2).equals("channels")) return page(byIds(m_model.channels, r.channels), m_model::channel, q);
                    if (n == 3 && p.get(2).equals("types")) return page(byIds(m_model.types, r.types), m_model::type, q);
                    break;
                case "channels":
                    return n == 1 ? page(new ArrayList<>(m_model.channels.values()), m_model::channel, q) : m_model.channel(found(m_model.channels, p.get(1)));
                case "localizationPolicies":
                    return n == 1 ? page(new ArrayList<>(m_model.policies.values()), m_model::policy, q) : m_model.policy(found(m_model.policies, p.get(1)));
                case "types":
                    return n == 1 ? page(new ArrayList<>(m_model.types.values()), m_model::type, q) : m_model.type(found(m_model.types, p.get(1)));
                case "taxonomies":
                    // Taxonomies are always an empty list in this stub, whereas the real
                    // management API lists the taxonomies that exist, and a request for a single
                    // taxonomy gets a 404 here.
                    if (n == 1) return list(new JsonArray(), 0, 0, true);
                    break;
                case "collections":
                    if (n == 1) {
                        List<Model.Collection> all = new ArrayList<>();
                        for (Model.Repository rr : visibleRepositories(user)) all.addAll(collectionsOf(rr));
                        return page(all, m_model::named, q);
                    }
                    return m_model.named(found(m_model.collections, p.get(1)));
                default:
            }
        } else if (method.equals("POST")) {
            if (n == 1 && head.equals("bulkItemsOperations")) {
                Job job = startJob(user, Model.parse(body).getAsJsonObject());
                ex.getResponseHeaders().set("Location", base + API.substring(1) + "bulkItemsOperations/" + job.id);
                return null;
            }
            if (n == 5 && head.equals("items") && p.get(4).equals("providerTokens")) return token(item(user, p.get(1)));
        }
        throw new Fail(404, "No such resource: " + method + " " + String.join("/", p));
    }

    private Item item(String user, String id) {
        Item i = byId(id);
        if (i == null || !m_model.canSee(user, i)) throw new Fail(404, "Item " + id + " not found");
        return i;
    }

    /** The item of that id or file GUID, or null. */
    private Item byId(String id) {
        Item i = m_model.items.get(id);
        if (i == null) for (Item x : m_model.items.values()) if (x.fileGuid.equals(id)) i = x;
        return i;
    }

    private Model.Repository repository(String user, String id) {
        Model.Repository r = m_model.repositories.get(id);
        if (r == null || m_model.role(user, id) == null) throw new Fail(404, "Repository " + id + " not found");
        return r;
    }

    private Model.Workflow workflow(String id) {
        return found(m_model.workflows, id);
    }

    private static <T> T found(Map<String, T> map, String id) {
        T t = map.get(id);
        if (t == null) throw new Fail(404, id + " not found");
        return t;
    }

    private static <T> List<T> byIds(Map<String, T> map, List<String> ids) {
        List<T> out = new ArrayList<>();
        for (String id : ids) if (map.containsKey(id)) out.add(map.get(id));
        return out;
    }

    private List<Model.Repository> visibleRepositories(String user) {
        List<Model.Repository> out = new ArrayList<>();
        for (Model.Repository r : m_model.repositories.values()) if (r.roles.containsKey(user)) out.add(r);
        out.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return out;
    }

    private List<Model.Collection> collectionsOf(Model.Repository r) {
        List<Model.Collection> out = new ArrayList<>();
        for (Model.Collection c : m_model.collections.values()) if (c.repositoryId.equals(r.id)) out.add(c);
        return out;
    }

    private static <T> JsonObject page(List<T> all, Function<T, JsonObject> json, Map<String, String> q) {
        int offset = num(q, "offset", 0), limit = num(q, "limit", 100);
        JsonArray a = new JsonArray();
        for (int k = offset; k < Math.min(all.size(), offset + limit); k++) a.add(json.apply(all.get(k)));
        JsonObject o = list(a, offset, limit, offset + a.size() < all.size());
        if (!"false".equals(q.get("totalResults"))) o.addProperty("totalResults", all.size());
        return o;
    }

    private static JsonObject list(JsonArray a, int offset, int limit, boolean hasMore) {
        return Model.obj("hasMore", hasMore, "offset", offset, "count", a.size(), "limit", limit,
                "totalResults", !hasMore && offset == 0 ? a.size() : null, "items", a);
    }

    private static int num(Map<String, String> q, String key, int def) {
        try {
            return q.containsKey(key) ? Integer.parseInt(q.get(key)) : def;
        } catch (NumberFormatException e) {
            throw new Fail(400, "Bad " + key + ": " + q.get(key));
        }
    }

    private JsonObject items(String user, Map<String, String> q, String base) {
        java.util.function.Predicate<Item> filter;
        try {
            filter = Model.filter(q.get("q"));
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "Bad q: " + e.getMessage());
        }
        String repositoryId = q.get("repositoryId");
        List<Item> found = new ArrayList<>();
        for (Item i : m_model.items.values())
            if (m_model.canSee(user, i) && (repositoryId == null || repositoryId.equals(i.repositoryId)) && filter.test(i)) found.add(i);
        found.sort(Model.order(q.get("orderBy")));
        return page(found, i -> m_model.item(i, base), q);
    }

    private JsonObject variations(String user, Item i, String type) {
        if (!type.equals("language")) throw new Fail(404, "No variations of type " + type);
        JsonArray a = new JsonArray();
        for (Item v : m_model.items.values())
            if (v.varSetId.equals(i.varSetId) && m_model.canSee(user, v))
                a.add(Model.obj("id", v.id, "name", v.name, "value", v.language, "isMaster", v.master, "status", v.status));
        return Model.obj("id", i.varSetId, "setId", i.varSetId, "varType", "language", "items", a, "data", a);
    }

    private static JsonObject token(Item i) {
        if (!i.asset() || !i.mimeType.startsWith("video/")) throw new Fail(400, i.name + " is not an advanced video");
        return Model.obj("token", Model.hex());
    }

    /** assets/{id}/{rendition}[/{version}/{name}]: the native file of a version, else a picture rendition. */
    private Object binary(String user, List<String> p, Map<String, String> q) {
        Item i = item(user, p.get(1));
        if (!i.asset()) throw new Fail(404, i.name + " is not a digital asset");
        String rendition = p.get(2);
        if (rendition.equals("native")) {
            int v = i.versions.size();
            if (p.size() > 3) {
                String[] mv = p.get(3).split("\\.");
                v = mv.length > 1 ? Integer.parseInt(mv[1]) : v;
                if (v < 1 || v > i.versions.size()) throw new Fail(404, "No version " + p.get(3) + " of " + i.name);
            }
            return new Object[] {i.mimeType, i.versions.get(v - 1)};
        }
        // Only these four picture renditions are served, and any other name gets a 404, whereas
        // the real server can also serve custom renditions defined for an asset.
        if (!List.of("thumbnail", "small", "medium", "large").contains(rendition)) throw new Fail(404, "No rendition " + rendition);
        return Model.rendition(i, rendition);
    }

    private JsonObject tasks(String user, Map<String, String> q, String base) {
        List<Task> open = m_model.tasksOf(user);
        java.util.Comparator<Task> byName = java.util.Comparator.comparing(t -> m_model.items.get(t.itemId).name.toLowerCase());
        if (String.valueOf(q.get("orderBy")).endsWith(":des")) byName = byName.reversed();
        open.sort(byName);
        return page(open, t -> task(t, base), q);
    }

    private JsonObject task(Task t, String base) {
        Item i = m_model.items.get(t.itemId);
        Model.Workflow w = m_model.workflows.get(t.workflowId);
        List<JsonObject> actions = new ArrayList<>();
        for (String name : new String[] {"Approve", "Reject"}) actions.add(Model.obj("name", name, "type", name.toLowerCase()));
        return Model.obj("id", t.id, "name", "Review " + i.name, "dueDate", Model.date(t.due),
                "assignedTo", Model.arr(List.of(Model.obj("id", "Repository " + w.role + "s", "type", "role"))), "initiatedBy", t.initiatedBy,
                "source", "workflow", "workflow", Model.workflow(w), "item", m_model.item(i, base), "actions", Model.arr(actions));
    }

    // ------------------------------------------------------------ bulk jobs

    /** Checks the request, then does the work as a job a moment later; the client polls its status. */
    private Job startJob(String user, JsonObject body) {
        JsonObject ops = body.has("operations") ? body.getAsJsonObject("operations") : new JsonObject();
        if (ops.size() != 1) throw new Fail(400, "Exactly one operation is needed");
        java.util.function.Predicate<Item> filter;
        try {
            filter = Model.filter(text(body, "q"));
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "Bad q: " + e.getMessage());
        }
        if (text(body, "q") == null) throw new Fail(400, "No items given");
        List<String> ids = new ArrayList<>();
        for (Item i : m_model.items.values()) if (m_model.canSee(user, i) && filter.test(i)) ids.add(i.id);
        String op = ops.keySet().iterator().next();
        JsonObject arg = ops.get(op).getAsJsonObject();
        if (!List.of("setStatus", "workflowAction", "publish", "unpublish").contains(op)) throw new Fail(400, "Unknown operation " + op);
        Job job = new Job();
        job.user = user;
        job.workflow = op.equals("workflowAction");
        m_model.jobs.put(job.id, job);
        m_jobs.schedule(() -> {
            synchronized (m_model) {
                run(job, op, arg, ids);
            }
        }, JOB_DELAY_MS, TimeUnit.MILLISECONDS);
        return job;
    }

    private void run(Job job, String op, JsonObject arg, List<String> ids) {
        if (op.equals("workflowAction")) {
            String value = text(arg, "value");
            for (JsonElement e : arg.has("tasks") ? arg.getAsJsonArray("tasks") : new JsonArray()) {
                JsonObject t = e.getAsJsonObject();
                String itemId = text(t, "itemId"), why = ids.contains(itemId) ? m_model.workflowAction(job.user, text(t, "taskId"), itemId, value)
                        : "Item " + itemId + " not found";
                (why == null ? job.done : job.failed).add(new String[] {itemId, why == null ? value + " done" : why});
            }
        } else {
            for (String id : ids) {
                Item i = m_model.items.get(id);
                String why;
                if (op.equals("setStatus")) {
                    why = m_model.setStatus(job.user, i, text(arg, "status"));
                } else if (!m_model.atLeast(job.user, i.repositoryId, "contributor")) {
                    why = "You are not allowed to publish " + i.name;
                } else {
                    boolean publish = op.equals("publish");
                    if (publish && !i.status.equals("approved")) {
                        why = i.name + " is not approved";
                    } else {
                        why = null;
                        i.publishedVersion = publish ? i.version() : null;
                        i.published.clear();
                        if (publish) i.published.addAll(i.channels);
                        m_model.touch(i, job.user);
                    }
                }
                (why == null ? job.done : job.failed).add(new String[] {id, why == null ? op + " done" : why});
            }
        }
        job.message = job.done.size() + " of " + (job.done.size() + job.failed.size()) + " items done";
        if (job.done.isEmpty()) job.error = job.failed.isEmpty() ? "No items matched" : job.failed.get(0)[1];
        job.progress = job.error != null ? "failed" : "succeeded";
        job.completed = true;
    }

    private JsonObject job(String user, String id) {
        Job job = m_model.jobs.get(id);
        if (job == null || !job.user.equals(user)) throw new Fail(404, "Job " + id + " not found");
        return Model.obj("id", job.id, "progress", job.progress, "completed", job.completed, "completedPercentage", job.completed ? 100 : 0,
                "message", job.message, "error", job.error == null ? null : Model.obj("title", "Bulk operation failed", "detail", job.error),
                "result", job.completed ? Model.obj("items", results(job.done), "failedItems", results(job.failed)) : null);
    }

    private static JsonArray results(List<String[]> list) {
        List<JsonObject> a = new ArrayList<>();
        for (String[] r : list) a.add(Model.obj("id", r[0], "message", r[1]));
        return Model.arr(a);
    }
}
