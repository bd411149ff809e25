/*
 * Fetches one item and turns the JSON into the matching CaasItem subclass. deserializeObject picks
 * the class from the item's type and category, and preProcessResult then runs fillClientData. The
 * other item requests in this package reuse fillClientData to complete their results. Filling the
 * repository name may make a second, blocking request, so a cache miss costs one more round trip.
 */
package oracle.cloud.mobile.cec.sdk.management.request.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Single;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.common.ContentManagementObject;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.model.repository.ContentRepository;
import oracle.cloud.mobile.cec.sdk.management.request.ObservableManagementRequest;
import oracle.cloud.mobile.cec.sdk.management.request.repository.GetContentRepository;
import oracle.cloud.mobile.oce.sdk.ContentClient;
import oracle.cloud.mobile.oce.sdk.model.ContentType;

import retrofit2.Call;

/**
 * Gets one item (GET items/{id}) as a CaasDigitalAsset or a CaasContentItem, with its thumbnail
 * URL and repository name filled in.
 */
public class GetCaasItem extends ObservableManagementRequest<CaasItem> {
    /**
     * Prefix of the log line written when a repository name cannot be fetched.
     */
    static final String TAG = "[GetCaasItem]";
    /**
     * Passed as the expand argument of the item call.
     */
    static final String EXPAND_ALL = "all";

    protected final String id;

    public GetCaasItem(ContentManagementClient client, String id) {
        super(client, ContentManagementObject.TypeName.ITEM, CaasItem.class);
        this.id = id;
    }

    /**
     * @return a CaasDigitalAsset when the JSON's type is a digital asset type, else a CaasContentItem
     */
    public static CaasItem deserializeContentItem(JsonElement json) {
        JsonObject object = json.getAsJsonObject();
        // A missing type and an explicit JSON null both become null, which keeps getAsString from
        // failing on JsonNull.
        String type = object.has("type") && !object.get("type").isJsonNull() ? object.get("type").getAsString() : null;
        String typeCategory = object.has("typeCategory") && !object.get("typeCategory").isJsonNull() ? object.get("typeCategory").getAsString() : null;
        // The JSON is read as CaasDigitalAsset only when ContentType reports a digital asset;
        // every other type gives a CaasContentItem.
        Class<? extends CaasItem> itemClass = new ContentType(type, typeCategory).isDigitalAsset() ? CaasDigitalAsset.class : CaasContentItem.class;
        return ContentClient.gson().fromJson(json, itemClass);
    }

    /**
     * Fills what the item JSON does not carry: an asset's thumbnail URL, the version of its file
     * and the repository name (from the client's name cache, else fetched once and cached).
     */
    public static void fillClientData(ContentManagementClient client, CaasItem item) {
        // A thumbnail URL already present in the JSON is kept. One is built from the id only for
        // assets that lack it.
        if (item.isDigitalAsset() && item.getThumbnailImageUrl() == null && item.getId() != null) {
            item.setThumbnailImageUrl(client.buildDigitalAssetThumbnailUrl(item.getId()));
        }
        // When there is no separate docs version, the item's own version is copied in.
        if (item.getDocsVersion() == null) {
            item.setDocsVersion(item.getVersion());
        }
        String repositoryId = item.getRepositoryId();
        if (item.getRepositoryName() == null && repositoryId != null) {
            String repositoryName = client.getObjectNameCache().get(repositoryId);
            // On a cache miss the repository is fetched synchronously and its name is cached, so
            // later items of the same repository skip the request.
            if (repositoryName == null) {
                try {
                    ContentRepository repository = Single.create(new GetContentRepository(client, repositoryId)).blockingGet();
                    repositoryName = repository.getName();
                    client.getObjectNameCache().put(repositoryId, repositoryName);
                } catch (RuntimeException ex) {
                    ContentClient.log(TAG, "repository name not found for " + repositoryId + ": " + ex);
                }
            }
            item.setRepositoryName(repositoryName);
        }
    }

    @Override
    protected CaasItem deserializeObject(JsonElement jsonObject) {
        return deserializeContentItem(jsonObject);
    }

    @Override
    protected void preProcessResult(CaasItem item) {
        fillClientData(client, item);
        super.preProcessResult(item);
    }

    @Override
    public Call<JsonElement> getCall(ContentManagementClient client) {
        return client.getApi().getContentItem(id, EXPAND_ALL, true);
    }
}
