// Stand-in for the content server's repository: users, folders, files with their revisions,
// trash, favorites, members, links, annotations, devices and jobs, all held in memory.
// Part of the stand-in content server in stubs/ (not the product's server).
package standin.content;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

final class Store {
    static final class User {
        String id, password, fullName, email;
    }

    static final class Rev {
        int id, label;
        byte[] data;
        String name, format, creator;
        long created;
        boolean deleted;
    }

    static final class Node {
        String guid, name, description = "", parent, owner, creator, modifier, trashedBy, reservedBy;
        boolean folder, trashed, noPublicLinks;
        long created, modified, reservedAt, conversationId, conversationCreated, conversationModified;
        String tags = "", conversationName, conversationCreator;
        final List<Rev> revs = new ArrayList<>();
        final Map<String, String> members = new LinkedHashMap<>();

        Rev latest() {
            for (int i = revs.size() - 1; i >= 0; i--) if (!revs.get(i).deleted) return revs.get(i);
            return null;
        }
    }

    static final class Link {
        String id, item, name, role, users, code, creator;
        long created, modified, expires;
    }

    static final class Annotation {
        String id, item, revision, info, creator, conversation, message;
        int page, flags;
        long created;
    }

    static final class Device {
        String id, name, type, user;
        long created;
        final Set<String> syncPoints = new LinkedHashSet<>();
    }

    static final class Job {
        String id, action;
        final List<Map<String, String>> results = new ArrayList<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Node> nodes = new LinkedHashMap<>();
    final Map<String, Set<String>> favorites = new HashMap<>();
    final Map<String, Link> links = new LinkedHashMap<>();
    final Map<String, Annotation> annotations = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Job> jobs = new HashMap<>();
    final Map<String, String[]> tokens = new HashMap<>(); // token -> {user, refresh?}
    final Map<String, byte[]> avatars = new HashMap<>();
    final Map<String, String[]> apps = new LinkedHashMap<>(); // name -> {enabled "1"/"0", JSON payload}
    final Map<String, String> clientUrls = new LinkedHashMap<>();
    /** Makes the conversation of an item (item name, user) and gives its id; the social stand-in may set its own. */
    java.util.function.BiFunction<String, String, Long> conversations = (name, user) -> 1000L + Long.parseLong(newId());
    /** Further IdcServices (standin.management): (user, parameters, files as {name, type, bytes}) to a JSON binder, or null. */
    java.util.function.BiFunction<String, Map<String, Object>, String> more;
    /** The full name of a person invited by e-mail (standin.management), or null. */
    java.util.function.Function<String, String> invitations = email -> null;
    /** An asset (standin.management) the user may see, by the parameters item (arCaaSGUID:, or fFileGUID: for a thumbnail) and arCaaSVersion: {name, type, bytes}, or null. */
    java.util.function.BiFunction<String, Map<String, String>, Object[]> assets = (user, p) -> null;
    long quota = 5L * 1024 * 1024 * 1024;
    /** The PreferredClientVersion GET_SERVER_INFO reports; the legacy digital assets are offered below 128. */
    String serverVersion = "199.0";
    final DigitalAssets dam = new DigitalAssets();
    String licenseType;
    private int idCounter;
    private long clock;

    /** Reads users.properties: one line per user, {@code id=password,Full Name,email}. */
    void loadUsers(InputStream in) throws IOException {
        Properties p = new Properties();
        p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        for (String id : new java.util.TreeSet<>(p.stringPropertyNames())) {
            String[] v = p.getProperty(id).split(",", 3);
            addUser(id, v[0].trim(), v.length > 1 ? v[1].trim() : id, v.length > 2 ? v[2].trim() : id + "@localhost");
        }
    }

    /** A user with a home folder. */
    void addUser(String id, String password, String fullName, String email) {
        User u = new User();
        u.id = id;
        u.password = password;
        u.fullName = fullName;
        u.email = email;
        users.put(id, u);
        Node root = new Node();
        root.guid = rootGuid(id);
        root.folder = true;
        root.name = u.fullName;
        root.owner = root.creator = root.modifier = id;
        root.created = root.modified = now();
        nodes.put(root.guid, root);
    }

    static String rootGuid(String user) {
        return "F:USER:" + user;
    }

    /** A strictly rising time, so items made in one millisecond still sort by age. */
    long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    String newGuid() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    String newId() {
        return String.valueOf(++idCounter);
    }

    Node newFolder(String parent, String name, String user) {
        Node n = new Node();
        n.guid = newGuid();
        n.folder = true;
        n.name = name;
        n.parent = parent;
        n.owner = nodes.get(parent).owner;
        n.creator = n.modifier = user;
        n.created = n.modified = now();
        nodes.put(n.guid, n);
        touch(parent, user);
        return n;
    }

    Node newFile(String parent, String name, String user) {
        Node n = new Node();
        n.guid = newGuid();
        n.name = name;
        n.parent = parent;
        n.owner = nodes.get(parent).owner;
        n.creator = n.modifier = user;
        n.created = n.modified = now();
        nodes.put(n.guid, n);
        touch(parent, user);
        return n;
    }

    Rev addRevision(Node n, byte[] data, String originalName, String format, String user) {
        Rev r = new Rev();
        Rev last = n.revs.isEmpty() ? null : n.revs.get(n.revs.size() - 1);
        // a file's revision numbers count its own revisions from 1
        r.id = last == null ? 1 : last.id + 1;
        r.label = last == null ? 1 : last.label + 1;
        r.data = data;
        r.name = originalName;
        r.format = format != null ? format : formatOf(originalName);
        r.creator = user;
        r.created = now();
        n.revs.add(r);
        n.modified = r.created;
        n.modifier = user;
        return r;
    }

    void touch(String guid, String user) {
        Node n = guid == null ? null : nodes.get(guid);
        if (n != null) {
            n.modified = now();
            n.modifier = user;
        }
    }

    List<Node> children(Node folder, boolean trashedToo) {
        List<Node> out = new ArrayList<>();
        for (Node n : nodes.values())
            if (folder.guid.equals(n.parent) && (trashedToo || !n.trashed)) out.add(n);
        return out;
    }

    /** True when {@code n} is {@code ancestor} or lies below it. */
    boolean isWithin(Node n, Node ancestor) {
        for (Node c = n; c != null; c = c.parent == null ? null : nodes.get(c.parent))
            if (c == ancestor) return true;
        return false;
    }

    boolean inTrash(Node n) {
        for (Node c = n; c != null; c = c.parent == null ? null : nodes.get(c.parent))
            if (c.trashed) return true;
        return false;
    }

    long size(Node n) {
        if (!n.folder) {
            Rev r = n.latest();
            return r == null ? 0 : r.data.length;
        }
        long s = 0;
        for (Node c : children(n, false)) s += size(c);
        return s;
    }

    long used(String user) {
        long s = 0;
        for (Node n : nodes.values())
            if (!n.folder && user.equals(n.owner)) for (Rev r : n.revs) if (!r.deleted) s += r.data.length;
        return s;
    }

    /** Removes a node and everything below it for good, with its links, annotations and favorites. */
    void purge(Node n) {
        for (Node c : children(n, true)) purge(c);
        nodes.remove(n.guid);
        links.values().removeIf(l -> l.item.equals(n.guid));
        annotations.values().removeIf(a -> a.item.equals(n.guid));
        for (Set<String> f : favorites.values()) f.remove(n.guid);
    }

    Node copy(Node src, String parent, String name, String user) {
        Node c = src.folder ? newFolder(parent, name, user) : newFile(parent, name, user);
        c.description = src.description;
        c.tags = src.tags;
        if (!src.folder) {
            Rev r = src.latest();
            addRevision(c, r.data, r.name, r.format, user);
        } else {
            for (Node k : children(src, false)) copy(k, c.guid, k.name, user);
        }
        return c;
    }

    static String extension(String name) {
        int i = name == null ? -1 : name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1).toLowerCase();
    }

    static String formatOf(String name) {
        String t = java.net.URLConnection.guessContentTypeFromName(name == null ? "" : name.toLowerCase());
        switch (extension(name)) {
            case "txt": case "log": case "csv": case "md": return "text/plain";
            case "pdf": return "application/pdf";
            case "svg": return "image/svg+xml";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            default: return t != null ? t : "application/octet-stream";
        }
    }

    static String etag(Node n, Rev r) {
        return n.guid + "-" + r.id;
    }

    static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
