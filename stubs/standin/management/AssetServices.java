// Stand-in for the content server's asset-repository IdcService calls (AR_*) the app makes through
// the documents SDK: repositories, channels, content types, collections, languages, asset search,
// asset info, upload, delete, tags, collections and channels of an asset, submit, approve, reject,
// annotations.
// Answers with JSON binders in the content server's form (stubs/README.md) on the same in-memory
// data as the management REST stand-in; the stand-in content server hands these services over.
// Not the product's server.
package standin.management;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.management.Model.Collection;
import standin.management.Model.Item;
import standin.management.Model.Repository;

final class AssetServices {
    private final Model m;

    AssetServices(Model model) {
        m = model;
    }

    /** A service error: StatusCode, StatusMessageKey and StatusMessage in LocalData. */
    private static final class Fail extends RuntimeException {
        final int code;
        final String key;

        Fail(int code, String key, String message) {
            super(message);
            this.code = code;
            this.key = key;
        }
    }

    /** Reply binder: LocalData and result sets of rows. */
    private static final class Binder {
        final Map<String, String> local = new LinkedHashMap<>();
        final Map<String, List<Map<String, String>>> sets = new LinkedHashMap<>();

        Binder put(String k, Object v) {
            if (v != null) local.put(k, String.valueOf(v));
            return this;
        }

        List<Map<String, String>> set(String name) {
            return sets.computeIfAbsent(name, k -> new ArrayList<>());
        }

        String json() {
            JsonObject root = new JsonObject(), ld = new JsonObject(), rs = new JsonObject();
            local.forEach(ld::addProperty);
            for (Map.Entry<String, List<Map<String, String>>> e : sets.entrySet()) {
                List<String> fields = new ArrayList<>();
                for (Map<String, String> row : e.getValue()) for (String f : row.keySet()) if (!fields.contains(f)) fields.add(f);
                JsonArray fa = new JsonArray(), rows = new JsonArray();
                for (String f : fields) {
                    JsonObject fo = new JsonObject();
                    fo.addProperty("name", f);
                    fa.add(fo);
                }
                for (Map<String, String> row : e.getValue()) {
                    JsonArray ra = new JsonArray();
                    for (String f : fields) ra.add(row.get(f));
                    rows.add(ra);
                }
                JsonObject set = new JsonObject();
                set.add("fields", fa);
                set.add("rows", rows);
                rs.add(e.getKey(), set);
            }
            root.add("LocalData", ld);
            root.add("ResultSets", rs);
            return root.toString();
        }
    }

    /** The caller's request: parameters (files as {name, type, bytes}). */
    private static final class Req {
        String user;
        Map<String, Object> p;

        String get(String k) {
            Object v = p.get(k);
            return v instanceof String && !((String) v).trim().isEmpty() ? ((String) v).trim() : null;
        }

        String need(String k) {
            String v = get(k);
            if (v == null) throw new Fail(-97, "!csRequiredParameterMissing," + k, "Parameter " + k + " is required");
            return v;
        }

        /** Comma-separated ids without their prefixes (fFileGUID:, arCollectionId:, ...). */
        List<String> ids(String k) {
            List<String> out = new ArrayList<>();
            if (get(k) != null) for (String s : get(k).split(",")) if (!s.trim().isEmpty()) out.add(bare(s.trim()));
            return out;
        }

        int num(String k, int def) {
            try {
                return get(k) == null ? def : Integer.parseInt(get(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static String bare(String id) {
        return id.substring(id.indexOf(':') + 1);
    }

    /** A JSON binder for the asset services, or null when the service is not one of them. */
    String call(String user, Map<String, Object> params) {
        Req r = new Req();
        r.user = user;
        r.p = params;
        String service = r.get("IdcService");
        Binder b;
        try {
            b = dispatch(service, r);
            if (b == null) return null;
            b.put("StatusCode", "0");
        } catch (Fail f) {
            b = new Binder().put("StatusCode", f.code).put("StatusMessageKey", "!" + f.key).put("StatusMessage", f.getMessage());
        }
        b.local.put("IdcService", service);
        return b.json();
    }

    private Binder dispatch(String service, Req r) {
        switch (String.valueOf(service)) {
            case "AR_BROWSE_REPOSITORIES": return browseRepositories(r);
            case "AR_GET_REPOSITORY_CONFIG": return repositoryConfig(repository(r, r.need("repository"), "viewer"), r);
            case "AR_BROWSE_CONTENT_TYPES": return contentTypes(r);
            case "AR_BROWSE_CHANNELS": return channels(r);
            case "AR_BROWSE_COLLECTIONS": return collections(r);
            case "AR_GET_CONFIGURED_LANGUAGES": return languages(r);
            case "AR_ASSET_INFO": return assetInfo(r);
            case "AR_TAG_ASSET": return tag(r);
            case "AR_UPLOAD_DIGITAL_ASSET": return upload(r);
            case "AR_DELETE_ASSET": return delete(r);
            case "AR_ADD_TO_COLLECTION":
            case "AR_REMOVE_FROM_COLLECTION": return collect(r, service.equals("AR_ADD_TO_COLLECTION"));
            case "AR_GET_COLLECTIONS_ON_ASSET": return collectionsOn(r);
            case "AR_GET_CHANNELS_ON_ASSET": return channelsOn(r);
            case "AR_SUBMIT_FOR_APPROVAL": return status(r, "inreview");
            case "AR_APPROVE_ASSETS": return status(r, "approved");
            case "AR_REJECT_ASSETS": return status(r, "rejected");
            case "AR_SEARCH_ASSETS": return search(r);
            case "AR_GET_ANNOTATIONS": return annotations(r);
            case "AR_CREATE_ANNOTATION": return annotate(r);
            case "AR_DELETE_ANNOTATIONS":
            case "AR_RESTORE_ANNOTATIONS": return flag(r, service.equals("AR_DELETE_ANNOTATIONS") ? 1 : 0);
            default: return null;
        }
    }

    // ------------------------------------------------------------ rows

    static String date(long millis) {
        return Instant.ofEpochMilli(millis).toString();
    }

    /** A result-set row of key/value pairs; null values are left out. */
    static Map<String, String> row(Object... kv) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) if (kv[k + 1] != null) row.put((String) kv[k], String.valueOf(kv[k + 1]));
        return row;
    }

    private void user(Map<String, String> row, String field, String user) {
        if (user == null) return;
        row.put(field, user);
        row.put(field + "FullName", m.fullName(user));
        row.put(field + "LoginName", user);
        Model.User u = m.users.get(user);
        if (u != null) row.put(field + "Email", u.email);
    }

    /** Allowed-action bits of a repository role: view/download, add/edit, delete, and the matching share bits. */
    static long actions(String role) {
        if (role == null) return 0;
        long a = 1 | 2 | 4096;
        if (!role.equals("viewer")) a |= 4 | 8 | 8192 | 16384;
        if (role.equals("manager")) a |= 16 | 32768;
        return a;
    }

    private Map<String, String> repositoryRow(Repository r, String user) {
        Map<String, String> row = row("fFolderGUID", r.id, "fFolderName", r.name, "fFolderDescription", r.description,
                "fCreateDate", date(r.created), "fLastModifiedDate", date(r.updated), "dRoleName", r.roles.get(user),
                "dAllowedActions", actions(r.roles.get(user)));
        user(row, "fCreator", r.createdBy);
        user(row, "fLastModifier", r.updatedBy);
        user(row, "fOwner", r.createdBy);
        return row;
    }

    /** An asset or content item as the asset services give it (file fields plus the xAR* ones). */
    private Map<String, String> assetRow(Item i, String user) {
        Repository r = m.repositories.get(i.repositoryId);
        String role = r.roles.get(user), rev = String.valueOf(Math.max(1, i.versions.size()));
        Map<String, String> row = row("fFileGUID", i.fileGuid, "fItemGUID", i.fileGuid, "fFileName", i.name, "fItemName", i.name,
                "fFileDescription", i.description, "fParentGUID", r.id, "fApplication", i.asset() ? "framework" : "contentitem",
                "dRevLabel", rev, "dRevisionID", rev, "fCreateDate", date(i.created), "fLastModifiedDate", date(i.updated));
        if (i.asset()) {
            row.putAll(row("dExtension", Model.ext(i.name), "dFormat", i.mimeType, "dFileSize", i.versions.get(i.versions.size() - 1).length,
                    "dOriginalName", i.name, "dRendition1", i.mimeType.startsWith("image/") ? "T" : null,
                    "dAssetFormatType", i.fileGroup().toLowerCase(Locale.US)));
        }
        user(row, "fCreator", i.createdBy);
        user(row, "fLastModifier", i.updatedBy);
        user(row, "fOwner", i.createdBy);
        row.putAll(row("dRoleName", role, "dAllowedActions", actions(role), "dIdentifier", i.fileGuid, "xARCaaSGUID", i.id,
                "xARApprovalStatus", i.status, "xARLVSApprovalStatus", i.status, "xARCollections", String.join(",", i.collections),
                "xARContentType", i.type, "xARIsPublished", i.publishedVersion != null ? 1 : 0,
                "xARIsLatestPublished", i.version().equals(i.publishedVersion) ? 1 : 0, "xARIsTranslatable", i.asset() ? 0 : 1,
                "xARLanguageIsMaster", i.master ? 1 : 0, "xARLanguageValue", i.asset() ? "" : i.language,
                "xARLanguageVariationSetId", i.varSetId, "xARPublishedChannels", String.join(",", i.published),
                "xARLVSPublishedChannels", String.join(",", i.published), "xARTargetedChannels", String.join(",", i.channels),
                "xARPublishedVersion", i.publishedVersion, "xARTags", String.join(",", i.tags), "repositoryId", r.id, "repositoryName", r.name));
        return row;
    }

    private Repository repository(Req r, String id, String role) {
        Repository repo = m.repositories.get(bare(id));
        if (repo == null || m.role(r.user, repo.id) == null) throw new Fail(-16, "csAssetsRepositoryNotFound," + id, "Repository " + id + " not found");
        if (!m.atLeast(r.user, repo.id, role)) throw new Fail(-18, "csAssetsNoAccess," + id, "No " + role + " access to repository " + repo.name);
        return repo;
    }

    private Item asset(Req r, String id) {
        String bare = bare(id);
        for (Item i : m.items.values())
            if ((i.fileGuid.equals(bare) || i.id.equals(bare)) && m.canSee(r.user, i)) return i;
        throw new Fail(-16, "csAssetsUnableToGetAssetInfo," + id, "Asset " + id + " not found");
    }

    private static void page(Binder b, List<Map<String, String>> rows, String set, int start, int count, String total) {
        List<Map<String, String>> out = b.set(set);
        for (int k = Math.max(0, start); k < Math.min(rows.size(), start + Math.max(0, count)); k++) out.add(rows.get(k));
        b.put(total, rows.size());
    }

    private static Comparator<Map<String, String>> sort(String field, String order, String def) {
        String f = field != null ? field : def;
        Comparator<Map<String, String>> c = Comparator.comparing(row -> String.valueOf(row.get(f)).toLowerCase(Locale.US));
        return order != null && order.toLowerCase(Locale.US).startsWith("desc") ? c.reversed() : c;
    }

    // ------------------------------------------------------------ repositories

    private Binder browseRepositories(Req r) {
        String min = r.get("dRoleName");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Repository repo : m.repositories.values())
            if (repo.roles.containsKey(r.user) && (min == null || m.atLeast(r.user, repo.id, role(min)))) rows.add(repositoryRow(repo, r.user));
        rows.sort(sort(r.get("itemSortField"), r.get("itemSortOrder"), "fFolderName"));
        Binder b = new Binder();
        page(b, rows, "Items", r.num("itemStartRow", 0), r.num("itemCount", 50), "TotalItemsCount");
        return b;
    }

    private static String role(String name) {
        String n = name.toLowerCase(Locale.US);
        return n.equals("owner") ? "manager" : Arrays.asList(Model.ROLES).contains(n) ? n : "viewer";
    }

    private Binder repositoryConfig(Repository repo, Req r) {
        Binder b = new Binder().put("repository", "fFolderGUID:" + repo.id).put("dAllowedActions", actions(repo.roles.get(r.user)))
                .put("dRoleName", repo.roles.get(r.user));
        b.set("RepositoryInfo").add(row("name", repo.name, "description", repo.description, "defaultLanguage", repo.defaultLanguage,
                "languageOptions", String.join(",", repo.languages)));
        for (String c : repo.channels) b.set("Channels").add(channelRow(m.channels.get(c)));
        for (String t : repo.types) b.set("ContentTypes").add(row("fFolderGUID", t, "fFolderName", m.types.containsKey(t) ? m.types.get(t).displayName : t));
        b.set("Channels");
        b.set("ContentTypes");
        return b;
    }




    private Binder contentTypes(Req r) {
        List<Map<String, String>> rows = new ArrayList<>();
        Binder b = new Binder();
        for (Model.Type t : m.types.values()) {
            Map<String, String> row = row("fFolderGUID", t.name, "fFolderName", t.displayName, "fFolderDescription", t.description,
                    "fCreateDate", date(0), "fLastModifiedDate", date(0));
            for (String f : new String[] {"fCreator", "fLastModifier", "fOwner"}) user(row, f, m.users.keySet().iterator().next());
            rows.add(row);
            b.set("dDefaultFolderMetaCollection").add(row("dIdentifier", t.name, "xCaaSGUID", t.name));
        }
        page(b, rows, "ContentTypes", r.num("folderStartRow", 0), r.num("folderCount", 50), "TotalItemsCount");
        return b;
    }

    // ------------------------------------------------------------ channels, collections, languages

    private Map<String, String> channelRow(Model.Channel c) {
        Map<String, String> row = row("arChannelId", c.id, "arChannelName", c.name, "arChannelDescription", c.description,
                "arChannelCreateDate", date(c.created), "arChannelLastModifiedDate", date(c.updated), "arIsSiteChannel", 0,
                "arChannelType", c.access, "arPublishPolicy", c.publishPolicy, "arLocalizationPolicy", c.policyId, "arIsSiteInTrash", 0);
        user(row, "arChannelCreator", c.createdBy);
        user(row, "arChannelLastModifier", c.updatedBy);
        return row;
    }

    private Binder channels(Req r) {
        List<Map<String, String>> rows = new ArrayList<>();
        Binder b = new Binder();
        for (Model.Channel c : m.channels.values()) {
            rows.add(channelRow(c));
            b.set("ChannelTokens").add(row("key", c.id, "name", "defaultToken", "value", c.token));
        }
        rows.sort(sort(r.get("itemSortField"), r.get("itemSortOrder"), "arChannelName"));
        page(b, rows, "Items", r.num("itemStartRow", 0), r.num("itemCount", 50), "TotalItemsCount");
        return b;
    }

    private Map<String, String> collectionRow(Collection c) {
        Map<String, String> row = row("arCollectionId", c.id, "arCollectionName", c.name, "arCollectionDescription", c.description,
                "arCollectionCreateDate", date(c.created), "arCollectionLastModifiedDate", date(c.updated), "repositoryId", c.repositoryId);
        user(row, "arCollectionCreator", c.createdBy);
        user(row, "arCollectionLastModifier", c.updatedBy);
        return row;
    }

    private Binder collections(Req r) {
        Repository repo = repository(r, r.need("repository"), "viewer");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Collection c : m.collections.values()) if (c.repositoryId.equals(repo.id)) rows.add(collectionRow(c));
        rows.sort(sort(r.get("itemSortField"), r.get("itemSortOrder"), "arCollectionName"));
        Binder b = new Binder();
        page(b, rows, "Items", r.num("itemStartRow", 0), r.num("itemCount", 50), "TotalItemsCount");
        return b;
    }



    private Binder languages(Req r) {
        Repository repo = repository(r, r.need("repository"), "viewer");
        List<String> langs = new ArrayList<>(repo.languages);
        if (!"0".equals(r.get("includeLanguageOptions"))) {
            for (String c : r.ids("channels")) {
                Model.Channel ch = m.channels.get(c);
                Model.Policy p = ch == null || ch.policyId == null ? null : m.policies.get(ch.policyId);
                if (p != null) for (String l : p.required) if (!langs.contains(l)) langs.add(l);
            }
        } else {
            langs.retainAll(List.of(repo.defaultLanguage));
        }
        Binder b = new Binder();
        for (String l : langs) {
            String[] lc = l.split("-");
            b.set("Languages").add(row("id", l, "language", lc[0], "country", lc.length > 1 ? lc[1] : ""));
        }
        b.set("Languages");
        return b;
    }

    // ------------------------------------------------------------ assets

    private Binder assetInfo(Req r) {
        Item i = asset(r, r.need("item"));
        Binder b = new Binder();
        b.set("AssetInfo").add(assetRow(i, r.user));
        return b;
    }

    private Binder tag(Req r) {
        for (String id : r.ids("items")) {
            Item i = asset(r, id);
            repository(r, i.repositoryId, "contributor");
            if (r.get("removeTags") != null) for (String t : r.get("removeTags").split(",")) i.tags.remove(t.trim());
            if (r.get("addTags") != null)
                for (String t : r.get("addTags").split(",")) if (!t.trim().isEmpty() && !i.tags.contains(t.trim())) i.tags.add(t.trim());
            m.touch(i, r.user);
        }
        return new Binder();
    }

    /** A new asset from primaryFile, or a new version of item; duplicates of a name get a number. */
    private Binder upload(Req r) {
        Object f = r.p.get("primaryFile");
        if (!(f instanceof Object[])) throw new Fail(-97, "csRequiredParameterMissing,primaryFile", "No file given");
        Object[] file = (Object[]) f;
        String name = String.valueOf(file[0]);
        String type = file[1] != null ? String.valueOf(file[1]).split(";")[0] : guessType(name);
        byte[] data = (byte[]) file[2];
        Item i;
        if (r.get("item") != null) {
            i = asset(r, r.get("item"));
            repository(r, i.repositoryId, "contributor");
            i.versions.add(data);
            i.mimeType = type;
            m.touch(i, r.user);
        } else {
            Repository repo = repository(r, r.need("repository"), "contributor");
            String unique = name;
            for (int n = 1; taken(repo.id, unique); n++) {
                int dot = name.lastIndexOf('.');
                unique = dot < 0 ? name + "(" + n + ")" : name.substring(0, dot) + "(" + n + ")" + name.substring(dot);
            }
            i = m.addAsset(repo.id, unique, "application/octet-stream".equals(type) ? guessType(name) : type, data, r.user);
            if (r.get("tags") != null) for (String t : r.get("tags").split(",")) if (!t.trim().isEmpty()) i.tags.add(t.trim());
            for (String c : r.ids("channels")) if (repo.channels.contains(c)) i.channels.add(c);
            for (String c : r.ids("collections")) if (m.collections.containsKey(c)) i.collections.add(c);
        }
        Binder b = new Binder();
        b.set("AssetInfo").add(assetRow(i, r.user));
        return b;
    }

    private boolean taken(String repositoryId, String name) {
        for (Item i : m.items.values()) if (i.repositoryId.equals(repositoryId) && i.name.equalsIgnoreCase(name)) return true;
        return false;
    }

    private static String guessType(String name) {
        String t = java.net.URLConnection.guessContentTypeFromName(name);
        return t != null ? t : "application/octet-stream";
    }

    private Binder delete(Req r) {
        for (String id : r.ids("items")) {
            Item i = asset(r, id);
            repository(r, i.repositoryId, "contributor");
            m.items.remove(i.id);
            m.tasks.values().removeIf(t -> t.itemId.equals(i.id));
        }
        return new Binder();
    }

    private Binder collect(Req r, boolean add) {
        List<String> ids = r.ids("collections");
        for (String id : r.ids("items")) {
            Item i = asset(r, id);
            repository(r, i.repositoryId, "contributor");
            for (String c : ids) {
                Collection col = m.collections.get(c);
                if (col == null || !col.repositoryId.equals(i.repositoryId))
                    throw new Fail(-16, "csAssetsCollectionNotFound," + c, "Collection " + c + " not found in the asset's repository");
                if (add && !i.collections.contains(c)) i.collections.add(c);
                if (!add) i.collections.remove(c);
            }
            m.touch(i, r.user);
        }
        return new Binder();
    }

    private Binder collectionsOn(Req r) {
        Item i = asset(r, r.need("item"));
        Binder b = new Binder();
        b.set("CollectionInfo");
        for (String c : i.collections) if (m.collections.containsKey(c)) b.set("CollectionInfo").add(collectionRow(m.collections.get(c)));
        return b;
    }

    private Binder channelsOn(Req r) {
        Item i = asset(r, r.need("item"));
        Binder b = new Binder();
        b.set("Channels");
        for (String c : "1".equals(r.get("isPublishedTo")) ? i.published : i.channels)
            if (m.channels.containsKey(c)) b.set("Channels").add(channelRow(m.channels.get(c)));
        return b;
    }

    private Binder status(Req r, String status) {
        List<String> ids = r.ids("items");
        if (ids.isEmpty()) throw new Fail(-97, "csRequiredParameterMissing,items", "No items given");
        Binder b = new Binder();
        for (String id : ids) {
            Item i = asset(r, id);
            String why = m.setStatus(r.user, i, status);
            if (why != null) throw new Fail(-18, "csAssetsStatusChangeNotAllowed," + i.name, why);
            b.set("TaskList").add(row("taskWasSuccessful", 1, "taskMessage", i.name + ": " + status));
        }
        return b;
    }

    /** AR_SEARCH_ASSETS: filters by keyword, tags, asset kinds, content types, status, languages, collection, channel. */
    private Binder search(Req r) {
        Repository repo = repository(r, r.need("repository"), "viewer");
        String query = r.get("QueryText");
        String keyword = query == null ? null : query.replaceAll("(?s).*<qsch>(.*?)</qsch>.*", "$1").trim().toLowerCase(Locale.US);
        List<String> tags = r.ids("tags"), statuses = r.ids("status"), collections = r.ids("collection"), channels = r.ids("channel");
        String kinds = r.get("digitalAssetTypes") == null ? "all" : r.get("digitalAssetTypes").toLowerCase(Locale.US);
        String types = r.get("contentTypes") == null ? "all" : r.get("contentTypes");
        List<String> languages = r.ids("languages");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Item i : m.items.values()) {
            if (!i.repositoryId.equals(repo.id)) continue;
            if (keyword != null && !keyword.isEmpty() && !(i.name + " " + i.description + " " + i.tags + " " + i.fields).toLowerCase(Locale.US).contains(keyword)) continue;
            if (!tags.isEmpty() && java.util.Collections.disjoint(tags, i.tags)) continue;
            if (!statuses.isEmpty() && !statuses.contains(i.status)) continue;
            if (!collections.isEmpty() && java.util.Collections.disjoint(collections, i.collections)) continue;
            if (!channels.isEmpty() && java.util.Collections.disjoint(channels, i.channels)) continue;
            if (!languages.isEmpty() && !languages.contains(i.asset() ? "nonTranslatable" : i.language)) continue;
            if (i.asset() ? !kinds.equals("all") && !Arrays.asList(kinds.split(",")).contains(kind(i))
                    : !types.equals("all") && !Arrays.asList(types.split(",")).contains(i.type)) continue;
            rows.add(assetRow(i, r.user));
        }
        String sortField = r.get("SortField");
        rows.sort("fLastModifiedDate".equals(sortField) || sortField == null
                ? sort("fLastModifiedDate", r.get("SortOrder") == null ? "desc" : r.get("SortOrder"), null) : sort(sortField, r.get("SortOrder"), null));
        int start = r.num("StartRow", 0) - ("1".equals(r.get("isZeroBasedStartRow")) ? 0 : 1);
        Binder b = new Binder();
        page(b, rows, "SearchResults", start, r.num("ResultCount", 20), "TotalRows");
        Map<String, String> info = repositoryRow(repo, r.user);
        info.put("repositoryId", repo.id);
        info.put("repositoryName", repo.name);
        info.put("name", repo.name);
        b.set("RepositoryInfo").add(info);
        return b;
    }

    // ------------------------------------------------------------ annotations

    private Binder annotations(Req r) {
        Item i = asset(r, r.need("item"));
        String version = r.get("arCaaSVersion") != null ? r.get("arCaaSVersion") : r.get("dRevisionID");
        Binder b = new Binder();
        b.set("Annotations");
        for (Model.Note n : m.notes.values()) {
            if (!n.itemId.equals(i.id) || version != null && !version.equals(n.version)
                    || r.get("dLanguageValue") != null && !r.get("dLanguageValue").equals(n.language)) continue;
            Map<String, String> row = row("dAnnotationID", n.id, "fFileGUID", i.fileGuid, "dObjectID", i.id, "dRevisionID", n.version,
                    "dAnnotationInfo", n.info, "dPageNumber", n.page, "dAnnotationCreateDate", date(n.created), "dAnnotationFlags", n.flags,
                    "dConversationID", n.conversation, "dMessageID", n.message, "dLanguageValue", n.language, "dLanguageVariationSetID", n.setId);
            user(row, "dAnnotationCreator", n.creator);
            b.set("Annotations").add(row);
        }
        return b;
    }

    private Binder annotate(Req r) {
        Item i = asset(r, r.need("item"));
        Model.Note n = new Model.Note();
        n.itemId = i.id;
        n.version = r.get("arCaaSVersion") != null ? r.get("arCaaSVersion") : r.get("dRevisionID") != null ? r.get("dRevisionID") : i.version();
        n.info = r.need("dAnnotationInfo");
        n.page = r.num("dPageNumber", 1);
        n.creator = r.user;
        n.conversation = r.get("dConversationID");
        n.message = r.get("dMessageID");
        n.language = r.get("dLanguageValue");
        n.setId = r.get("dLanguageVariationSetID");
        m.notes.put(n.id, n);
        return new Binder().put("dAnnotationID", n.id);
    }

    /** Delete marks an annotation (flag 1), restore unmarks it; by id, or by conversation and message. */
    private Binder flag(Req r, int flags) {
        Item i = asset(r, r.need("item"));
        int hits = 0;
        for (Model.Note n : m.notes.values()) {
            boolean match = r.get("dAnnotationID") != null ? n.id.equals(r.get("dAnnotationID"))
                    : r.get("dMessageID") != null && r.get("dMessageID").equals(n.message) && String.valueOf(r.get("dConversationID")).equals(n.conversation);
            if (match && n.itemId.equals(i.id)) {
                n.flags = flags;
                hits++;
            }
        }
        if (hits == 0) throw new Fail(-16, "csAnnotationNotFound", "No such annotation");
        return new Binder();
    }

    /** Asset kind of the search filter: image, video, document, html or other. */
    static String kind(Item i) {
        String t = i.mimeType;
        return t.startsWith("image/") ? "image" : t.startsWith("video/") ? "video" : t.equals("text/html") ? "html"
                : t.startsWith("text/") || t.startsWith("application/pdf") || t.contains("officedocument") || t.contains("msword") ? "document" : "other";
    }
}
