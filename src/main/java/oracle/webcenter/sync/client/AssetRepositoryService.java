/*
 * Declares the client calls for an asset repository: counting assets in review, listing and
 * changing repository members, searching assets, and editing an asset's collections, channels and
 * tags. It also covers moving assets through submit, reject and approve, uploading files and new
 * versions, and listing content types and languages. Of the methods that take a request object,
 * all but searchAssets declare the checked InvalidRequestException and ResourceNotFoundException;
 * the other methods declare no checked exceptions. Many operations come in a single-id form and a
 * list or collection form.
 */
package oracle.webcenter.sync.client;

import java.util.Collection;
import java.util.List;

import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.ARCollectionList;
import oracle.webcenter.sync.data.ARLanguage;
import oracle.webcenter.sync.data.ARLanguageList;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.AssetSearchResultList;
import oracle.webcenter.sync.data.Channel;
import oracle.webcenter.sync.data.ChannelList;
import oracle.webcenter.sync.data.ContentTypeList;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.Member;
import oracle.webcenter.sync.data.Repository;
import oracle.webcenter.sync.data.RepositoryList;
import oracle.webcenter.sync.data.ShareRole;
import oracle.webcenter.sync.exception.InvalidRequestException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;

public interface AssetRepositoryService {
    /**
     * The two overloads differ only in whether a list of ARLanguage values is passed along with
     * the repository id.
     */
    int getNumAssetsInReview(String repositoryId, List<ARLanguage> languages);

    int getNumAssetsInReview(String repositoryId);

    List<Member> getRepositoryMembers(String repositoryId);

    /**
     * BrowseRepositoriesRequest can narrow the listing to a minimum ShareRole, set through its
     * minRole builder.
     */
    RepositoryList getRepositories(BrowseRepositoriesRequest request) throws InvalidRequestException, ResourceNotFoundException;

    Repository getRepositoryConfig(String repositoryId);

    boolean deleteRepository(String repositoryId);

    /**
     * Of the three share overloads, one takes a single user id and two take a collection of ids;
     * only the last also takes a message string.
     */
    void shareRepository(String repositoryId, String userId, ShareRole role);

    void shareRepository(String repositoryId, Collection<String> userIdList, ShareRole role);

    void shareRepository(String repositoryId, Collection<String> userIdList, ShareRole role, String message);

    void unshareRepository(String repositoryId, String userId);

    void unshareRepository(String repositoryId, Collection<String> userIds);

    void editRepositoryMembership(String repositoryId, Collection<String> userIds, ShareRole role);

    void editRepositoryMembership(String repositoryId, String userId, ShareRole role);

    /**
     * User ids and roles arrive as two separate lists, and the call returns the created
     * Repository.
     */
    Repository createRepository(String name, String description, List<String> userIds, List<String> roles, String objectType, String parentId);

    /**
     * The filters come from the public lists and strings set on AssetSearchRequest. Unlike the
     * other request-taking calls, this one declares no checked exceptions.
     */
    AssetSearchResultList searchAssets(AssetSearchRequest request);

    List<ARCollection> getAssetCollections(String assetId);

    void removeAssetFromCollections(String assetId, String collectionId);

    void addAssetToCollections(String assetId, String collectionId, String type);

    List<Channel> getAssetChannels(String assetId, boolean fullTree);

    String getAssetTags(String assetId);

    void updateAssetTags(String id, String tags, String repositoryId);

    Asset getAssetInfo(String repositoryId, String assetId, String revisionId, String language);

    Asset getAssetInfo(String repositoryId, String assetId);

    Asset getAssetInfo(String assetId);

    ChannelList getChannels(PaginatedFilteredRequest request) throws InvalidRequestException, ResourceNotFoundException;

    ARCollectionList getARCollections(ARPaginatedFilteredRequest request) throws InvalidRequestException, ResourceNotFoundException;

    boolean deleteARCollection(String id);

    /**
     * The four can* checks each take a generic Item and return a boolean; they pair with the
     * submit, reject and approve methods further down.
     */
    boolean canPublish(Item item);

    boolean canSubmitForReview(Item item);

    boolean canReject(Item item);

    boolean canApprove(Item item);

    void submitAssetForApproval(String id);

    void submitAssetsForApproval(List<String> ids);

    void rejectAsset(String id);

    void rejectAssets(List<String> ids);

    void approveAsset(String id);

    void approveAssets(List<String> ids);

    /**
     * The single-id and list forms of delete take the same two flags, latest and released.
     */
    void deleteAsset(String id, boolean latest, boolean released);

    void deleteAssets(List<String> ids, boolean latest, boolean released);

    List<Asset> addFilesToRepository(String repositoryId, List<String> files);

    Asset addFileToRepository(String repositoryId, String filePath);

    /**
     * Both upload calls take the same AssetCheckInRequest type and return the resulting Asset.
     */
    Asset uploadAsset(AssetCheckInRequest request);

    Asset uploadNewAssetVersion(AssetCheckInRequest request);

    ARCollection createARCollection(String repositoryId, String collectionId, String collectionType);

    ContentTypeList getContentTypes(PaginatedFilteredRequest request) throws InvalidRequestException, ResourceNotFoundException;

    ARLanguageList getConfiguredLanguages(String repositoryId, String assetId);

    /**
     * This overload adds the bExcludeDefault flag to the two-argument form.
     */
    ARLanguageList getConfiguredLanguages(String repositoryId, String assetId, boolean bExcludeDefault);
}
