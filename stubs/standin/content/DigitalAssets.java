// Stand-in for the content server's legacy digital assets: collections of a user (folders under the
// collections root F:COLLECTION:<user>) holding files of the content store, each file's approval state
// (xApprovalState) and the approval policy of a collection (xApprovalPolicy), with the calls that list,
// search, fill, empty and delete collections and submit, approve and reject their files.
// Part of the stand-in content server in stubs/ (not the product's server).
package standin.content;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.content.Binder.Fail;
import standin.content.Services.Req;
import standin.content.Store.Node;

final class DigitalAssets {
    static final String ROOT = "F:COLLECTION:";
    private static final Pattern STATE = Pattern.compile("xApprovalState\\s*<[^>]*>\\s*`(\\w+)`");
    private static final Pattern FORMAT = Pattern.compile("dFormat\\s*<[^>]*>\\s*`([^`]*)`");

    /** Collection GUID to the GUIDs of its files, in the order added. */
    private final Map<String, Set<String>> m_members = new LinkedHashMap<>();
    /** Collections whose files are approved by their managers (approval policy collectionManager). */
    private final Set<String> m_approval = new LinkedHashSet<>();
    /** File GUID to its approval state: draft, pending, approved, rejected. */
    private final Map<String, String> m_states = new LinkedHashMap<>();

    /** Serves the digital asset calls, or gives null for any other call. */
    Binder call(Services v, Req r) {
        switch (r.service) {
            case "FLD_BROWSE":
                String id = r.list("items").isEmpty() ? "" : r.list("items").get(0);
                if (!id.replace("fFolderGUID:", "").startsWith(ROOT)) return null;
                root(v.s, id.replace("fFolderGUID:", "").substring(ROOT.length()));
                return meta(v.browseFolder(r), new ArrayList<>(m_members.keySet()), v.s);
            case "GET_SEARCH_RESULTS":
                if (r.get("fFolderName") == null && (r.get("item") == null || !m_members.containsKey(v.find(r.get("item"), r).guid))) return null;
                return search(v, r);
            case "FLD_GET_ITEM_COLLECTIONS": {
                Node n = v.need(r.get("item"), r, 0, Services.D_VIEW);
                Binder b = new Binder().set("Collections", new ArrayList<>());
                List<String> in = new ArrayList<>();
                for (Map.Entry<String, Set<String>> e : m_members.entrySet())
                    if (e.getValue().contains(n.guid) && v.role(v.s.nodes.get(e.getKey()), r) != null) {
                        in.add(e.getKey());
                        b.row("Collections", v.row(v.s.nodes.get(e.getKey()), r));
                    }
                return meta(b, in, v.s);
            }
            case "FLD_ADD_TO_COLLECTION":
            case "FLD_REMOVE_FROM_COLLECTION": {
                boolean add = r.service.equals("FLD_ADD_TO_COLLECTION");
                Node c = collection(v, r, add ? Services.F_ADD : Services.SH_W);
                for (String item : r.list("items")) {
                    Node n = add ? v.needLive(item, r, 0, Services.D_VIEW) : v.find(item, r);
                    if (n.folder) throw new Fail(-97, "!csFldDoesNotExist," + item, "Only files go into collections");
                    if (add) {
                        m_members.get(c.guid).add(n.guid);
                        m_states.putIfAbsent(n.guid, "draft");
                    } else {
                        m_members.get(c.guid).remove(n.guid);
                    }
                }
                return new Binder();
            }
            case "FLD_DELETE_COLLECTION": {
                Node c = collection(v, r, Services.F_DEL);
                if (!r.user.equals(c.owner)) throw new Fail(-18, "!csFldNoPermissionToOperation", "Only the owner deletes a collection");
                v.s.nodes.remove(c.guid);
                m_members.remove(c.guid);
                m_approval.remove(c.guid);
                return new Binder();
            }
            case "FLD_SUBMIT_ITEMS_FOR_APPROVAL":
                return review(v, r, Services.F_ADD, "pending", "draft", "rejected");
            case "FLD_APPROVE_ITEMS":
                return review(v, r, Services.SH_W, "approved", "pending");
            case "FLD_REJECT_ITEMS":
                return review(v, r, Services.SH_W, "rejected", "pending");
            case "FLD_GET_INDEXING_STATUS":
                v.need(r.get("item"), r, 0, Services.D_VIEW);
                return new Binder().put("isIndexingDone", "1");
            default:
                return null;
        }
    }

    /** The collections root of a user, made when first asked for. */
    private static Node root(Store s, String user) {
        Node root = s.nodes.get(ROOT + user);
        if (root == null && s.users.containsKey(user)) {
            root = new Node();
            root.guid = ROOT + user;
            root.folder = true;
            root.name = "Collections";
            root.owner = root.creator = root.modifier = user;
            root.created = root.modified = s.now();
            s.nodes.put(root.guid, root);
        }
        return root;
    }

    /** Adds a collection for its owner (test data); returns its GUID. */
    String addCollection(Store s, String user, String name, boolean approval) {
        Node c = s.newFolder(root(s, user).guid, name, user);
        m_members.put(c.guid, new LinkedHashSet<>());
        if (approval) m_approval.add(c.guid);
        return c.guid;
    }

    /** Adds a file to a collection (test data). */
    void addToCollection(String collectionGuid, String fileGuid) {
        m_members.get(collectionGuid).add(fileGuid);
        m_states.putIfAbsent(fileGuid, "draft");
    }

    String state(String fileGuid) {
        return m_states.get(fileGuid);
    }

    List<String> members(String collectionGuid) {
        return new ArrayList<>(m_members.get(collectionGuid));
    }

    /** The collection a call names, which the caller may act on with the given folder permission. */
    private Node collection(Services v, Req r, long bit) {
        String id = r.get("collection") != null ? r.get("collection") : r.get("item");
        Node c = v.needLive(id, r, bit, 0);
        if (!m_members.containsKey(c.guid)) throw new Fail(-16, "!csFldDoesNotExist," + id, id + " is not a collection");
        return c;
    }

    /** Moves the named files of a collection from one of the given states to the new one. */
    private Binder review(Services v, Req r, long bit, String to, String... from) {
        Node c = collection(v, r, bit);
        if (!m_approval.contains(c.guid)) throw new Fail(-97, "!csCollectionHasNoApprovalPolicy", c.name + " needs no approval");
        List<String> guids = new ArrayList<>();
        for (String item : r.list("items")) {
            Node n = v.find(item, r);
            if (!m_members.get(c.guid).contains(n.guid)) throw new Fail(-16, "!csFldDoesNotExist," + item, n.name + " is not in " + c.name);
            if (!java.util.Arrays.asList(from).contains(m_states.getOrDefault(n.guid, "draft")))
                throw new Fail(-97, "!csInvalidApprovalState," + item, n.name + " is " + m_states.get(n.guid));
            guids.add(n.guid);
        }
        for (String g : guids) m_states.put(g, to);
        return new Binder();
    }

    /** The files of one collection (item), or of every collection the caller sees, matching the query. */
    private Binder search(Services v, Req r) {
        String q = r.get("QueryText") == null ? "" : r.get("QueryText");
        List<String> states = new ArrayList<>(), formats = new ArrayList<>();
        for (Matcher m = STATE.matcher(q); m.find(); ) states.add(m.group(1).toLowerCase(Locale.ROOT));
        for (Matcher m = FORMAT.matcher(q); m.find(); ) formats.add(m.group(1));
        List<String> terms = Services.terms(STATE.matcher(FORMAT.matcher(q).replaceAll(" ")).replaceAll(" ").replaceAll("<(OR|AND)>", " "));
        Node only = r.get("item") != null ? v.find(r.get("item"), r) : null;
        Set<String> files = new LinkedHashSet<>();
        for (Map.Entry<String, Set<String>> e : m_members.entrySet())
            if ((only == null || only.guid.equals(e.getKey())) && v.role(v.s.nodes.get(e.getKey()), r) != null) files.addAll(e.getValue());
        List<Node> hits = new ArrayList<>();
        for (String g : files) {
            Node n = v.s.nodes.get(g);
            if (n == null || v.s.inTrash(n) || !Services.matches(n, terms)) continue;
            if (!states.isEmpty() && !states.contains(m_states.get(g))) continue;
            boolean format = formats.isEmpty();
            for (String f : formats) format |= n.latest().format.contains(f);
            if (format) hits.add(n);
        }
        hits.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        if ("Desc".equalsIgnoreCase(r.get("SortOrder"))) java.util.Collections.reverse(hits);
        Binder b = new Binder().put("TotalRows", hits.size()).set("SearchResults", new ArrayList<>()).set("SearchResultNavigation", new ArrayList<>());
        for (Node n : Services.page(hits, r.num("StartRow", 1) - 1, r.num("ResultCount", 20))) {
            Map<String, String> row = v.row(n, r);
            row.put("xApprovalState", m_states.get(n.guid));
            b.row("SearchResults", row);
        }
        return b;
    }

    /** Adds the metadata rows of the collections (approval policy, tags) to a reply. */
    private Binder meta(Binder b, List<String> collections, Store s) {
        List<Map<String, String>> rows = b.sets.computeIfAbsent("dDefaultFolderMetaCollection", k -> new ArrayList<>());
        rows.removeIf(row -> collections.contains(row.get("dIdentifier")));
        for (String g : collections) {
            Node c = s.nodes.get(g);
            if (c == null) continue;
            Map<String, String> row = new LinkedHashMap<>();
            row.put("dIdentifier", g);
            row.put("xTags", c.tags);
            row.put("xApprovalPolicy", m_approval.contains(g) ? "collectionManager" : "none");
            rows.add(row);
        }
        return b;
    }
}
