/*
 * Converts between prefixed ids such as fFolderGUID:GUID or fFileGUID:GUID and the bare GUIDs the
 * server uses. It also expands @-aliases such as @me into per-user folder GUIDs and back, and
 * validates ids, revisions, numeric ids and user ids. Static builders add prefixes; instance
 * methods validate and strip them, raising exceptions built by the SyncExceptionFactory taken from
 * the client. The alias table and the fixed folder list are filled only by the public constructor;
 * the unit-test instance leaves both empty, so alias input there goes through plain validation.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.InvalidUserException;
import oracle.webcenter.sync.exception.SyncExceptionFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides logic for mapping between "prefixed" Document Cloud GUIDs and attributes to plain GUIDs or other attributes.
 * It also contains validation logic to ensure the expected type of id is provided.
 */
public final class IdMapper {


    /**
     * Mapping of aliases that are allowed in place of actual GUIDs or that may be simplified in the opposite direction.
     * For example, instead of using "@me", you could use the actual user's folder's string key.
     */
    private final Map<String, String> ALIAS_MAP = new HashMap<>();
    /**
     * Maps an alias to a comma-separated id string that unaliasFolderGUIDList resolves again, so a
     * value may itself hold aliases or further lists.
     */
    private final Map<String, String> MULTI_ALIAS_MAP = new HashMap<>();

    /**
     * Entries keep the {user} placeholder, so the user id must be substituted before comparing
     * them against a real GUID.
     */
    public final List<String> FIXED_FOLDER_GUIDS = new ArrayList<>();

    public static final String CAAS_ASSET_ID_PREFIX = "arCaaSGUID:";
    public static final String CHANNEL_ID_PREFIX = "arChannelId:";
    public static final String AR_COLLECTION_ID_PREFIX = "arCollectionId:";
    /**
     * This has the same value as FOLDER_ID_PREFIX and CONTENT_TYPE_PREFIX, so isFolderId and
     * toFolderGUID accept these ids too, and their prefix alone cannot tell them apart.
     */
    public static final String REPOSITORY_ID_PREFIX = "fFolderGUID:";
    public static final String PATH_PREFIX = "path:";

    /**
     * Prefix for how folder GUIDs are expected to be provided
     */
    public static final String FOLDER_ID_PREFIX = "fFolderGUID:";

    /**
     * Prefix for how file GUIDs are expected to be provided
     */
    public static final String FILE_ID_PREFIX = "fFileGUID:";


    /**
     * Prefix for how content type are expected to be provided
     */
    public static final String CONTENT_TYPE_PREFIX = "fFolderGUID:";


    /**
     * The default prefix set for validateId: file and folder only, so ids with the channel,
     * collection, asset or path prefix are rejected unless their prefix is passed explicitly.
     */
    private static final String[] ALL_PREFIXES = new String[]{FILE_ID_PREFIX, FOLDER_ID_PREFIX};

    private final SyncExceptionFactory exceptionFactory;

    public static IdMapper createForUnitTest() {
        return new IdMapper();
    }

    /**
     * The exception factory is created with a null client, and no aliases are loaded.
     */
    private IdMapper() {
        this.exceptionFactory = new SyncExceptionFactory(null);
    }

    public IdMapper(final SyncClientImpl clientImpl) {
        this.exceptionFactory = clientImpl.exceptionFactory;
        initAliases();
        initFixedFolderGUIDS();
    }

    /**
     * Trims first and returns null for null or blank input, e.g. " abc " gives fFolderGUID:abc;
     * the file, channel and collection builders below concatenate without trimming, so a null GUID
     * there becomes the text null.
     */
    public static String idFromFolderGUID(final String folderGUID) {
        final String stripped = StringUtils.stripToNull(folderGUID);
        return (stripped != null) ? FOLDER_ID_PREFIX + stripped : null;
    }

    public static String idFromFileGUID(final String fileGUID) {
        return FILE_ID_PREFIX + fileGUID;
    }

    public static String idFromChannelGuid(final String channelGuid) {
        return CHANNEL_ID_PREFIX + channelGuid;
    }

    public static String idFromARCollectionGuid(final String arCollectionGuid) {
        return AR_COLLECTION_ID_PREFIX + arCollectionGuid;
    }

    public static String idFromRepositoryGUID(final String repositoryGUID) {
        final String stripped = StringUtils.stripToNull(repositoryGUID);
        return (stripped != null) ? REPOSITORY_ID_PREFIX + stripped : null;
    }

    /**
     * This is only a prefix test: it returns false for null and true for fFolderGUID: with nothing
     * after it, which validateId would reject.
     */
    public static boolean isFolderId(final String id) {
        return id != null && id.startsWith(FOLDER_ID_PREFIX);
    }

    public static boolean isFileId(final String id) {
        return id != null && id.startsWith(FILE_ID_PREFIX);
    }

    public static boolean isPathId(final String id) {
        return id != null && id.startsWith(PATH_PREFIX);
    }

    /**
     * Checks against the folder prefix alone and then strips it, e.g. fFolderGUID:F:USER:u1 yields
     * F:USER:u1.
     */
    public String toFolderGUID(final String folderId) throws InvalidIdException {
        validateId(folderId, FOLDER_ID_PREFIX);
        return folderId.substring(FOLDER_ID_PREFIX.length());
    }

    public String toFileGUID(final String fileId) throws InvalidIdException {
        validateId(fileId, FILE_ID_PREFIX);
        return fileId.substring(FILE_ID_PREFIX.length());
    }

    /**
     * Strips a folder or file prefix when one is present; any other id, including null, path ids
     * and aliases, comes back unchanged and unvalidated.
     */
    public String toGUID(final String id) throws InvalidIdException {
        if (isFolderId(id)) {
            return toFolderGUID(id);
        } else if (isFileId(id)) {
            return toFileGUID(id);
        }
        return id;
    }

    public String unaliasFolderGUID(final String folderId, final String userId) throws InvalidIdException {
        String derefed = folderId;
        if (ALIAS_MAP.containsKey(folderId)) {
            derefed = (FOLDER_ID_PREFIX + ALIAS_MAP.get(folderId)).replace("{user}", userId); // e.g. F:USER:{user}
        } else {
            validateId(folderId, FOLDER_ID_PREFIX);
        }
        return derefed;
    }

    public String unaliasFolderGUIDList(final String folderId, final String userId) throws InvalidIdException {
        String derefed = folderId;
        if (MULTI_ALIAS_MAP.containsKey(folderId)) {
            derefed = MULTI_ALIAS_MAP.get(folderId);
            derefed = unaliasFolderGUIDList(derefed, userId);
        } else if (StringUtils.contains(folderId, ',')) {
            // StringUtils.split drops empty tokens, so a,,b resolves as two entries and empty
            // entries vanish instead of failing validation.
            final String[] strs = StringUtils.split(folderId, ',');
            for (int i = 0; i < strs.length; i++) {
                strs[i] = unaliasFolderGUIDList(strs[i], userId);
            }
            derefed = StringUtils.join(strs, ',');
        } else {
            derefed = unaliasFolderGUID(folderId, userId); // from alias to folderId
        }
        return derefed;
    }


    public void validateId(final String id) throws InvalidIdException {
        validateId(id, ALL_PREFIXES);
    }

    public void validateIds(final Collection<String> ids) throws InvalidIdException {
        validateIds(ids, ALL_PREFIXES);
    }

    /**
     * An empty collection passes; a null one throws NullPointerException at the loop, which
     * validateIdsCanNotBeNull avoids by rejecting both first.
     */
    public void validateIds(final Collection<String> ids, final String... prefix) throws InvalidIdException {
        for (final String id : ids) {
            validateId(id, prefix);
        }
    }

    public void validateIdsCanNotBeNull(final Collection<String> ids, final String... prefix) throws InvalidIdException {
        if (ids == null || ids.size() < 1) {
            throw new InvalidIdException();
        }
        validateIds(ids, prefix);
    }

    /**
     * StringUtils.split returns null for null input, so the loop then throws NullPointerException,
     * and a string of only commas yields no tokens and passes.
     */
    public void validateStringOfIds(final String ids, final String... prefix) throws InvalidIdException {
        final String[] tokens = StringUtils.split(ids, ",");
        for (String token : tokens) {
            validateId(token, prefix);
        }
    }

    /**
     * Only blank strings are rejected here, so a lone comma still reaches validateStringOfIds and
     * passes with nothing checked.
     */
    public void validateStringOfIdsCanNotBeNull(final String ids, final String... prefix) throws InvalidIdException {
        if (StringUtils.stripToNull(ids) == null) {
            throw new InvalidIdException();
        }
        validateStringOfIds(ids, prefix);
    }

    /**
     * The first prefix that matches, in the given order, wins, and the rest must be non-empty; a
     * null or empty prefix array means ALL_PREFIXES. For example, fFileGUID: alone fails as an
     * empty GUID, abc fails listing the expected prefixes, and the GUID part is never trimmed, so
     * trailing spaces count as a GUID.
     */
    public void validateId(final String id, final String... prefix) throws InvalidIdException {
        validateNotEmpty(id);

        String[] allPrefixes = prefix;
        if (allPrefixes == null || allPrefixes.length == 0) {
            allPrefixes = ALL_PREFIXES;
        }

        String matched = null;
        for (String p : allPrefixes) {
            if (id.startsWith(p)) {
                matched = p;
                break;
            }
        }
        if (matched == null) {
            throw exceptionFactory.createException(InvalidIdException.class, "Id is invalid, it is not of the format PREFIX:GUID : {0}, prefixes expected to be one of {1}", id, Arrays.toString(allPrefixes));
        } else {
            String guid = id.substring(matched.length());
            if (guid.isEmpty()) {
                throw invalidId(" Id is invalid, the GUID is empty : {0}", id);
            }
        }
    }

    public void validateFileId(final String fileId) {
        validateId(fileId, IdMapper.FILE_ID_PREFIX);
    }

    /**
     * StringUtils.isEmpty lets whitespace-only ids through; they then fail only if no prefix
     * matches.
     */
    public void validateNotEmpty(final String id) throws InvalidIdException {
        if (StringUtils.isEmpty(id)) {
            throw invalidId("Id is invalid, it is null/empty :{0}", id);
        }
    }

    private InvalidIdException invalidId(final String format, final String value) {
        return exceptionFactory.createException(InvalidIdException.class, format, value);
    }

    /**
     * Validates a revision id.  Null/empty values are allowed, and will return "@latest".  Valid values are "@latest",
     * "@latestReleased" (if allowed by the underlying service) or any numeric value.
     *
     * @param revisionId
     * @param allowLatestReleased
     * @return The revision ID as given (not trimmed), or @latest if blank, or @latestReleased if supported by the underlying
     * service and was requested.
     */
    protected String validateRevision(final String revisionId, final boolean allowLatestReleased) throws InvalidRequestException {
        // if null/empty, use @latest
        final String rev = StringUtils.defaultIfBlank(revisionId, "@latest");
        // The special names match only with exact case, so @Latest goes to the numeric check and
        // fails.
        if ("@latest".equals(rev) || (allowLatestReleased && "@latestReleased".equals(rev))) {
            // OK
        } else {
            try {
                // parseInt accepts a leading sign, so -1 and +3 pass, while spaces, decimals and
                // values above Integer.MAX_VALUE are refused.
                Integer.parseInt(rev);
            } catch (NumberFormatException ex) {
                throw invalidRequest("Invalid revision, {0}", rev);
            }
        }
        return rev;
    }

    protected void validateConversationId(final String conversationId) throws InvalidRequestException {
        validateLongId(conversationId, "Invalid annotation's conversation Id, {0}");

    }

    protected void validateConversationMessageId(final String messageId) throws InvalidRequestException {
        validateLongId(messageId, "Invalid annotation's message Id, {0}");
    }

    /**
     * isNumeric accepts only digit characters, so signs, decimals and spaces fail; there is no
     * length check, so a digit string too long for a long still passes.
     */
    protected void validateLongId(final String id, String errorMessage) throws InvalidRequestException {
        if (StringUtils.stripToNull(id) == null) {
            throw invalidRequest(errorMessage, id);
        } else if (!StringUtils.isNumeric(id)) {
            throw invalidRequest(errorMessage, id);
        }
    }

    /**
     * A null or empty collection fails before any element is checked, and each element must then
     * contain a non-whitespace character.
     */
    public void validateUserIds(final Collection<String> userIds) throws InvalidUserException {
        if (userIds == null || userIds.size() < 1) {
            throw invalidUserId("Invalid userIds specified, {0}", "Null/Empty user list");
        }

        for (final String userId : userIds) {
            validateUserId(userId);
        }
    }

    public void validateUserId(final String userId) {
        if (StringUtils.stripToNull(userId) == null) {
            throw invalidUserId("Invalid userId Id, {0}", userId);
        }
    }

    private InvalidUserException invalidUserId(final String format, final String value) {
        return exceptionFactory.createException(InvalidUserException.class, format, value);
    }

    private InvalidRequestException invalidRequest(final String format, Object... args) {
        return exceptionFactory.createException(InvalidRequestException.class, format, args);
    }

    /**
     * Three aliases share the user-folder template, so reverseLookupAliases returns all three for
     * that folder; reverseLookupAliases relies on every template starting with F:.
     */
    private void initAliases() {
        ALIAS_MAP.put("@me", "F:USER:{user}");
        ALIAS_MAP.put("@cloudHome", "F:USER:{user}");
        ALIAS_MAP.put("@syncHome", "F:USER:{user}");
        ALIAS_MAP.put("@trash", "F:TRASH:{user}");
        ALIAS_MAP.put("@collections", "F:COLLECTION:{user}");
        ALIAS_MAP.put("@digitalAssets", "F:DIGITALASSETS:{user}");
        ALIAS_MAP.put("@repositories", "F:REPOSITORIES:{user}");
    }

    private void initFixedFolderGUIDS() {
        FIXED_FOLDER_GUIDS.add("F:USER:{user}");
        FIXED_FOLDER_GUIDS.add("F:TRASH:{user}");
    }

    /**
     * Joins with bare commas, the form that validateStringOfIds and unaliasFolderGUIDList split
     * on; a null collection gives null, and null elements become empty strings.
     */
    public static String getIdStringFromList(final Collection<String> items) {
        return StringUtils.join(items, ',');
    }

    public Iterable<String> reverseLookupAliases(final String itemId, final String userId) {
        if (isPathId(itemId)) {
            return Collections.emptyList();
        } else if (itemId == null) {
            return Collections.emptyList();
        }
        final String derefed = unaliasFolderGUID(itemId, userId);
        final String derefedGUID = toFolderGUID(derefed);
        if (derefedGUID.startsWith("F:")) {
            final List<String> aliases = new ArrayList<>(4);
            for (final Map.Entry<String, String> aliasToFolderGUIDEntry : ALIAS_MAP.entrySet()) {
                final String guidPart = aliasToFolderGUIDEntry.getValue();
                if (guidPart.replace("{user}", userId).equals(derefedGUID)) {
                    aliases.add(aliasToFolderGUIDEntry.getKey());
                }
            }
            return aliases;
        }
        return Collections.emptyList();
    }
}
