// Stand-in for the content management (assets) server's data: repositories, channels, collections,
// localization policies, content types, items (digital assets and content items) with their versions,
// workflows and their tasks, bulk jobs and invitations, all held in memory. Used by the management
// REST stand-in and by the asset IdcService calls. Not the product's server.
package standin.management;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Each record is kept in an insertion-ordered map under a random upper-case hex id, except content
 * types, which are keyed by name, and users, which are keyed by login. Access checks rank a user's
 * role in an item's repository by its place in ROLES, so manager outranks contributor and viewer.
 * When setStatus moves an item to review in a repository with an enabled workflow, it opens a
 * task, and workflowAction later closes it. Query and sort strings become predicates and
 * comparators, and the JSON builders turn records into reply objects. seed gives roles only to
 * users already loaded, so loadUsers must run first.
 */
final class Model {
    static final String[] ROLES = {"viewer", "contributor", "manager"};

    static final class User {
        String id, password, fullName, email;
    }

    /** Repositories, channels, collections and localization policies share these fields. */
    static class Named {
        String id, name, description = "", createdBy, updatedBy;
        long created = System.currentTimeMillis(), updated = created;
    }

    static final class Repository extends Named {
        final Map<String, String> roles = new LinkedHashMap<>(); // user -> viewer | contributor | manager
        final List<String> channels = new ArrayList<>(), types = new ArrayList<>(), languages = new ArrayList<>();
        String defaultLanguage = "en-US", workflowId;
    }

    static final class Channel extends Named {
        String token = hex().substring(0, 16), access = "public", publishPolicy = "anythingPublished", policyId;
    }

    static final class Collection extends Named {
        String repositoryId;
    }

    static final class Policy extends Named {
        final List<String> required = new ArrayList<>(), optional = new ArrayList<>();
        String defaultLanguage = "en-US";
    }

    static final class Field {
        String name, datatype, valuecount = "single", editor, refType;
    }

    static final class Type {
        String name, displayName, category, description = "";
        final List<Field> fields = new ArrayList<>();
        Integer tileLayout;
        String tileTitle, tileText, tileMedia;
    }

    static final class Item {
        String id, fileGuid, name, type, description = "", status = "draft", repositoryId, language = "en-US", varSetId,
                createdBy, updatedBy, mimeType, publishedVersion, slug;
        boolean master = true;
        long created = System.currentTimeMillis(), updated = created;
        final List<String> tags = new ArrayList<>(), channels = new ArrayList<>(), collections = new ArrayList<>(),
                published = new ArrayList<>();
        final JsonObject fields = new JsonObject(); // content item fields, by name
        final List<byte[]> versions = new ArrayList<>(); // asset content of versions 0.1, 0.2, ...
        String workflowId;

        boolean asset() {
            return !versions.isEmpty();
        }

        String version() {
            return "0." + Math.max(1, versions.size());
        }

        String fileGroup() {
            return mimeType == null ? null : mimeType.startsWith("image/") ? "Images" : mimeType.startsWith("video/") ? "Videos"
                    : mimeType.startsWith("text/html") ? "Html" : mimeType.startsWith("application/") ? "Documents" : "Other";
        }
    }

    static final class Workflow {
        String id = hex(), name, role = "manager"; // the repository role its tasks are assigned to
        boolean enabled = true;
    }

    static final class Task {
        String id = hex(), itemId, workflowId, initiatedBy;
        long due;
        boolean open = true;
    }

    static final class Job {
        String id = hex(), user, message = "", error;
        volatile String progress = "processing";
        volatile boolean completed;
        final List<String[]> done = new ArrayList<>(), failed = new ArrayList<>(); // {id, message}
        boolean workflow;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Repository> repositories = new LinkedHashMap<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, Collection> collections = new LinkedHashMap<>();
    final Map<String, Policy> policies = new LinkedHashMap<>();
    final Map<String, Type> types = new LinkedHashMap<>();
    final Map<String, Item> items = new LinkedHashMap<>();
    final Map<String, Workflow> workflows = new LinkedHashMap<>();
    final Map<String, Task> tasks = new LinkedHashMap<>();
    final Map<String, Job> jobs = new LinkedHashMap<>();
    final Map<String, String> tokens = new LinkedHashMap<>(); // management token -> user
    final Map<String, String> invited = new LinkedHashMap<>(); // invited e-mail -> name
    final Map<String, Note> notes = new LinkedHashMap<>(); // annotations on assets

    static final class Note {
        String id = hex(), itemId, version, info, creator, conversation, message, language, setId;
        int page, flags;
        long created = System.currentTimeMillis();
    }

    static String hex() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    /** Reads users as the content stand-in does: id=password,Full Name,email. */
    void loadUsers(InputStream in) throws IOException {
        Properties p = new Properties();
        p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        for (String id : p.stringPropertyNames()) {
            String[] v = p.getProperty(id).split(",", 3);
            User u = new User();
            u.id = id;
            u.password = v[0].trim();
            u.fullName = v.length > 1 ? v[1].trim() : id;
            u.email = v.length > 2 ? v[2].trim() : id + "@localhost";
            users.put(id, u);
        }
    }

    // ------------------------------------------------------------ access and changes

    String role(String user, String repositoryId) {
        Repository r = repositories.get(repositoryId);
        return r == null ? null : r.roles.get(user);
    }

    boolean atLeast(String user, String repositoryId, String role) {
        String has = role(user, repositoryId);
        return has != null && java.util.Arrays.asList(ROLES).indexOf(has) >= java.util.Arrays.asList(ROLES).indexOf(role);
    }

    boolean canSee(String user, Item i) {
        return role(user, i.repositoryId) != null;
    }

    /** Changes an item's status as the caller; returns null when done, else why not. */
    String setStatus(String user, Item i, String status) {
        if (i == null || !canSee(user, i)) return "Item not found";
        switch (status) {
            case "inreview":
                if (!atLeast(user, i.repositoryId, "contributor")) return "You are not allowed to submit " + i.name + " for review";
                if (i.status.equals("inreview")) return i.name + " is already in review";
                break;
            case "approved":
            case "rejected":
                if (!atLeast(user, i.repositoryId, "manager")) return "You are not allowed to " + (status.equals("approved") ? "approve " : "reject ") + i.name;
                break;
            case "draft":
                break;
            default:
                return "Unknown status " + status;
        }
        i.status = status;
        touch(i, user);
        Repository r = repositories.get(i.repositoryId);
        Workflow w = r.workflowId == null ? null : workflows.get(r.workflowId);
        for (Task t : tasks.values()) if (t.itemId.equals(i.id) && t.open && !status.equals("inreview")) t.open = false;
        if (status.equals("inreview") && w != null && w.enabled) {
            Task t = new Task();
            t.itemId = i.id;
            t.workflowId = w.id;
            t.initiatedBy = user;
            t.due = System.currentTimeMillis() + 3 * 86_400_000L;
            tasks.put(t.id, t);
            i.workflowId = w.id;
        }
        return null;
    }

    /** Acts on an open workflow task ("Approve" or "Reject"); returns null when done, else why not. */
    String workflowAction(String user, String taskId, String itemId, String action) {
        Task t = tasks.get(taskId);
        if (t == null || !t.open || !t.itemId.equals(itemId)) return "Task " + taskId + " is not open for item " + itemId;
        Item i = items.get(itemId);
        Workflow w = workflows.get(t.workflowId);
        if (!atLeast(user, i.repositoryId, w.role)) return "Task " + taskId + " is not assigned to you";
        String status = "approve".equalsIgnoreCase(action) ? "approved" : "reject".equalsIgnoreCase(action) ? "rejected" : null;
        if (status == null) return "Unknown action " + action;
        t.open = false;
        i.status = status;
        touch(i, user);
        return null;
    }

    void touch(Item i, String user) {
        i.updated = System.currentTimeMillis();
        i.updatedBy = user;
    }

    /** Open tasks the user may act on, with a visible item. */
    List<Task> tasksOf(String user) {
        List<Task> out = new ArrayList<>();
        for (Task t : tasks.values()) {
            Item i = items.get(t.itemId);
            if (t.open && i != null && atLeast(user, i.repositoryId, workflows.get(t.workflowId).role)) out.add(t);
        }
        return out;
    }

    // ------------------------------------------------------------ queries

    /** Filter of the q parameter: field op "value" joined by and/or, with parentheses (ops eq ne co sw mt). */
    static Predicate<Item> filter(String q) {
        if (q == null || q.trim().isEmpty()) return i -> true;
        List<String> tokens = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|\\(|\\)|[^\\s()\"]+").matcher(q);
        while (m.find()) tokens.add(m.group(1) != null ? "\"" + m.group(1).replaceAll("\\\\(.)", "$1") : m.group());
        int[] pos = {0};
        Predicate<Item> p = or(tokens, pos);
        if (pos[0] != tokens.size()) throw new IllegalArgumentException("Bad query near " + tokens.get(pos[0]));
        return p;
    }

    private static Predicate<Item> or(List<String> t, int[] pos) {
        Predicate<Item> p = and(t, pos);
        while (pos[0] < t.size() && t.get(pos[0]).equalsIgnoreCase("or")) {
            pos[0]++;
            p = p.or(and(t, pos));
        }
        return p;
    }

    private static Predicate<Item> and(List<String> t, int[] pos) {
        Predicate<Item> p = term(t, pos);
        while (pos[0] < t.size() && t.get(pos[0]).equalsIgnoreCase("and")) {
            pos[0]++;
            p = p.and(term(t, pos));
        }
        return p;
    }

    private static Predicate<Item> term(List<String> t, int[] pos) {
        if (pos[0] >= t.size()) throw new IllegalArgumentException("Query ends early");
        if (t.get(pos[0]).equals("(")) {
            pos[0]++;
            Predicate<Item> p = or(t, pos);
            if (pos[0] >= t.size() || !t.get(pos[0]++).equals(")")) throw new IllegalArgumentException("Missing )");
            return p;
        }
        if (pos[0] + 3 > t.size())
            throw new IllegalArgumentException("Incomplete query expression");
        String field = t.get(pos[0]), op = t.get(pos[0] + 1).toLowerCase(), raw = t.get(pos[0] + 2);
        pos[0] += 3;
        String value = raw.startsWith("\"") ? raw.substring(1) : raw;
        return i -> {
            boolean any = false;
            for (String v : values(i, field)) {
                String a = v == null ? "" : v.toLowerCase(), b = value.toLowerCase();
                switch (op) {
                    case "eq": case "ne": any |= a.equals(b); break;
                    case "co": case "mt": any |= a.contains(b); break;
                    case "sw": any |= a.startsWith(b); break;
                    default: throw new IllegalArgumentException("Unknown operator " + op);
                }
            }
            return op.equals("ne") != any;
        };
    }

    static List<String> values(Item i, String field) {
        switch (field) {
            case "id": return java.util.Arrays.asList(i.id, i.fileGuid);
            case "name": return java.util.Collections.singletonList(i.name);
            case "type": return java.util.Collections.singletonList(i.type);
            case "typeCategory": return java.util.Collections.singletonList(i.asset() ? "DigitalAssetType" : "ContentType");
            case "status": return java.util.Collections.singletonList(i.status);
            case "repositoryId": return java.util.Collections.singletonList(i.repositoryId);
            case "language": return java.util.Collections.singletonList(i.language);
            case "tags": return i.tags;
            case "channels": return i.channels;
            case "collections": return i.collections;
            case "fileGroup": return java.util.Collections.singletonList(i.fileGroup());
            default:
                JsonElement f = i.fields.get(field);
                return java.util.Collections.singletonList(f == null || !f.isJsonPrimitive() ? null : f.getAsString());
        }
    }

    /** Sort order of orderBy: field[:asc|:des|:desc], several joined by ';'. */
    static Comparator<Item> order(String orderBy) {
        Comparator<Item> c = null;
        if (orderBy != null) {
            for (String part : orderBy.split(";")) {
                if (part.trim().isEmpty()) continue;
                String[] fo = part.trim().split(":");
                Comparator<Item> one;
                switch (fo[0]) {
                    case "updatedDate": one = Comparator.comparingLong(i -> i.updated); break;
                    case "createdDate": one = Comparator.comparingLong(i -> i.created); break;
                    case "type": one = Comparator.comparing(i -> i.type); break;
                    case "status": one = Comparator.comparing(i -> i.status); break;
                    default: one = Comparator.comparing(i -> i.name.toLowerCase());
                }
                if (fo.length > 1 && fo[1].toLowerCase().startsWith("des")) one = one.reversed();
                c = c == null ? one : c.thenComparing(one);
            }
        }
        return c != null ? c : Comparator.<Item>comparingLong(i -> i.updated).reversed();
    }

    // ------------------------------------------------------------ JSON

    /** A JSON object of key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            Object v = kv[k + 1];
            String key = (String) kv[k];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else if (v != null) o.addProperty(key, v.toString());
        }
        return o;
    }

    static JsonArray arr(Iterable<?> values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            if (v instanceof JsonElement) a.add((JsonElement) v);
            else a.add(String.valueOf(v));
        }
        return a;
    }

    static JsonObject date(long millis) {
        return obj("value", Instant.ofEpochMilli(millis).toString(), "timezone", "UTC");
    }

    static JsonObject idName(String id, String name) {
        return obj("id", id, "name", name);
    }

    static JsonObject data(JsonArray a) {
        return obj("data", a);
    }

    JsonObject named(Named n) {
        return obj("id", n.id, "name", n.name, "description", n.description, "createdBy", n.createdBy, "updatedBy", n.updatedBy,
                "createdDate", date(n.created), "updatedDate", date(n.updated));
    }

    JsonObject repository(Repository r, String user) {
        JsonObject o = named(r);
        List<JsonObject> ct = new ArrayList<>(), ch = new ArrayList<>();
        for (String t : r.types) ct.add(obj("name", t));
        for (String c : r.channels) ch.add(idName(c, channels.get(c).name));
        JsonArray wf = new JsonArray();
        if (r.workflowId != null) wf.add(workflow(workflows.get(r.workflowId)));
        return merge(o, obj("createdByFullName", fullName(r.createdBy), "updatedByFullName", fullName(r.updatedBy), "autoTagEnabled", false,
                "contentTypes", arr(ct), "channels", arr(ch), "workflows", wf, "role", r.roles.get(user),
                "defaultLanguage", r.defaultLanguage, "languageOptions", arr(r.languages)));
    }

    static JsonObject merge(JsonObject into, JsonObject more) {
        more.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    JsonObject channel(Channel c) {
        return merge(named(c), obj("channelSettings", obj("access", c.access, "publishPolicy", c.publishPolicy), "channelType", c.access,
                "publishPolicy", c.publishPolicy, "localizationPolicy", c.policyId == null ? null : idName(c.policyId, policies.get(c.policyId).name),
                "channelTokens", arr(List.of(obj("name", "defaultToken", "token", c.token)))));
    }

    JsonObject policy(Policy p) {
        return merge(named(p), obj("requiredValues", arr(p.required), "optionalValues", arr(p.optional), "defaultValue", p.defaultLanguage));
    }

    static JsonObject workflow(Workflow w) {
        return obj("id", w.id, "name", w.name, "isEnabled", w.enabled);
    }

    JsonObject type(Type t) {
        List<JsonObject> fields = new ArrayList<>();
        for (Field f : t.fields) {
            fields.add(obj("name", f.name, "description", f.name, "datatype", f.datatype, "required", false, "valuecount", f.valuecount,
                    "referenceType", f.refType == null ? null : obj("type", f.refType, "typeCategory", types.containsKey(f.refType) ? types.get(f.refType).category : null),
                    "settings", f.editor == null ? null : obj("caas", obj("editor", obj("name", f.editor, "options", new JsonObject())))));
        }
        JsonObject tile = t.tileLayout == null ? null
                : obj("layoutId", t.tileLayout, "fields", obj("title", t.tileTitle, "text", t.tileText, "media", t.tileMedia));
        return obj("id", t.name, "name", t.name, "apiName", t.name.toLowerCase(), "displayName", t.displayName, "typeCategory", t.category,
                "description", t.description, "properties", obj("customTile", tile), "fields", arr(fields),
                "allowedActions", arr(List.of("view", "update", "delete")), "createddate", date(0), "updateddate", date(0));
    }

    /** Item JSON as the management API gives it (assets with fields{size, mimeType, renditions}). */
    JsonObject item(Item i, String base) {
        String category = i.asset() ? "DigitalAssetType" : "ContentType";
        JsonArray wf = new JsonArray();
        if (i.workflowId != null && workflows.containsKey(i.workflowId)) wf.add(idName(i.workflowId, workflows.get(i.workflowId).name));
        JsonObject fields = new JsonObject();
        if (i.asset()) {
            fields = merge(i.fields.deepCopy(), obj("size", i.versions.get(i.versions.size() - 1).length, "mimeType", i.mimeType,
                    "renditions", renditions(i, base)));
        } else {
            for (Map.Entry<String, JsonElement> e : i.fields.entrySet()) fields.add(e.getKey(), expand(e.getValue()));
        }
        return obj("id", i.id, "name", i.name, "type", i.type, "typeCategory", category, "description", i.description,
                "repositoryId", i.repositoryId, "status", i.status, "isPublished", i.publishedVersion != null, "version", i.version(),
                "latestVersion", i.version(), "publishedVersion", i.publishedVersion,
                "versionInfo", data(arr(List.of(obj("latestVersion", i.version(), "publishedVersion", i.publishedVersion)))),
                "language", i.language, "languageIsMaster", i.master, "isMaster", i.master, "varSetId", i.varSetId,
                "slug", i.slug != null ? i.slug : i.name.toLowerCase().replaceAll("[^a-z0-9]+", "-"), "createdBy", i.createdBy,
                "updatedBy", i.updatedBy, "createdDate", date(i.created), "updatedDate", date(i.updated), "tags", refs(i.tags, null),
                "channels", refs(i.channels, channels), "publishedChannels", refs(i.published, channels),
                "collections", refs(i.collections, collections), "workflows", data(wf),
                "variations", data(arr(List.of(obj("setId", i.varSetId, "varType", "language")))),
                "mimeType", i.mimeType, "fileGroup", i.fileGroup(), "fields", fields);
    }

    private JsonArray renditions(Item i, String base) {
        List<JsonObject> a = new ArrayList<>();
        for (String n : i.mimeType.startsWith("image/") ? List.of("native", "thumbnail", "small", "medium", "large") : List.of("native", "thumbnail")) {
            boolean nat = n.equals("native");
            JsonObject format = obj("format", nat ? ext(i.name) : "png", "mimeType", nat ? i.mimeType : "image/png",
                    "size", nat ? i.versions.get(i.versions.size() - 1).length : 0,
                    "url", base + "content/management/api/v1.1/assets/" + i.id + "/" + n + (nat ? "" : "?format=png&type=" + n));
            a.add(obj("name", n, "type", nat ? "source" : "system", "formats", arr(List.of(format))));
        }
        return arr(a);
    }

    /** Reference fields hold {id}; the reply gives the referenced item's id, name, type and typeCategory. */
    private JsonElement expand(JsonElement v) {
        if (v.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement e : v.getAsJsonArray()) a.add(expand(e));
            return a;
        }
        Item ref = v.isJsonObject() && v.getAsJsonObject().has("id") ? items.get(v.getAsJsonObject().get("id").getAsString()) : null;
        return ref == null ? v : obj("id", ref.id, "name", ref.name, "type", ref.type, "typeCategory", ref.asset() ? "DigitalAssetType" : "ContentType");
    }

    private static JsonObject refs(List<String> ids, Map<String, ? extends Named> names) {
        List<JsonObject> a = new ArrayList<>();
        for (String id : ids) a.add(idName(id, names == null ? id : names.containsKey(id) ? names.get(id).name : null));
        return data(arr(a));
    }

    String fullName(String user) {
        User u = user == null ? null : users.get(user);
        return u == null ? user : u.fullName;
    }

    static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    // ------------------------------------------------------------ creation and demo content

    Item addAsset(String repositoryId, String name, String mimeType, byte[] content, String user) {
        Item i = newItem(repositoryId, name, user);
        i.mimeType = mimeType;
        i.type = mimeType.startsWith("image/") ? "Image" : mimeType.startsWith("video/") ? "Video" : "File";
        i.versions.add(content);
        return i;
    }

    Item addContentItem(String repositoryId, String type, String name, JsonObject fields, String user) {
        Item i = newItem(repositoryId, name, user);
        i.type = type;
        if (fields != null) for (Map.Entry<String, JsonElement> e : fields.entrySet()) i.fields.add(e.getKey(), e.getValue());
        return i;
    }

    private Item newItem(String repositoryId, String name, String user) {
        Item i = new Item();
        i.id = hex();
        i.fileGuid = hex();
        i.varSetId = hex();
        i.name = name;
        i.repositoryId = repositoryId;
        i.createdBy = i.updatedBy = user;
        items.put(i.id, i);
        return i;
    }

    <T extends Named> T add(Map<String, T> into, T n, String name, String user) {
        n.id = hex();
        n.name = name;
        n.createdBy = n.updatedBy = user;
        into.put(n.id, n);
        return n;
    }

    private Type addType(String name, String category, String... fields) {
        Type t = new Type();
        t.name = name;
        t.displayName = name;
        t.category = category;
        for (int k = 0; k + 2 < fields.length; k += 3) {
            Field f = new Field();
            f.name = fields[k];
            String[] dt = fields[k + 1].split(":");
            f.datatype = dt[0];
            if (dt.length > 1) f.refType = dt[1];
            if (fields[k + 1].endsWith("[]")) {
                f.valuecount = "list";
                f.datatype = f.datatype.replace("[]", "");
                if (f.refType != null) f.refType = f.refType.replace("[]", "");
            }
            f.editor = fields[k + 2];
            t.fields.add(f);
        }
        types.put(name, t);
        return t;
    }

    /** Demo content: every user of the users file manages two repositories with assets and items in review. */
    void seed() {
        String owner = users.isEmpty() ? "admin" : users.keySet().iterator().next();
        addType("Image", "DigitalAssetType");
        addType("Video", "DigitalAssetType");
        addType("File", "DigitalAssetType");
        Type article = addType("Article", "ContentType", "title", "text", "single-textbox", "body", "largetext", "rich-text-editor",
                "rating", "number", "number-textbox", "featured", "boolean", "checkbox", "published", "datetime", "date-picker",
                "image", "reference:Image", "media-picker", "keywords", "text[]", "single-textbox");
        article.tileLayout = 1;
        article.tileTitle = "title";
        article.tileText = "body";
        article.tileMedia = "image";
        addType("Photo", "DigitalAssetType", "caption", "text", "single-textbox", "photographer", "text", "single-textbox", "metadata", "text", null);
        Policy policy = add(policies, new Policy(), "Default localization", owner);
        policy.required.add("en-US");
        policy.optional.add("fr-FR");
        Channel web = add(channels, new Channel(), "Website", owner), intranet = add(channels, new Channel(), "Intranet", owner);
        intranet.access = "secure";
        web.policyId = intranet.policyId = policy.id;
        Workflow w = new Workflow();
        w.name = "One-step approval";
        workflows.put(w.id, w);
        Repository marketing = add(repositories, new Repository(), "Marketing", owner), docs = add(repositories, new Repository(), "Product documentation", owner);
        marketing.description = "Campaign pictures and articles";
        docs.description = "Diagrams and release notes; submitting starts a workflow";
        docs.workflowId = w.id;
        for (Repository r : new Repository[] {marketing, docs}) {
            for (String u : users.keySet()) r.roles.put(u, "manager");
            r.channels.add(web.id);
            r.channels.add(intranet.id);
            r.types.addAll(java.util.Arrays.asList("Image", "Video", "File", "Article", "Photo"));
            r.languages.addAll(java.util.Arrays.asList("en-US", "fr-FR"));
        }
        Collection spring = add(collections, new Collection(), "Spring campaign", owner);
        spring.repositoryId = marketing.id;
        add(collections, new Collection(), "Archive", owner).repositoryId = marketing.id;

        Item harbor = addAsset(marketing.id, "harbor.png", "image/png", picture("harbor", new Color(30, 90, 160)), owner);
        harbor.tags.add("sea");
        harbor.collections.add(spring.id);
        harbor.channels.add(web.id);
        harbor.status = "inreview";
        Item meadow = addAsset(marketing.id, "meadow.png", "image/png", picture("meadow", new Color(60, 140, 60)), owner);
        meadow.type = "Photo";
        meadow.fields.addProperty("caption", "A meadow in spring");
        meadow.fields.addProperty("photographer", "Stand-in");
        addAsset(marketing.id, "brief.txt", "text/plain", "Campaign brief\n".getBytes(StandardCharsets.UTF_8), owner);
        JsonObject f = new JsonObject();
        f.addProperty("title", "Spring launch");
        f.addProperty("body", "<p>The spring campaign starts at the harbor.</p>");
        f.addProperty("rating", 4);
        f.addProperty("featured", true);
        f.add("published", date(System.currentTimeMillis()));
        f.add("image", idName(harbor.id, null));
        JsonArray kw = new JsonArray();
        kw.add("spring");
        kw.add("launch");
        f.add("keywords", kw);
        Item launch = addContentItem(marketing.id, "Article", "Spring launch", f, owner);
        launch.status = "inreview";
        launch.channels.add(web.id);
        Item diagram = addAsset(docs.id, "diagram.png", "image/png", picture("diagram", new Color(150, 80, 40)), owner);
        setStatus(owner, diagram, "inreview");
        JsonObject notes = new JsonObject();
        notes.addProperty("title", "Release notes");
        notes.addProperty("body", "<p>What is new.</p>");
        addContentItem(docs.id, "Article", "Release notes", notes, owner);
    }

    /** A small PNG picture with the name written on it. */
    static byte[] picture(String text, Color color) {
        return png(image(text, color, 320, 240));
    }

    static BufferedImage image(String text, Color color, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, color, w, h, color.brighter().brighter()));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, h / 8)));
        g.drawString(text, w / 10, h / 2);
        g.dispose();
        return img;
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

    /** A rendition of an asset: its own picture scaled down for images, else a tile with its extension. */
    static byte[] rendition(Item i, String name) {
        int size = "thumbnail".equals(name) ? 100 : "small".equals(name) ? 200 : "medium".equals(name) ? 400 : 800;
        BufferedImage src = null;
        try {
            if (i.mimeType.startsWith("image/")) src = ImageIO.read(new java.io.ByteArrayInputStream(i.versions.get(i.versions.size() - 1)));
        } catch (IOException ignored) {
            // not a picture the JDK reads: a tile instead
        }
        if (src == null) return png(image(ext(i.name).toUpperCase(), Color.GRAY, size, size * 3 / 4));
        double scale = Math.min(1.0, (double) size / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, (int) (src.getWidth() * scale)), h = Math.max(1, (int) (src.getHeight() * scale));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return png(out);
    }

    static JsonElement parse(String json) {
        return json == null || json.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(json);
    }
}
