/*
 * Implements the asset repository client by turning each call into a named server service request,
 * built with BaseService's idcGET/idcPOST helpers, and mapping the returned DataBinder result sets
 * into sync data objects. Most public methods check their IDs with the shared IdMapper before the
 * request is built. Any IdcClientException raised while building or running the request is turned
 * by exceptionMapper into a sync exception with a message specific to the operation. Single-item
 * overloads delegate to their collection variants, and browse methods share one pattern: offset
 * and limit parameters, a loop over result-set rows, and a TotalItemsCount clamped at zero. The
 * workflow checks (canSubmitForReview, canApprove, canReject, canPublish) decide locally from the
 * asset's approval status plus its capability or role name, with no server call. Repository
 * capabilities come from an allowed-actions number, or from a fixed default set when that value is
 * blank.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.impl.DataObjectEncodingUtils;
import oracle.webcenter.sync.client.ARPaginatedFilteredRequest;
import oracle.webcenter.sync.client.AssetCheckInRequest;
import oracle.webcenter.sync.client.AssetRepositoryService;
import oracle.webcenter.sync.client.AssetSearchRequest;
import oracle.webcenter.sync.client.BrowseRepositoriesRequest;
import oracle.webcenter.sync.client.PaginatedFilteredRequest;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.ARApprovalStatusEnum;
import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.ARCollectionList;
import oracle.webcenter.sync.data.ARLanguage;
import oracle.webcenter.sync.data.ARLanguageList;
import oracle.webcenter.sync.data.AllowedActions;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.AssetSearchResultList;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.Channel;
import oracle.webcenter.sync.data.ChannelAccessTypeEnum;
import oracle.webcenter.sync.data.ChannelList;
import oracle.webcenter.sync.data.ChannelToken;
import oracle.webcenter.sync.data.ConflictResolutionMethod;
import oracle.webcenter.sync.data.ContentType;
import oracle.webcenter.sync.data.ContentTypeList;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.Member;
import oracle.webcenter.sync.data.PublishPolicyEnum;
import oracle.webcenter.sync.data.Repository;
import oracle.webcenter.sync.data.RepositoryList;
import oracle.webcenter.sync.data.Resource;
import oracle.webcenter.sync.data.ShareRole;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.InvalidNameException;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.rest.OrderByParam;
import oracle.webcenter.sync.rest.PaginationParams;

import org.apache.commons.lang3.StringUtils;

/**
 * Asset Repository Service REST API Implementation
 */
public class AssetRepositoryServiceImpl extends BaseService implements AssetRepositoryService {

    /**
     * Lookup from a lowercase role name to its ShareRole, used to turn the dRoleName strings in
     * server responses back into enum values. The map is sized to the enum's constant count,
     * although one constant is left out.
     */
    final static Map<String, ShareRole> REPOS_ROLES = new HashMap<>(ShareRole.values().length);

    static {
        // Every ShareRole except Downloader is registered, so looking up a Downloader name, or any
        // name that is not registered, returns null.
        for (ShareRole role : ShareRole.values()) {
            if (role != ShareRole.Downloader) {
                REPOS_ROLES.put(role.name().toLowerCase(Locale.US), role);
            }
        }
    }

    /**
     * Taken from the owning client in the constructor, so this service validates and converts IDs
     * with the same mapper instance as the rest of that client.
     */
    private final IdMapper idMapper;

    /**
     * The SyncClientImpl is handed to BaseService, which supplies the request builders, syncClient
     * and exceptionMapper used throughout this class.
     */
    public AssetRepositoryServiceImpl(SyncClientImpl syncClient) {
        super(syncClient);
        this.idMapper = syncClient.idMapper;
    }

    /**
     * Creates a repository in one AR_CREATE_REPOSITORY call and builds the returned Repository
     * from the response with extractRepositoryInfo. Name and description are always sent; the
     * other arguments are optional.
     */
    @Override
    public Repository createRepository(String name, String description, List<String> channelIds,
                                       List<String> contentTypeIds, String defaultLanguage, String languageOptions) {
        try {
            IdcRequestBuilder builder = idcPOST("AR_CREATE_REPOSITORY");
            builder.param("name", name);
            builder.param("description", description);
            // stripToNull treats null, empty and whitespace-only values alike, so a language of "
            // " is not sent, while a value with padding such as " en " is sent unchanged.
            if (org.apache.commons.lang3.StringUtils.stripToNull(defaultLanguage) != null) {
                builder.param("defaultLanguage", defaultLanguage);
            }
            if (org.apache.commons.lang3.StringUtils.stripToNull(languageOptions) != null) {
                builder.param("languageOptions", languageOptions);
            }
            // A null list leaves the parameter out. An empty list is still validated and sent, and
            // joining it yields "", so the request carries an empty channels value.
            if (channelIds != null) {
                idMapper.validateIds(channelIds, "arChannelId:");
                // The IDs are validated against the arChannelId: prefix first, then sent as one
                // comma-separated string; for example ["a","b"] becomes "a,b".
                builder.param("channels", StringUtils.join(channelIds, ","));
            }
            if (contentTypeIds != null) {
                // Content types are checked against the fFolderGUID: prefix, the same prefix used
                // for repositories.
                idMapper.validateIds(contentTypeIds, "fFolderGUID:");
                builder.param("contentTypes", StringUtils.join(contentTypeIds, ","));
            }

            // Any IdcClientException thrown by executeSimple goes to the catch below and leaves as
            // a sync exception, so callers never see the raw RIDC exception.
            DataBinder response = builder.executeSimple();

            return extractRepositoryInfo(response);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating Asset Repository", e);
        }
    }

    /**
     * The ID is validated outside the try block, so a validation exception reaches the caller
     * directly instead of being wrapped by exceptionMapper. The method returns true on success; a
     * server failure throws, so false is never returned.
     */
    @Override
    public boolean deleteRepository(String repositoryId) {
        idMapper.validateId(repositoryId, "fFolderGUID:");

        try {
            IdcRequestBuilder builder = idcPOST("AR_DELETE_REPOSITORY");
            builder.param("repository", repositoryId);
            builder.executeSimple();
            return true;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error deleting Asset Repository", e);
        }
    }


    /**
     * Lists the repositories visible to the caller, one page at a time. A missing minRole means no
     * role filter, and a missing orderBy falls back to ascending name order.
     */
    @Override
    public RepositoryList getRepositories(BrowseRepositoriesRequest request) throws ResourceNotFoundException {
        PaginationParams pagination = request.pagination;
        // Pagination is required because its offset and limit are copied both into the request and
        // into the returned RepositoryList.
        if (pagination == null) {
            throw invalidRequest("Invalid pagination settings");
        }

        try {
            IdcRequestBuilder builder = idcGET("AR_BROWSE_REPOSITORIES");
            builder.param("itemCount", pagination.getLimit());
            builder.param("itemStartRow", pagination.getOffset());
            if (request.minRole != null) {
                // minRole is passed as dRoleName, the same parameter name the sharing calls use
                // for the role being granted.
                builder.param("dRoleName", request.minRole);
            }
            if (request.orderBy != null) {
                // The public field name is translated to a server column through
                // mapReposSortField; for example "name" becomes fFolderName.
                builder.param("itemSortField", mapReposSortField(syncClient, request.orderBy.getFieldName()));
                builder.param("itemSortOrder", request.orderBy.getSortOrder());
            } else {
                builder.param("itemSortField", "fFolderName");      //sorting by name
                builder.param("itemSortOrder", OrderByParam.Order.asc);
            }
            // Metadata is requested so that each row carries the allowed-actions value
            // toDetailedRepository uses to compute capabilities.
            builder.param("doRetrieveMetadata", 1);
            DataBinder dataBinder = builder.executeSimple();

            List<Repository> repositories = new ArrayList<>();
            // Each row of the Items result set becomes one fully populated Repository, in the
            // order the server returned them.
            for (DataObject dataObject: IdcUtils.getResultSetRows(dataBinder, "Items")) {
                repositories.add(toDetailedRepository(dataObject));
            }

            int totalSize = dataBinder.getLocalData().getInteger("TotalItemsCount");
            // A negative count from the server is reported as 0; for example -1 becomes 0, so the
            // list never reports a negative total.
            totalSize = Math.max(0, totalSize);

            return new RepositoryList(repositories, pagination.getOffset(), pagination.getLimit(), totalSize);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting All Asset Repositories", e);
        }
    }

    /**
     * Translates a client sort field name into the server's column name: "name" maps to
     * fFolderName and every other name goes through ItemMapper.mapCommonField.
     */
    private static String mapReposSortField(SyncClientImpl syncClient, String fieldName) {
        switch (fieldName) {
            case "name":
                return "fFolderName";

            default:
                return ItemMapper.mapCommonField(fieldName);
        }
    }

    /**
     * Reads a single repository's settings (name, description, channels, content types and
     * capabilities) through extractRepositoryInfo, the same parser createRepository uses.
     */
    @Override
    public Repository getRepositoryConfig(String repositoryId) {
        idMapper.validateId(repositoryId, "fFolderGUID:");

        try {
            IdcRequestBuilder builder = idcPOST("AR_GET_REPOSITORY_CONFIG");
            builder.param("repository", repositoryId);
            DataBinder response = builder.executeSimple();
            return extractRepositoryInfo(response);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting single Asset Repository config", e);
        }
    }

    /**
     * Checks the single user ID, wraps it in a one-element list and delegates with no message, so
     * the collection variant validates it a second time.
     */
    @Override
    public void shareRepository(String repositoryId, String userId, ShareRole role) {
        idMapper.validateUserId(userId);

        shareRepository(repositoryId, Collections.singletonList(userId), role, null);
    }

    /**
     * Same as the four-argument form with a null message, so no dShareMessage parameter is sent.
     */
    @Override
    public void shareRepository(String repositoryId, Collection<String> userIds, ShareRole role) {
        shareRepository(repositoryId, userIds, role, null);
    }

    /**
     * Grants the given role on the repository to all the listed users in a single
     * AR_SHARE_REPOSITORY request.
     */
    @Override
    public void shareRepository(String repositoryId, Collection<String> userIds, ShareRole role, String message) {
        idMapper.validateId(repositoryId, "fFolderGUID:");
        idMapper.validateUserIds(userIds);

        try {
            IdcRequestBuilder builder = idcPOST("AR_SHARE_REPOSITORY");
            builder.param("repository", repositoryId);
            builder.param("dUserIDs", userIds);
            builder.param("dRoleName", role);
            // The message is optional and is omitted when null; an empty string, however, is still
            // sent.
            if (message != null)
            {
                builder.param("dShareMessage", message);
            }
            builder.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error adding collaborator to a Repository", e);
        }
    }

    /**
     * Single-user form; wraps the ID in a list and reuses the bulk role-change call.
     */
    @Override
    public void editRepositoryMembership(String repositoryId, String userId, ShareRole role) {
        idMapper.validateUserId(userId);

        editRepositoryMembership(repositoryId, Collections.singletonList(userId), role);
    }

    /**
     * Changes the role of users who already share the repository, in one request for the whole
     * collection. It mirrors shareRepository's parameters, without the message.
     */
    @Override
    public void editRepositoryMembership(String repositoryId, Collection<String> userIds, ShareRole role) {
        idMapper.validateId(repositoryId, "fFolderGUID:");
        idMapper.validateUserIds(userIds);

        try {
            IdcRequestBuilder builder = idcPOST("AR_EDIT_SHARING_ROLE_ON_REPOSITORY");
            builder.param("repository", repositoryId);
            builder.param("dUserIDs", userIds);
            builder.param("dRoleName", role);
            builder.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error editing collaborators role in a a Repository", e);
        }
    }

    /**
     * Single-user form of unshareRepository; the ID is validated here and again by the collection
     * variant.
     */
    @Override
    public void unshareRepository(String repositoryId, String userId) {
        idMapper.validateUserId(userId);

        unshareRepository(repositoryId, Collections.singletonList(userId));
    }

    /**
     * Removes all the listed users from the repository in one AR_UNSHARE_REPOSITORY request.
     */
    @Override
    public void unshareRepository(String repositoryId, Collection<String> userIds) {
        idMapper.validateId(repositoryId, "fFolderGUID:");
        idMapper.validateUserIds(userIds);

        try {
            IdcRequestBuilder builder = idcPOST("AR_UNSHARE_REPOSITORY");
            builder.param("repository", repositoryId);
            builder.param("dUserIDs", userIds);
            builder.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error removing a users from a Repository", e);
        }
    }

    /**
     * Lists who the repository is shared with. Each SharedUsers row becomes a Member that combines
     * the user, a Repository stub and the role.
     */
    @Override
    public List<Member> getRepositoryMembers(String repositoryId) {
        idMapper.validateId(repositoryId, "fFolderGUID:");

        try {
            IdcRequestBuilder builder = idcPOST("AR_GET_SHARED_REPOSITORY_USERS");
            builder.param("repository", repositoryId);
            DataBinder response = builder.executeSimple();

            List<Member> members = new ArrayList<>();
            for (IdcDataObjectWrapper item : IdcDataObjectWrapper.getResultSetRows(response, "SharedUsers")) {
                // The user is resolved from the row's dUserID through the client, so each member
                // carries a User object rather than a bare ID.
                User user = item.getUserInfo("dUserID", syncClient);
                // The role is looked up in REPOS_ROLES by the raw dRoleName string, so a name that
                // is not a lowercase registered role, such as a Downloader name, yields a null
                // role.
                ShareRole role = REPOS_ROLES.get(item.getString("dRoleName"));
                String itemGUID = item.getString("itemGUID");

                // The Repository is built from the row's own itemGUID and the server account ID,
                // carrying only an ID and no name.
                Repository repository = new Repository(syncClient.getServerAccountId(),
                        IdMapper.idFromRepositoryGUID(itemGUID));
                Member membership = new Member(user, repository, role);
                members.add(membership);
            }
            return members;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting collaborator information for an Asset Repository ", e);
        }
    }

    /**
     * Lists content types one page at a time, always sorted by folder name in ascending order.
     * Unlike the other browse calls, the paging parameters here use the folderCount and
     * folderStartRow names.
     */
    @Override
    public ContentTypeList getContentTypes(PaginatedFilteredRequest request) throws InvalidRequestException, ResourceNotFoundException {
        PaginationParams pagination = request.pagination;
        if (pagination == null) {
            // The null check comes before the try block, so a missing pagination setting is
            // reported as an invalid request rather than a server error.
            throw invalidRequest("Invalid pagination settings");
        }

        try {
            IdcRequestBuilder builder = idcGET("AR_BROWSE_CONTENT_TYPES");
            builder.param("folderCount", pagination.getLimit());
            builder.param("folderStartRow", pagination.getOffset());
            builder.param("foldersSortField", "fFolderName");
            builder.param("foldersSortOrder", "Asc");
            builder.param("doRetrieveMetadata", "1");

            DataBinder response = builder.executeSimple();

            HashMap<String, String> enabledContentTypes = new HashMap<> ();
            for (DataObject dataObject: IdcUtils.getResultSetRows(response,"dDefaultFolderMetaCollection")){
                String guid =  dataObject.get("xCaaSGUID");
                String id =  dataObject.get("dIdentifier");
                enabledContentTypes.put(id, guid);
            }


            List<ContentType> folders = new ArrayList<>();
            // Each ContentTypes row becomes a detailed ContentType, including its creator,
            // modifier, owner and timestamps.
            for (DataObject dataObject: IdcUtils.getResultSetRows(response,"ContentTypes")) {
                ContentType contentTypeInfo = toDetailedContentType(dataObject);
                folders.add(contentTypeInfo);
            }

            int totalSize = response.getLocalData().getInteger("TotalItemsCount");
            // Negative totals are clamped to zero, as in the other browse methods.
            totalSize = Math.max(0, totalSize);

            return new ContentTypeList(folders, pagination.getOffset(), pagination.getLimit(), totalSize);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting Content Types", e);
        }
    }


    /**
     * Lists channels one page at a time, sorted by channel name in ascending order. Each channel
     * is joined with its channel token when the response includes one.
     */
    @Override
    public ChannelList getChannels(PaginatedFilteredRequest request) throws InvalidRequestException, ResourceNotFoundException {
        PaginationParams pagination = request.pagination;
        if (pagination == null) {
            throw invalidRequest("Invalid pagination settings");
        }

        try {
            IdcRequestBuilder builder = idcGET("AR_BROWSE_CHANNELS");
            builder.param("itemCount", pagination.getLimit());
            builder.param("itemStartRow", pagination.getOffset());
            builder.param("itemSortField", "arChannelName");
            builder.param("itemSortOrder", "Asc");
            builder.param("doRetrieveMetadata", "1");

            DataBinder response = builder.executeSimple();

            // Tokens are parsed first into a map keyed by token key, so each channel row can find
            // its token with a single lookup.
            Map<String, ChannelToken> channelTokens = parseChannelTokens(response);

            List<Channel> channels = new ArrayList<>();
            for (DataObject dataObject : IdcUtils.getResultSetRows(response, "Items")) {
                IdcDataObjectWrapper wrapper = new IdcDataObjectWrapper(dataObject);
                String channelId = wrapper.getString("arChannelId");
                // The lookup uses the raw arChannelId from the row, so a token attaches only when
                // its key equals that raw value; a channel with no matching token gets null, and
                // toDetailedChannel then leaves it without a token.
                ChannelToken token = channelTokens.get(channelId);
                Channel channel = toDetailedChannel(syncClient, wrapper, token);
                channels.add(channel);
            }

            int totalSize = response.getLocalData().getInteger("TotalItemsCount");
            totalSize = Math.max(0, totalSize);

            return new ChannelList(channels, pagination.getOffset(), pagination.getLimit(), totalSize);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("An error occurred while getting channels", e);
        }
    }


    /**
     * Builds a map from token key to ChannelToken from the ChannelTokens result set. When there
     * are no rows the map is empty, and every channel lookup then returns null.
     */
    private Map<String, ChannelToken> parseChannelTokens(DataBinder dataBinder) {
        Map<String, ChannelToken> tokens = new HashMap<>();

        for (DataObject dataObject: IdcUtils.getResultSetRows(dataBinder, "ChannelTokens")) {
            ChannelToken token = createChannelToken(dataObject);
            // With duplicate keys, HashMap.put keeps the later row, so the last token listed for a
            // key wins.
            tokens.put(token.getKey(), token);
        }

        return tokens;
    }

    /**
     * Lists the collections of one repository, one page at a time and sorted by collection name in
     * ascending order, returned as detailed ARCollection objects with the clamped total.
     */
    @Override
    public ARCollectionList getARCollections(ARPaginatedFilteredRequest request) throws InvalidRequestException, ResourceNotFoundException {
        PaginationParams pagination = request.pagination;
        if (pagination == null) {
            throw invalidRequest("Invalid pagination settings");
        }
        try {
            IdcRequestBuilder builder = idcGET("AR_BROWSE_COLLECTIONS");
            builder.param("repository", request.repositoryId);
            builder.param("itemCount", pagination.getLimit());
            builder.param("itemStartRow", pagination.getOffset());
            builder.param("itemSortField", "arCollectionName");
            builder.param("itemSortOrder", "Asc");

            DataBinder response = builder.executeSimple();

            List<ARCollection> arCollectionsList = new ArrayList<>();
            for (DataObject dataObject : IdcUtils.getResultSetRows(response, "Items")) {
                ARCollection collection = toDetailedARCollection(dataObject);

                arCollectionsList.add(collection);
            }

            int totalSize = response.getLocalData().getInteger("TotalItemsCount");
            totalSize = Math.max(0, totalSize);

            return new ARCollectionList(arCollectionsList, pagination.getOffset(), pagination.getLimit(), totalSize);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("An error occurred while getting collections", e);
        }
    }


    /**
     * Creates a collection in a repository, optionally linked to channels, and returns it as
     * parsed from the CollectionInfo result set.
     */
    @Override
    public ARCollection createARCollection(String collectionName, String repositoryId, String channelIds) {
        idMapper.validateId(repositoryId, "fFolderGUID:");

        try {
            IdcRequestBuilder builder = idcPOST("AR_CREATE_COLLECTION");
            builder.param("suppressHttpErrorCodes", "1");

            // The channels argument is already one comma-separated string, so it is validated as a
            // string of IDs rather than as a list; a blank string skips both the check and the
            // parameter.
            if (org.apache.commons.lang3.StringUtils.stripToNull(channelIds) != null) {
                idMapper.validateStringOfIds(channelIds, "arChannelId:");
                builder.param("channels", channelIds);
            }
            builder.param("repository", repositoryId);
            builder.param("collectionName", collectionName);

            DataBinder response = builder.executeSimple();
            ARCollection newCollection = null;
            // If several rows come back, the last one parsed is returned; if there are none, the
            // method returns null.
            for (DataObject dataObject : IdcUtils.getResultSetRows(response, "CollectionInfo")) {
                newCollection = toDetailedARCollection(dataObject);
            }
            return newCollection;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("An error occurred while creating a collection", e);
        }
    }

    /**
     * Deletes a single collection, passed through the plural collections parameter. It returns
     * true on success and throws on failure.
     */
    @Override
    public boolean deleteARCollection(String collectionId) {
        idMapper.validateId(collectionId, "arCollectionId:");

        try {
            IdcRequestBuilder builder = idcPOST("AR_DELETE_COLLECTION");
            builder.param("suppressHttpErrorCodes", "1");
            builder.param("collections", collectionId);
            builder.executeSimple();
            return true;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("An error occurred while deleting a collection", e);
        }
    }

    /**
     * Convenience overload that always asks for language options as well.
     */
    @Override
    public ARLanguageList getConfiguredLanguages(String repositoryId, String channelIds) {
        return getConfiguredLanguages(repositoryId, channelIds, true);
    }

    /**
     * Returns the languages configured for a repository, optionally narrowed to the given
     * comma-separated channel IDs. The result is one unpaged list.
     */
    @Override
    public ARLanguageList getConfiguredLanguages(String repositoryId, String channelIds, boolean includeLanguageOptions) {
        idMapper.validateId(repositoryId, "fFolderGUID:");

        try {
            IdcRequestBuilder builder = idcPOST("AR_GET_CONFIGURED_LANGUAGES");

            if (org.apache.commons.lang3.StringUtils.stripToNull(channelIds) != null) {
                idMapper.validateStringOfIds(channelIds, "arChannelId:");
                builder.param("channels", channelIds);
            }
            builder.param("repository", repositoryId);
            // The boolean is passed straight to the builder, whose param overload decides how it
            // is encoded.
            builder.param("includeLanguageOptions", includeLanguageOptions);

            DataBinder response = builder.executeSimple();
            List<ARLanguage> languages = new ArrayList<>();
            for (DataObject dataObject : IdcUtils.getResultSetRows(response, "Languages")) {
                ARLanguage language = toDetailedARLanguage(dataObject);

                languages.add(language);
            }
            int size = languages.size();
            // The whole result is returned as a single page: offset 0, with limit and total both
            // equal to the count. For example, three languages give (0, 3, 3).
            return new ARLanguageList(languages, 0, size, size);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("An error occurred while getting languages", e);
        }
    }

    /**
     * Latest-revision lookup, with no revision and no known parent repository.
     */
    @Override
    public Asset getAssetInfo(String itemId) {
        return getAssetInfo(itemId, null);
    }

    /**
     * Delegates with no parent repository details, so the repository name is always fetched with a
     * second request.
     */
    @Override
    public Asset getAssetInfo(String itemId, String revision) {
        return getAssetInfo(itemId, revision, null, null);
    }

    /**
     * Fetches one asset and fills in its repository name. Fetching a particular revision is
     * optional, and so is passing the known parent repository to save a round trip.
     */
    @Override
    public Asset getAssetInfo(String itemId, String revision, String parentRepositoryId, String parentRepositoryName) {
        idMapper.validateId(itemId, "fFileGUID:");

        try {
            IdcRequestBuilder builder = idcPOST("AR_ASSET_INFO");
            builder.param("item", itemId);
            if (revision != null) {
                // How the revision is sent depends on the ID form. An ID starting with arCaaSGUID:
                // sends the revision unchanged as arCaaSVersion; any other ID sends it as
                // dRevLabel after validateRevision.
                if (org.apache.commons.lang3.StringUtils.startsWith(itemId, "arCaaSGUID:")) {
                    builder.param("arCaaSVersion", revision);
                } else {
                    builder.param("dRevLabel", idMapper.validateRevision(revision, false));
                }
            }

            DataBinder response = builder.executeSimple();

            // The asset fields are read from the AssetInfo result set and mapped by the client's
            // shared ItemMapper, tagged with the service name.
            IdcDataObjectWrapper resultSet = new IdcDataObjectWrapper(response, "AssetInfo");
            Asset assetInfo = syncClient.itemMapper.toAsset(resultSet, "AR_ASSET_INFO");

            //if the parent repository was supplied, don't go make another REST call
            if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(assetInfo.getRepositoryId(), parentRepositoryId) &&
                    org.apache.commons.lang3.StringUtils.stripToNull(parentRepositoryName) != null) {
                // The supplied name is used only when the asset's repository ID equals the
                // supplied parent ID, compared without case, and that name is not blank.
                assetInfo.setRepositoryName(parentRepositoryName);
            } else {
                // Otherwise a second request, AR_GET_REPOSITORY_CONFIG, looks up the name. A
                // failure there surfaces as the getRepositoryConfig error, not the asset-info one.
                Repository repos = getRepositoryConfig(assetInfo.getRepositoryId());
                assetInfo.setRepositoryName(repos.getName());
            }
            return assetInfo;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting asset information", e);
        }
    }


    /**
     * Reads the tags through a full getAssetInfo call, which may mean two server requests, then
     * formats them with ItemMapper.parseTags.
     */
    @Override
    public String getAssetTags(String assetId) {
        Asset assetInfo = getAssetInfo(assetId);
        String tags = assetInfo.getTags();
        String tagArr = ItemMapper.parseTags(assetInfo, tags);

        return tagArr;
    }


    /**
     * Adds and removes tags in one request. Both tag strings are passed as given, without the
     * checks in validateTagString.
     */
    @Override
    public void updateAssetTags(String itemId, String addTags, String removeTags) {
        idMapper.validateId(itemId, "fFileGUID:");

        try {
            IdcRequestBuilder builder = idcPOST("AR_TAG_ASSET");
            builder.param("items", itemId);
            builder.param("removeTags", removeTags);
            builder.param("addTags", addTags);
            builder.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error updating tags", e);
        }
    }

    /**
     * Uploads a new file as an asset into the repository named by parentId, with optional tags,
     * channels and collections, plus the caller's conflict resolution choice.
     */
    @Override
    public Asset uploadAsset(AssetCheckInRequest assetInfo) {
        // parentId is validated against two prefixes, fFolderGUID: and arCaaSGUID:, unlike
        // uploadNewAssetVersion, which passes only fFolderGUID:.
        idMapper.validateId(assetInfo.parentId, "fFolderGUID:", "arCaaSGUID:");

        try {
            IdcRequestBuilder builder = idcPOST("AR_UPLOAD_DIGITAL_ASSET");
            builder.param("repository", assetInfo.parentId);

            if (org.apache.commons.lang3.StringUtils.stripToNull(assetInfo.tags) != null) {
                builder.param("tags", assetInfo.tags);
            }

            // The enum is handed to a dedicated builder overload that turns it into its own
            // request parameter.
            builder.param(assetInfo.conflictResolutionMethod);      //ConflictResolutionMethod param

            // Missing content is rejected before the request is sent. InvalidRequestException is
            // not an IdcClientException, so it skips the catch below and reaches the caller
            // unwrapped.
            if (assetInfo.content == null) {
                throw new InvalidRequestException();
            }
            builder.param("primaryFile", assetInfo.content);

            // Channel and collection IDs arrive as lists but are joined with commas and validated
            // as strings. Null or empty lists leave the parameter out, unlike createRepository,
            // which sends empty lists.
            if ((assetInfo.channelIds != null) && (assetInfo.channelIds.size() > 0)) {
                String chans = StringUtils.join(assetInfo.channelIds, ",");
                idMapper.validateStringOfIds(chans, "arChannelId:");
                builder.param("channels", chans);
            }
            if ((assetInfo.arCollectionIds != null) && (assetInfo.arCollectionIds.size() > 0)) {
                String colIds = StringUtils.join(assetInfo.arCollectionIds, ",");
                idMapper.validateStringOfIds(colIds, "arCollectionId:");
                builder.param("collections", colIds);
            }

            // The new asset is mapped from the AssetInfo result set, as getAssetInfo does, but
            // without filling in the repository name.
            DataBinder response = builder.executeSimple();
            IdcDataObjectWrapper resultSet = new IdcDataObjectWrapper(response, "AssetInfo");
            return syncClient.itemMapper.toAsset(resultSet, "AR_UPLOAD_DIGITAL_ASSET");
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating new asset repository asset", e);
        }
    }

    /**
     * Uploads new content for an existing asset: the same upload service, with the item parameter
     * naming the asset to add a version to.
     */
    @Override
    public Asset uploadNewAssetVersion(AssetCheckInRequest assetInfo) {
        idMapper.validateId(assetInfo.parentId, "fFolderGUID:");
        idMapper.validateId(assetInfo.id, "fFileGUID:");

        try {
            IdcRequestBuilder builder = idcPOST("AR_UPLOAD_DIGITAL_ASSET");
            builder.param("repository", assetInfo.parentId);
            builder.param("item", assetInfo.id);

            // The conflict method here is always ResolveDuplicates, whatever
            // conflictResolutionMethod the request object holds.
            builder.param(ConflictResolutionMethod.ResolveDuplicates);

            // As in uploadAsset, missing content aborts with InvalidRequestException before the
            // request is sent.
            if (assetInfo.content == null) {
                throw new InvalidRequestException();
            }
            builder.param("primaryFile", assetInfo.content);

            DataBinder response = builder.executeSimple();
            IdcDataObjectWrapper resultSet = new IdcDataObjectWrapper(response, "AssetInfo");
            return syncClient.itemMapper.toAsset(resultSet, "AR_UPLOAD_DIGITAL_ASSET");
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error creating new version of an asset repository asset", e);
        }
    }


    /**
     * Wraps the file ID in a list and returns the first asset the bulk call produces.
     */
    @Override
    public Asset addFileToRepository(String repositoryId, String fileId) {
        return addFilesToRepository(repositoryId, Collections.singletonList(fileId)).get(0);
    }

    /**
     * Registers existing files as assets of a repository, all in one request, and returns one
     * Asset per AssetInfo row the server sends back.
     */
    @Override
    public List<Asset> addFilesToRepository(String repositoryId, List<String> fileIds) {
        idMapper.validateId(repositoryId, "fFolderGUID:");
        // Unlike the optional ID lists elsewhere, this variant rejects a null list, as its name
        // says.
        idMapper.validateIdsCanNotBeNull(fileIds, "fFileGUID:");

        try {
            IdcRequestBuilder builder = idcPOST("AR_ADD_DIGITAL_ASSET");
            builder.param("items", StringUtils.join(fileIds, ","));
            builder.param("repository", repositoryId);
            DataBinder resultSet = builder.executeSimple();

            List<Asset> assets = new ArrayList<>();
            for (DataObject dataObject : IdcUtils.getResultSetRows(resultSet, "AssetInfo")) {
                IdcDataObjectWrapper wrapper = new IdcDataObjectWrapper(dataObject);
                Asset asset = syncClient.itemMapper.toAsset(wrapper, "AR_ADD_DIGITAL_ASSET");
                // When the mapped asset has no repository ID (null or blank), the target
                // repository is filled in as both its repository and parent, so callers always get
                // that context.
                if (org.apache.commons.lang3.StringUtils.stripToNull(asset.getRepositoryId())==null)
                {
                    asset.setRepositoryId(repositoryId);
                    asset.setParentId(repositoryId);
                }
                assets.add(asset);
            }
            return assets;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error adding an existing file to a repository as an asset", e);
        }
    }


    /**
     * Single-asset form; both translation flags pass through unchanged to the bulk delete.
     */
    @Override
    public void deleteAsset(String itemId, boolean deleteAllTranslation, boolean deleteMasterTranslation) {
        deleteAssets(Collections.singletonList(itemId), deleteAllTranslation, deleteMasterTranslation);
    }

    /**
     * Deletes the listed assets in one request. The two flags say whether all translations, and
     * whether the master translation, are removed as well.
     */
    @Override
    public void deleteAssets(List<String> itemIds, boolean deleteAllTranslation, boolean deleteMasterTranslation) {
        idMapper.validateIdsCanNotBeNull(itemIds, "fFileGUID:");

        try {
            IdcRequestBuilder builder = idcPOST("AR_DELETE_ASSET");

            // The list itself is passed to the builder instead of a joined string, the same form
            // used for user IDs and for the approval calls.
            builder.param("items", itemIds);
            builder.param("deleteAllTranslation", deleteAllTranslation);
            builder.param("deleteMasterTranslation", deleteMasterTranslation);

            builder.execute();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error deleting asset repository asset", e);
        }
    }


    /**
     * Adds one asset to one or more collections, given as a comma-separated string, in the context
     * of its parent repository. The string must not be null.
     */
    @Override
    public void addAssetToCollections(String parentRepositoryId, String itemId, String collectionIds) {
        idMapper.validateId(itemId, "fFileGUID:");
        idMapper.validateId(parentRepositoryId, "fFolderGUID:");
        idMapper.validateStringOfIdsCanNotBeNull(collectionIds, "arCollectionId:");
        try {
            IdcRequestBuilder builder = idcPOST("AR_ADD_TO_COLLECTION");
            builder.param("collections", collectionIds);
            builder.param("repository", parentRepositoryId);
            builder.param("items", itemId);
            builder.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("An error occurred while adding item to collection(s)", e);
        }
    }

    /**
     * Removes one asset from the comma-separated collections. Unlike the add call, no repository
     * parameter is sent.
     */
    @Override
    public void removeAssetFromCollections(String itemId, String collectionIds) {
        idMapper.validateId(itemId, "fFileGUID:");
        idMapper.validateStringOfIdsCanNotBeNull(collectionIds, "arCollectionId:");
        try {
            IdcRequestBuilder builder = idcPOST("AR_REMOVE_FROM_COLLECTION");
            builder.param("collections", collectionIds);
            builder.param("items", itemId);
            builder.executeSimple();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("An error occurred while removing item from the collection(s)", e);
        }
    }

    /**
     * Lists the collections an asset belongs to, in short form: only ID and name are set on each
     * ARCollection.
     */
    @Override
    public List<ARCollection> getAssetCollections(String itemId) {
        idMapper.validateId(itemId, "fFileGUID:");

        try {
            IdcRequestBuilder builder = idcPOST("AR_GET_COLLECTIONS_ON_ASSET");
            builder.param("item", itemId);
            DataBinder response = builder.executeSimple();

            List<ARCollection> arCollectionsList = new ArrayList<>();
            for (DataObject dataObject : IdcUtils.getResultSetRows(response, "CollectionInfo")) {
                ARCollection newCollection = toSimplifiedARCollection(dataObject);
                arCollectionsList.add(newCollection);
            }

            return arCollectionsList;
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting an asset's Collections", e);
        }
    }


    /**
     * Lists the channels linked to an asset. The flag picks the channels the asset is published to
     * (true) or the ones it is only targeted at (false). Each channel carries only its ID and
     * name.
     */
    @Override
    public List<Channel> getAssetChannels(String itemId, boolean isPublishedTo) {
        idMapper.validateId(itemId, "fFileGUID:");
        // The server takes the flag as an integer, 1 for true and 0 for false.
        int publishedTo = isPublishedTo ? 1 : 0;

        try {
            IdcRequestBuilder builder = idcPOST("AR_GET_CHANNELS_ON_ASSET");
            builder.param("item", itemId);
            builder.param("isPublishedTo", publishedTo);
            DataBinder response = builder.executeSimple();
            List<Channel> channelList = new ArrayList<>();
            for (DataObject dataObject : IdcUtils.getResultSetRows(response, "Channels")) {
                Channel newChannel = toSimplifiedChannel(dataObject);
                channelList.add(newChannel);
            }

            return channelList;
        } catch (IdcClientException e) {
            // The error message follows the same flag, so a failure says which of the two channel
            // lists was being read.
            String errorMessage = isPublishedTo ? "Error getting an asset's Published Channels" : "Error getting an asset's Targeted Channels";
            throw exceptionMapper.createSyncException(errorMessage, e);
        }
    }

    /**
     * Common precheck for the workflow can* methods. A null item throws InvalidIdException and an
     * item with a malformed ID throws from validateId; the result is true only when the item's
     * type is exactly "asset".
     */
    private boolean validateAssetForWorkflow(Item item) {
        if (item == null) {
            throw new InvalidIdException();
        }

        idMapper.validateId(item.getId(), "fFileGUID:");

        // Non-asset items, such as files or folders, return false instead of throwing, so callers
        // can pass any Item. The cast to Asset in each caller relies on this check.
        return "asset".equals(item.getType());
    }

    /**
     * An asset can be submitted for review only while its approval status is draft and it has the
     * READ capability.
     */
    @Override
    public boolean canSubmitForReview(Item assetInfo) {
        if (!validateAssetForWorkflow(assetInfo)) return false;

        Asset asset = (Asset)assetInfo;
        boolean isDraft = (asset.getARApprovalStatus() == ARApprovalStatusEnum.draft);
        boolean hasReadCapabilities = asset.getCapability(CapabilityEnum.READ);

        return isDraft && hasReadCapabilities;
    }

    /**
     * The ID is validated here and again by the list variant it delegates to.
     */
    @Override
    public void submitAssetForApproval(String id) {
        idMapper.validateId(id, "fFileGUID:");
        submitAssetsForApproval(Collections.singletonList(id));
    }

    /**
     * Submits all the listed assets for approval in one request, using execute() rather than
     * executeSimple().
     */
    @Override
    public void submitAssetsForApproval(List<String> ids) {
        idMapper.validateIdsCanNotBeNull(ids, "fFileGUID:");
        try {
            IdcRequestBuilder builder = idcPOST("AR_SUBMIT_FOR_APPROVAL");
            builder.param("items", ids);
            builder.execute();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error submitting asset(s) for approval", e);
        }
    }

    /**
     * Approval is allowed from inreview or rejected status, and only for users whose role name
     * ends with manager or owner.
     */
    @Override
    public boolean canApprove(Item assetInfo) {
        if (!validateAssetForWorkflow(assetInfo)) return false;

        Asset asset = (Asset)assetInfo;
        boolean isInReviewOrRejected = ((asset.getARApprovalStatus() == ARApprovalStatusEnum.inreview) ||
                (asset.getARApprovalStatus() == ARApprovalStatusEnum.rejected));
        // The role test is a case-insensitive suffix match, so a role name such as
        // "RepositoryManager" qualifies; commons-lang3 returns false for a null role name, so a
        // missing role blocks approval.
        boolean hasWriteCapabilities = StringUtils.endsWithIgnoreCase(asset.getRoleName(), "manager") ||
                StringUtils.endsWithIgnoreCase(asset.getRoleName(), "owner");

        return isInReviewOrRejected && hasWriteCapabilities;
    }

    @Override
    public void approveAsset(String id) {
        idMapper.validateId(id, "fFileGUID:");
        approveAssets(Collections.singletonList(id));
    }

    @Override
    public void approveAssets(List<String> ids) {
        idMapper.validateIdsCanNotBeNull(ids, "fFileGUID:");
        try {
            IdcRequestBuilder builder = idcPOST("AR_APPROVE_ASSETS");
            builder.param("items", ids);
            builder.execute();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error approving asset(s)", e);
        }
    }


    /**
     * Rejection is allowed from inreview or approved status, with the same manager/owner
     * role-suffix test as canApprove.
     */
    @Override
    public boolean canReject(Item assetInfo) {
        if (!validateAssetForWorkflow(assetInfo)) return false;

        Asset asset = (Asset)assetInfo;
        boolean isInReviewOrApproved = ((asset.getARApprovalStatus() == ARApprovalStatusEnum.inreview) ||
                (asset.getARApprovalStatus() == ARApprovalStatusEnum.approved));
        boolean hasWriteCapabilities = org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(asset.getRoleName(), "manager") ||
                org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(asset.getRoleName(), "owner");

        return isInReviewOrApproved && hasWriteCapabilities;
    }


    @Override
    public void rejectAsset(String id) {
        idMapper.validateId(id, "fFileGUID:");
        rejectAssets(Collections.singletonList(id));
    }

    @Override
    public void rejectAssets(List<String> ids) {
        idMapper.validateIdsCanNotBeNull(ids, "fFileGUID:");
        try {
            IdcRequestBuilder builder = idcPOST("AR_REJECT_ASSETS");
            builder.param("items", ids);
            builder.execute();
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error rejecting asset(s)", e);
        }
    }


    /**
     * Publishing is allowed from draft or approved status when the asset has READ capability; the
     * role name plays no part here.
     */
    @Override
    public boolean canPublish(Item assetInfo) {
        if (!validateAssetForWorkflow(assetInfo)) return false;

        Asset asset = (Asset)assetInfo;
        boolean isDraftOrApproved = ((asset.getARApprovalStatus() == ARApprovalStatusEnum.draft) ||
                (asset.getARApprovalStatus() == ARApprovalStatusEnum.approved));
        boolean hasReadCapabilities = asset.getCapability(CapabilityEnum.READ);

        return isDraftOrApproved && hasReadCapabilities;
    }

    //Searches the assets of a repository, sorted by last modified date (newest first) unless an order is requested
    @Override
    public AssetSearchResultList searchAssets(AssetSearchRequest searchRequest) {

        // The repository ID is required and checked before any filter is added; every other filter
        // is optional.
        idMapper.validateId(searchRequest.repositoryId, "fFolderGUID:");

        try {
            IdcRequestBuilder builder = idcPOST("AR_SEARCH_ASSETS");
            builder.param("repository", searchRequest.repositoryId);

            // The keyword is not sent as given: QueryTextBuilder.qsch turns it into QueryText
            // syntax before it is added.
            if (searchRequest.hasKeyword()) {
                QueryTextBuilder queryText = new QueryTextBuilder();
                queryText.qsch(searchRequest.keyword);
                builder.param("QueryText", queryText.toString());
            }

            if (org.apache.commons.lang3.StringUtils.stripToNull(searchRequest.tags) != null) {
                builder.param("tags", searchRequest.tags);
            }
            // digitalAssetTypes is always sent. A null list sends "all", an empty list sends
            // "none", a full set of the five types sends "all", and any other list is sent as
            // given.
            if (searchRequest.digitalAssetTypesList != null) {
                if (searchRequest.digitalAssetTypesList.size() < 1) {
                    builder.param("digitalAssetTypes", "none");
                } else if (areAllDocTypesSelected(searchRequest.digitalAssetTypesList)) {
                    builder.param("digitalAssetTypes", "all");
                } else {
                    builder.param("digitalAssetTypes", searchRequest.digitalAssetTypesList);
                }
            } else {
                builder.param("digitalAssetTypes", "all");
            }
            // contentTypes is always sent. It sends "all" when the all-selected flag is set or the
            // list is null, "none" for an empty list, and otherwise the comma-joined content type
            // names.
            if (!searchRequest.areAllContentTypesSelected && searchRequest.contentTypesList != null) {
                if (searchRequest.contentTypesList.size() < 1) {
                    builder.param("contentTypes", "none");
                } else {
                    builder.param("contentTypes", getContentTypesString(searchRequest.contentTypesList));
                }
            } else {
                builder.param("contentTypes", "all");
            }
            // The status filter is left out entirely when the list is null or empty, so no status
            // means every status.
            if (searchRequest.statusesList != null && searchRequest.statusesList.size() > 0) {
                builder.param("status", searchRequest.statusesList);
            }

            // Languages are sent as given, even when blank; only a null value leaves them out.
            if (searchRequest.languages != null) {
                builder.param("languages", searchRequest.languages);
            }
            // Collection and channel filters are comma-separated strings, validated only when not
            // blank.
            if (org.apache.commons.lang3.StringUtils.stripToNull(searchRequest.collectionIds) != null) {
                idMapper.validateStringOfIds(searchRequest.collectionIds, "arCollectionId:");
                builder.param("collection", searchRequest.collectionIds);
            }
            if (org.apache.commons.lang3.StringUtils.stripToNull(searchRequest.channelIds) != null) {
                idMapper.validateStringOfIds(searchRequest.channelIds, "arChannelId:");
                builder.param("channel", searchRequest.channelIds);
            }


            PaginationParams pagination = searchRequest.pagination;
            // Paging and sort are added by the shared static helper. Without an orderBy, results
            // are sorted by fLastModifiedDate in descending order.
            addPaginationAndSortToSearchQuery(syncClient, pagination, searchRequest, builder, "fLastModifiedDate");

            DataBinder response = builder.executeSimple();

            // The total comes from TotalRows, not the TotalItemsCount used by the browse calls,
            // and it is not clamped here.
            int totalSize = response.getLocalData().getInteger("TotalRows");
            List<DataObject> results = IdcUtils.getResultSetRows(response, "SearchResults");

            List<Asset> assetList = new ArrayList<>();
            // The RepositoryInfo rows are read only when there are results. With several rows, the
            // last one becomes the parent repository passed to the mapper for every result.
            if (results.size() > 0) {
                IdcDataObjectWrapper parentRepository = null;
                for (DataObject dataObject : IdcUtils.getResultSetRows(response, "RepositoryInfo")) {
                    parentRepository = new IdcDataObjectWrapper(dataObject);
                }

                // Each search hit is mapped together with that shared parent repository wrapper,
                // which may be null when the response has no RepositoryInfo row.
                for (DataObject searchResult : results) {
                    IdcDataObjectWrapper resultSet = new IdcDataObjectWrapper(searchResult);
                    Asset assetTemp = syncClient.itemMapper.toAsset(resultSet, parentRepository, "AR_SEARCH_ASSETS");
                    assetList.add(assetTemp);
                }
            }

            // Offset and limit are echoed from the request, so the list reports the page that was
            // asked for, not one computed from the results.
            return new AssetSearchResultList(assetList, searchRequest.pagination.getOffset(), searchRequest.pagination.getLimit(), totalSize);
        } catch (IdcClientException e) {
            throw exceptionMapper.createSyncException("Error getting assets from repository", e);
        }
    }


    /**
     * True only when the list has exactly five entries and contains each of the five types. For
     * example, a list with IMAGE twice but no OTHER has five entries and returns false; a
     * six-entry list with all five types and one repeat also returns false.
     */
    private boolean areAllDocTypesSelected(List<AssetSearchRequest.DigitalAssetType> list) {
        return list.size() == 5 && list.contains(AssetSearchRequest.DigitalAssetType.IMAGE) &&
                list.contains(AssetSearchRequest.DigitalAssetType.VIDEO) && list.contains(AssetSearchRequest.DigitalAssetType.DOCUMENT) &&
                list.contains(AssetSearchRequest.DigitalAssetType.HTML) && list.contains(AssetSearchRequest.DigitalAssetType.OTHER);
    }

    /**
     * Joins the names (not IDs) of the content types with commas, skipping null entries; for
     * example types named A, null and B give "A,B". A null list gives "".
     */
    private String getContentTypesString(List<ContentType> contentTypes) {
        int size = contentTypes == null ? 0 : contentTypes.size();
        List<String> ids = new ArrayList<>(size);

        if (contentTypes != null) {
            for (ContentType contentType : contentTypes) {
                if (contentType != null) {
                    ids.add(contentType.getName());
                }
            }
        }

        return StringUtils.join(ids, ",");
    }

    /**
     * Shared by search callers: copies the page limit and offset into the search request's
     * ResultCount and StartRow, then sets the sort.
     */
    protected static void addPaginationAndSortToSearchQuery(SyncClientImpl syncClient, PaginationParams pagination, PaginatedFilteredRequest<? extends PaginatedFilteredRequest> request, IdcRequestBuilder builder, String defaultSortField) {
        builder.param("ResultCount", pagination.getLimit());
        builder.param("StartRow", pagination.getOffset());
        // Marks StartRow as zero-based, so the pagination offset is passed through without adding
        // one; offset 0 asks for the first hit.
        builder.param("isZeroBasedStartRow", "1");

        if (request.orderBy != null) {
            // A requested order goes through mapAssetSearchSortField, and the requested direction
            // is passed through unchanged.
            builder.param("SortField", mapAssetSearchSortField(syncClient, request.orderBy.getFieldName()));
            builder.param("SortOrder", request.orderBy.getSortOrder());
        } else {
            //default sort field, descending
            builder.param("SortField", defaultSortField);
            builder.param("SortOrder", OrderByParam.Order.desc);
        }
    }

    /**
     * Maps client sort names to search columns: "name", "fFolderName" and "fFileName" all map to
     * fItemName, so items of either kind sort by one name column; other names go through
     * ItemMapper.mapCommonField.
     */
    public static String mapAssetSearchSortField(SyncClientImpl syncClient, String fieldName) {
        switch (fieldName) {
            case "name":
            case "fFolderName":
            case "fFileName":
                return "fItemName";

            default:
                return ItemMapper.mapCommonField(fieldName);
        }
    }

    /**
     * Counts in-review assets across the repository's configured languages, which are looked up
     * with an extra request.
     */
    @Override
    public int getNumAssetsInReview(String repositoryId) {
        return getNumAssetsInReview(repositoryId, null);
    }

    /**
     * The count is the search's total, not the size of the returned page, so the one-hit page does
     * not limit it.
     */
    @Override
    public int getNumAssetsInReview(String repositoryId, List<ARLanguage> langs) {
        return getAllAssetsInSpecificStatus(repositoryId, langs, ARApprovalStatusEnum.inreview).getTotalCount();
    }

    //paging is set to 0-1 so we don't spend much time getting a bunch of assets that we don't need
    private AssetSearchResultList getAllAssetsInSpecificStatus(String repositoryId, List<ARLanguage> langs, ARApprovalStatusEnum status) {
        // With no language list, the configured languages are fetched first (one more request) so
        // the status search covers them.
        if (langs == null) {
            // get configured languages to set up proper query properties
            langs = getConfiguredLanguages(repositoryId, null).getItems();
        }

        AssetSearchRequest searchRequest = new AssetSearchRequest(repositoryId);
        // The search is narrowed to the single status given, and every other filter keeps its
        // default.
        searchRequest.statusesList = Collections.singletonList(status);
        searchRequest.pagination(new PaginationParams(0, 1));
        if (langs != null && langs.size() > 0) {
            // The filter always includes nonTranslatable ahead of the language IDs; for languages
            // with IDs x and y it becomes "nonTranslatable,x,y". An empty language list adds no
            // filter at all.
            searchRequest.languages = "nonTranslatable," + Resource.getIdsAsString(langs);
        }

        return this.searchAssets(searchRequest);
    }

    /**
     * Builds a full ContentType from a ContentTypes row, converting the fFolderGUID through
     * IdMapper.idFromFolderGUID and resolving creator, modifier and owner into User objects.
     */
    private ContentType toDetailedContentType(DataObject dataObject) {
        Calendar createdTime = dataObject.getCalendar("fCreateDate");
        Calendar modifiedTime = dataObject.getCalendar("fLastModifiedDate");
        User createdBy = IdcUtils.getUserInfo(dataObject, "fCreator", syncClient);
        User modifiedBy = IdcUtils.getUserInfo(dataObject, "fLastModifier", syncClient);
        User owner = IdcUtils.getUserInfo(dataObject, "fOwner", syncClient);

        String id = dataObject.get("fFolderGUID");
        String name = dataObject.get("fFolderName");
        String desc = dataObject.get("fFolderDescription");

        ContentType newContentType = new ContentType(syncClient.getServerAccountId(), IdMapper.idFromFolderGUID(id));
        newContentType.setName(name);
        newContentType.setDescription(desc);
        newContentType.setOwner(owner);
        newContentType.setCreatedBy(createdBy);
        newContentType.setModifiedBy(modifiedBy);
        newContentType.setCreatedTime(createdTime);
        newContentType.setModifiedTime(modifiedTime);

        return newContentType;
    }


    /**
     * Short form used inside repository config responses: ID and name only.
     */
    private ContentType toSimplifiedContentType(DataObject dataObject) {
        String id = dataObject.get("fFolderGUID");
        String name = dataObject.get("fFolderName");

        ContentType newContentType = new ContentType(syncClient.getServerAccountId(), IdMapper.idFromFolderGUID(id) );
        newContentType.setName(name);

        return newContentType;
    }


    /**
     * Static, so other services can build a full Channel from a wrapped row with a given client.
     * The raw arChannelId is converted with IdMapper.idFromChannelGuid.
     */
    public static Channel toDetailedChannel(SyncClient client, IdcDataObjectWrapper dataObject, ChannelToken token) {
        String id = dataObject.getString("arChannelId");
        Channel newChannel = new Channel(client.getServerAccountId(), IdMapper.idFromChannelGuid(id));

        newChannel.setName(dataObject.getString("arChannelName"));
        newChannel.setDescription(dataObject.getString("arChannelDescription"));
        newChannel.setCreatedBy(dataObject.getUserInfo("arChannelCreator", client));
        newChannel.setModifiedBy(dataObject.getUserInfo("arChannelLastModifier", client));
        newChannel.setCreatedTime(dataObject.getCalendar("arChannelCreateDate"));
        newChannel.setModifiedTime(dataObject.getCalendar("arChannelLastModifiedDate"));

        // The site flags default to false when the row lacks them, and the channel type and
        // publish policy are parsed from their strings by the enum helpers.
        newChannel.setIsSiteChannel(dataObject.getBoolean("arIsSiteChannel", false));
        newChannel.setChannelType(ChannelAccessTypeEnum.parseString(dataObject.getString("arChannelType")));
        newChannel.setPublishPolicy(PublishPolicyEnum.parseString(dataObject.getString("arPublishPolicy")));
        newChannel.setLocalizationPolicy(dataObject.getString("arLocalizationPolicy"));
        newChannel.setIsSiteInTrash(dataObject.getBoolean("arIsSiteInTrash", false));
        newChannel.setAllowedActions(FrameworkFoldersUtils.getAllowedActionsString(dataObject));

        // The token is optional; a null token leaves the channel's own token value unchanged.
        if (token != null) {
            newChannel.setToken(token);
        }

        return newChannel;
    }


    /**
     * Builds a token from the row's key, name, value and expirationDate. The key is the map key
     * parseChannelTokens uses to match tokens to channels.
     */
    public static ChannelToken createChannelToken(DataObject dataObject) {
        return new ChannelToken(dataObject.get("key"),
                dataObject.get("name"),
                dataObject.get("value"),
                DataObjectEncodingUtils.getCalendar(dataObject,"expirationDate"));
    }


    /**
     * Instance shortcut that passes this service's syncClient to the static form.
     */
    private Channel toSimplifiedChannel(DataObject dataObject) {
        return toSimplifiedChannel(syncClient, dataObject);
    }


    /**
     * Builds a Channel with only the converted ID and the name, for responses that list channels
     * by reference.
     */
    public static Channel toSimplifiedChannel(SyncClient client, DataObject dataObject) {
        String id = dataObject.get("arChannelId");
        String name = dataObject.get("arChannelName");

        Channel newChannel = new Channel(client.getServerAccountId(), IdMapper.idFromChannelGuid(id));
        newChannel.setName(name);

        return newChannel;
    }

    /**
     * Instance shortcut for the static full-collection mapper, using this service's client.
     */
    private ARCollection toDetailedARCollection(DataObject dataObject) {
        return toDetailedARCollection(syncClient, dataObject);
    }


    /**
     * Builds a full ARCollection, converting arCollectionId through
     * IdMapper.idFromARCollectionGuid and resolving the creator and last modifier into User
     * objects.
     */
    public static ARCollection toDetailedARCollection(SyncClient client, DataObject dataObject) {
        Calendar createdTime = dataObject.getCalendar("arCollectionCreateDate");
        Calendar modifiedTime = dataObject.getCalendar("arCollectionLastModifiedDate");
        User createdBy = IdcUtils.getUserInfo(dataObject, "arCollectionCreator", client);
        User modifiedBy = IdcUtils.getUserInfo(dataObject, "arCollectionLastModifier", client);
        String id = dataObject.get("arCollectionId");
        String name = dataObject.get("arCollectionName");
        String description = dataObject.get("arCollectionDescription");

        ARCollection newCollection = new ARCollection(client.getServerAccountId(), IdMapper.idFromARCollectionGuid(id), name,
                description, createdBy, createdTime, modifiedBy, modifiedTime
        );

        return newCollection;
    }


    /**
     * Short form with ID and name only, used for the collections an asset belongs to.
     */
    private ARCollection toSimplifiedARCollection(DataObject dataObject) {

        String id = dataObject.get("arCollectionId");
        String name = dataObject.get("arCollectionName");

        ARCollection newCollection = new ARCollection(syncClient.getServerAccountId(), IdMapper.idFromARCollectionGuid(id)
        );
        newCollection.setName(name);

        return newCollection;
    }

    /**
     * The language ID is kept exactly as the server sends it, with no IdMapper conversion, unlike
     * channels and collections.
     */
    private ARLanguage toDetailedARLanguage(DataObject dataObject) {
        String id = dataObject.get("id");
        String language = dataObject.get("language");
        String country = dataObject.get("country");

        ARLanguage newLanguage = new ARLanguage(syncClient.getServerAccountId(), id, language, country);

        return newLanguage;
    }


    /**
     * Builds a full Repository from a browse row, including capabilities derived from that row's
     * allowed-actions value.
     */
    private Repository toDetailedRepository(DataObject dataObject) {
        String id = dataObject.get("fFolderGUID");
        String name = dataObject.get("fFolderName");
        String desc = dataObject.get("fFolderDescription");
        Calendar createdTime = dataObject.getCalendar("fCreateDate");
        Calendar modifiedTime = dataObject.getCalendar("fLastModifiedDate");

        User createdBy = IdcUtils.getUserInfo(dataObject, "fCreator", syncClient);
        User modifiedBy = IdcUtils.getUserInfo(dataObject, "fLastModifier", syncClient);

        // A blank allowed-actions value gives the default capability set; see getARRepositoryCaps.
        EnumSet<CapabilityEnum> caps = getARRepositoryCaps(FrameworkFoldersUtils.getAllowedActionsString(dataObject));

        Repository newRepos = new Repository(syncClient.getServerAccountId(), IdMapper.idFromRepositoryGUID(id), name, desc, createdBy,
                createdTime, modifiedBy, modifiedTime, caps
        );

        return newRepos;
    }

    /**
     * Parses the single-repository response shared by createRepository and getRepositoryConfig: ID
     * from local data, name and description from RepositoryInfo, plus channel and content type
     * lists.
     */
    private Repository extractRepositoryInfo(DataBinder response) {
        // The repository ID is read from the local "repository" value and used as given, with no
        // GUID conversion.
        String reposId = response.getLocal("repository");

        Repository newRepos = new Repository(syncClient.getServerAccountId(), reposId);

        // If several RepositoryInfo rows come back, the last one sets the name and description.
        for (DataObject dataObject : IdcUtils.getResultSetRows(response, "RepositoryInfo")) {
            newRepos.setName(dataObject.get("name"));
            newRepos.setDescription(dataObject.get("description"));
        }

        // The channel and content type lists are always set, and are empty when their result sets
        // have no rows.
        List<Channel> channels = new ArrayList<>();
        for (DataObject dataObject : IdcUtils.getResultSetRows(response, "Channels")) {
            channels.add(toSimplifiedChannel(dataObject));
        }
        newRepos.setChannels(channels);

        List<ContentType> contentTypes = new ArrayList<>();
        for (DataObject dataObject : IdcUtils.getResultSetRows(response, "ContentTypes")) {
            contentTypes.add(toSimplifiedContentType(dataObject));
        }
        newRepos.setContentTypes(contentTypes);

        // Capabilities here come from the response's local data, not from a row, unlike
        // toDetailedRepository.
        EnumSet<CapabilityEnum> caps = getARRepositoryCaps(FrameworkFoldersUtils.getAllowedActionsString(response.getLocalData()));
        newRepos.setCapabilities(caps);

        return newRepos;
    }


    /**
     * The set returned when no allowed-actions value is available: the basic capability range plus
     * the four direct-share capabilities.
     */
    private static final EnumSet<CapabilityEnum> DEFAULT_CAPABILITIES_FOR_REPOSITORY;

    static {
        // EnumSet.range includes every CapabilityEnum constant declared from PREVIEW through
        // DELETE, so this set follows the enum's declaration order.
        DEFAULT_CAPABILITIES_FOR_REPOSITORY = EnumSet.range(CapabilityEnum.PREVIEW, CapabilityEnum.DELETE);
        DEFAULT_CAPABILITIES_FOR_REPOSITORY.add(CapabilityEnum.DIRECT_SHARE_READ);
        DEFAULT_CAPABILITIES_FOR_REPOSITORY.add(CapabilityEnum.DIRECT_SHARE_WRITE);
        DEFAULT_CAPABILITIES_FOR_REPOSITORY.add(CapabilityEnum.DIRECT_SHARE_UPDATE);
        DEFAULT_CAPABILITIES_FOR_REPOSITORY.add(CapabilityEnum.DIRECT_SHARE_DELETE);
    }

    /**
     * Turns an allowed-actions number into capabilities. Flag 1 gives PREVIEW and flag 2 gives
     * DOWNLOAD; READ, WRITE, UPDATE and DELETE come from flags 2, 4, 8 and 16, or from their
     * direct-share flags 4096, 8192, 16384 and 32768. For example, if only flags 2 and 4096 are
     * allowed, the result is DOWNLOAD, READ and DIRECT_SHARE_READ.
     */
    public EnumSet<CapabilityEnum> getARRepositoryCaps(String allowedActionsString){
        EnumSet<CapabilityEnum> set = EnumSet.noneOf(CapabilityEnum.class);
        // Null, empty or whitespace-only input returns the shared default set itself, not a copy;
        // other input gets a new set.
        if (StringUtils.stripToNull(allowedActionsString) == null) {
            return DEFAULT_CAPABILITIES_FOR_REPOSITORY;
        }

        // A value that is not a decimal long makes Long.parseLong throw NumberFormatException,
        // which is not caught here.
        long allowedActions = Long.parseLong(allowedActionsString);
        if (AllowedActions.isAllowed(allowedActions, 1L))
            set.add(CapabilityEnum.PREVIEW);
        if (AllowedActions.isAllowed(allowedActions, 2L))
            set.add(CapabilityEnum.DOWNLOAD);

        // Either a normal flag or its direct-share flag is enough for each basic capability, so
        // direct sharing also grants plain READ, WRITE, UPDATE or DELETE.
        if (AllowedActions.isAllowed(allowedActions, 2L) || AllowedActions.isAllowed(allowedActions, 4096L))
            set.add(CapabilityEnum.READ);

        if (AllowedActions.isAllowed(allowedActions, 4L) || AllowedActions.isAllowed(allowedActions, 8192L))
            set.add(CapabilityEnum.WRITE);

        if (AllowedActions.isAllowed(allowedActions, 8L) || AllowedActions.isAllowed(allowedActions, 16384L))
            set.add(CapabilityEnum.UPDATE);

        if (AllowedActions.isAllowed(allowedActions, 16L) || AllowedActions.isAllowed(allowedActions, 32768L))
            set.add(CapabilityEnum.DELETE);


        //separate out the direct share ones
        if (AllowedActions.isAllowed(allowedActions, 4096L))
            set.add(CapabilityEnum.DIRECT_SHARE_READ);
        if (AllowedActions.isAllowed(allowedActions, 8192L))
            set.add(CapabilityEnum.DIRECT_SHARE_WRITE);
        if (AllowedActions.isAllowed(allowedActions, 16384L))
            set.add(CapabilityEnum.DIRECT_SHARE_UPDATE);
        if (AllowedActions.isAllowed(allowedActions, 32768L))
            set.add(CapabilityEnum.DIRECT_SHARE_DELETE);

        // The result holds only the capabilities whose flags were found, so a value of 0 gives an
        // empty set and no default is applied.
        return set;
    }


    /* Max length = 50 characters
     Can't start with a space
     Can't end with a space
     Can't have a space in the middle
     Can't contain the following special characters: # * & | < ? > { } ( ) ` ^ ; = +  \
    */
    public static void validateTagString(String tag) throws InvalidNameException {
        // Null, empty or whitespace-only tags pass without error.
        if (org.apache.commons.lang3.StringUtils.isBlank(tag)) {
            return;
        }
        InvalidNameException.InvalidNameCauseEnum cause = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_UNKNOWN;
        String message = null;

        // The space patterns use \s, so tabs and other whitespace count as spaces too. Each
        // pattern needs a neighbouring character, so a one-character tag passes all three and is
        // checked only for bad characters.
        Pattern leadingSpacePattern = Pattern.compile("(^\\s.)");
        Matcher leadingSpaceMatcher = leadingSpacePattern.matcher(tag);
        Pattern trailingSpacePattern = Pattern.compile("(.\\s$)");
        Matcher trailingSpaceMatcher = trailingSpacePattern.matcher(tag);
        Pattern innerSpacePattern = Pattern.compile("(.\\s.)");
        Matcher innerSpaceMatcher = innerSpacePattern.matcher(tag);
        // The character class holds every forbidden symbol from the rule above, including a single
        // backslash, which the Java string writes as four.
        Pattern invalidCharPattern = Pattern.compile("[#*&|<?>{}()`^;=+\\\\]");
        Matcher invalidCharMatcher = invalidCharPattern.matcher(tag);

        // Only the first failing rule is reported, in this order: length, leading space, trailing
        // space, inner space, characters. For example, a 60-character tag containing "#" is
        // reported as too long.
        if (tag.length()> 50){
            cause = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_TOO_LONG;
            message = "The tag is too long";
        } else if (leadingSpaceMatcher.find()) {
            cause = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_START_WITH_SPACE;
            message = "The tag cannot start with a space";
        } else if (trailingSpaceMatcher.find()) {
            cause = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_END_WITH_SPACE;
            message = "The tag cannot end with a space";
        } else if (innerSpaceMatcher.find()) {
            cause = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_SPACE_IN_MIDDLE;
            message = "The tag cannot have a space in the middle";
        } else if (invalidCharMatcher.find()) {
            cause = InvalidNameException.InvalidNameCauseEnum.INVALID_NAME_SPACE_IN_MIDDLE;
            message = "The tag contains invalid characters ( # * & | < ? > { } ( ) ` ^ ; = + \\)";
        }

        // The exception is thrown only when some rule set a message; a tag that passes every check
        // returns normally.
        if (message!=null) throw new InvalidNameException(message, cause, null);
    }
}
