package oracle.cloud.mobile.cec.sdk.management;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Single;

import java.util.Map;

import okhttp3.HttpUrl;

import oracle.cloud.mobile.cec.sdk.management.auth.AuthenticationManagementPolicy;
import oracle.cloud.mobile.cec.sdk.management.model.common.ManagementToken;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItemFields;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.DocsFileInfo;
import oracle.cloud.mobile.cec.sdk.management.request.GetManagementToken;
import oracle.cloud.mobile.cec.sdk.management.request.ManagementRequest;
import oracle.cloud.mobile.cec.sdk.management.request.retrofit.DocumentsRetrofitInterface_v1_2;
import oracle.cloud.mobile.cec.sdk.management.request.retrofit.ManagementRetrofitInterface_v1;
import oracle.cloud.mobile.cec.sdk.management.request.retrofit.OSNRetrofitInterface_v1;
import oracle.cloud.mobile.cec.sdk.management.request.retrofit.SystemRetrofitInterface_v1;
import oracle.cloud.mobile.oce.sdk.ContentClient;
import oracle.cloud.mobile.oce.sdk.ContentException;
import oracle.cloud.mobile.oce.sdk.ContentResponse;
import oracle.cloud.mobile.oce.sdk.ContentSettings;
import oracle.cloud.mobile.oce.sdk.model.asset.RenditionType;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Main client-side interface BASE for managing content item assets and using Oracle Content Management (CaaS) APIs.
 * <p/>
 * It keeps in-memory caches for object names, repository/workflow names and document info.
 *
 */

public class ContentManagementClient extends ContentClient
{
    public final static String TAG = "[caas]";
    final private AuthenticationManagementPolicy authenticationManagementPolicy;
    private ObjectNameCache objectNameCache = new ObjectNameCache();
    private ObjectNameCache repoWorkflowCache = new ObjectNameCache(); // repository,workflow,user,etc 
    private DocsFileInfoCache docsFileInfoCache = new DocsFileInfoCache(); // all the document info retrieved.
    final private ManagementRetrofitInterface_v1 apiInterfaceV1;
    final private DocumentsRetrofitInterface_v1_2 apiDocumentsV1_2;
    final private SystemRetrofitInterface_v1 apiSystemV1;
    final private OSNRetrofitInterface_v1 apiSocialV1;
    private boolean saveContentResponse=false;

    /**
     * Private; instances come from createManagementClient. Replaces the inherited gson with one
     * that has the CaasContentItemFields deserializer, then builds every Retrofit API from the
     * inherited retrofit instance.
     */
    private ContentManagementClient(String cloudURL, AuthenticationManagementPolicy authenticationManagementPolicy, ContentSettings contentSettings)
    {
        super(cloudURL, authenticationManagementPolicy, contentSettings);

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.registerTypeAdapter(CaasContentItemFields.class, CaasContentItemFields.getDeserializer());
        gson = gsonb.create();
        this.authenticationManagementPolicy = authenticationManagementPolicy;
        this.apiInterfaceV1 = this.retrofit.create(ManagementRetrofitInterface_v1.class);
        this.apiDocumentsV1_2 = this.retrofit.create(DocumentsRetrofitInterface_v1_2.class);
        this.apiSystemV1 = this.retrofit.create(SystemRetrofitInterface_v1.class);
        this.apiSocialV1 = this.retrofit.create(OSNRetrofitInterface_v1.class);
    }

    /**
     * Create a management client with default content settings.
     * @param cloudURL instance URL
     * @param tokenProvider authentication policy
     * @return the client
     */
    public static ContentManagementClient createManagementClient(String cloudURL, AuthenticationManagementPolicy tokenProvider) {
        return createManagementClient(cloudURL, tokenProvider, null);
    }

    public static ContentManagementClient createManagementClient(String cloudURL, AuthenticationManagementPolicy tokenProvider, ContentSettings settings) {
        // A null settings argument means default ContentSettings.
        ContentSettings contentSettings = settings != null ? settings : new ContentSettings();
        // The user agent is set on the token provider before cloudURL is checked, so the provider
        // is changed even when a null URL then throws.
        tokenProvider.setUserAgentHeader(contentSettings.getUserAgentHeader());

        if (cloudURL == null)
            throw new ContentException(ContentException.REASON.invalidRequest, "Invalid cloudURL specified on createManagementClient");

        return new ContentManagementClient(cloudURL, tokenProvider, contentSettings);
    }

    public ObjectNameCache getObjectNameCache()
    {
        return objectNameCache;
    }
    public ObjectNameCache getRepoWorkflowCache()
    {
        return repoWorkflowCache;
    }
    public DocsFileInfoCache getDocsFileInfoCache()
    {
        return docsFileInfoCache;
    }

    /**
     * Constructed with a capacity of 100 entries. This is an inner class, so each cache is tied to
     * the owning client instance.
     */
    public class DocsFileInfoCache extends LRUCache<String, DocsFileInfo> {
        public DocsFileInfoCache() {
            super(100);
        }
    }

    public class ObjectNameCache extends LRUCache<String,String>
    {
        public ObjectNameCache()
        {
            super(100);
        }
    }




    /**
     * Build this digital Asset's download URL.
     * 
     * @param assetId
     *            the digital asset id of the asset associated with the URL that needs to be returned
     * @return The download URL
     */
    @Override
    public String buildDigitalAssetDownloadUrl(String assetId) {
        // Produces base + content/management/api/v1.1/assets/{assetId}/{native rendition name}.
        // addPathSegment percent-encodes the id, so a "/" inside it stays within one segment.
        return getBaseUrl().newBuilder().addPathSegments("content/management/api/v1.1/assets").addPathSegment(assetId).addPathSegment(RenditionType.Native.getName())
                .build().toString();
    }

    /**
     * Build this digital Asset's thumbnail URL.
     *
     * @param assetId
     *            the digital asset id of the asset associated with the URL that needs to be returned
     * @return The thumbnail URL
     */
    public String buildDigitalAssetThumbnailUrl(String assetId) {
        // Same path as the download URL, but the last segment is the thumbnail rendition name in
        // lower case.
        return getBaseUrl().newBuilder().addPathSegments("content/management/api/v1.1/assets").addPathSegment(assetId).addPathSegment(RenditionType.Thumbnail.getName().toLowerCase())
                .build().toString();
    }


    /**
     * returns the first match from the the list in order returned
     *
     * @param item
     *            CaasDigitalAsset item
     * @param renditionList
     *            list of possible renditions to match
     * @return the download URL
     */
    public String getImageDownloadUrl(CaasDigitalAsset item, RenditionType[] renditionList)
    {
        // go through the entire list and return the first match.
        for (RenditionType rendition : renditionList)
        {
            // Array order is the preference order. The first non-null URL wins, and an empty array
            // returns null.
            String url = getImageDownloadUrl(item, rendition);
            if (url != null)
            {
                log(TAG, "match found for rendition:" + rendition);
                return url;
            }
        }
        // no matches found.
        log(TAG, "no match found for any rendition");
        return null;
    }

    /**
    * 
    * @param item
    *            the content item asset associated with the digital asset that needs to be returned
    * @param renditionType
    *            the rendentition needed.
    * @return The download URL
    */
    public String getImageDownloadUrl(CaasDigitalAsset item, RenditionType renditionType)
    {
        String downloadUrl = null;

        log(TAG, "getImageDownloadUrl:" + renditionType);
        if (item instanceof CaasDigitalAsset)
        {
            downloadUrl = item.getRenditionUrl(renditionType.getName());
        }
        else if (renditionType == RenditionType.Native)
        {
            // download the native representation.
            downloadUrl = item.getNativeDownloadUrl();
        }

        log(TAG, "!download url:" + downloadUrl);
        return downloadUrl;
    }

    /**
     * Whether returned content responses are saved.
     *
     */
    public boolean isSaveContentResponse() {
        return saveContentResponse;
    }

    public void setSaveContentResponse(boolean saveContentResponse) {
        this.saveContentResponse = saveContentResponse;
    }

    /**
     * Retrofit management API
     * 
     * @return the API
     */
    public ManagementRetrofitInterface_v1 getApi() {
        return apiInterfaceV1;
    }

    public SystemRetrofitInterface_v1 getSystemApi() {
        return apiSystemV1;
    }

    public OSNRetrofitInterface_v1 getSocialApi() {
        return apiSocialV1;
    }

    public DocumentsRetrofitInterface_v1_2 getDocsApi() {
        return apiDocumentsV1_2;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The hash depends only on the base URL and the user name. For example "cmgmt" + url +
        // "jdoe" gives the same hash for any two clients on that instance and user.
        String name = "cmgmt";
        if (getBaseUrl() != null)
            name += getBaseUrl().toString();

        if (authenticationManagementPolicy != null && authenticationManagementPolicy.getUserName() != null) {
            name += authenticationManagementPolicy.getUserName();
        }

        return name.hashCode();
    }

   public AuthenticationManagementPolicy getAuthenticationManagementPolicy() {
       return authenticationManagementPolicy;
   }


    /**
     * Builds a readable outline of a JSON tree's types for logging. Object members are indented by
     * level, and nested arrays add four spaces against three for objects. Array element types are
     * joined with no separator. A primitive that is neither boolean, string nor number yields "".
     */
    static private String printClass(JsonElement je, String level)
    {
        if (je.isJsonNull())
            return("null");

        if (je.isJsonPrimitive())
        {
            if (je.getAsJsonPrimitive().isBoolean())
                return("Boolean");
            else
                if (je.getAsJsonPrimitive().isString())
                    return("String");
                else
                    if (je.getAsJsonPrimitive().isNumber())
                        return("Number");
        }

        if (je.isJsonArray())
        {
            // array in the json, collect the types
            StringBuilder sb = new StringBuilder();
            sb.append("array<");
            JsonArray ja = je.getAsJsonArray();
            for (JsonElement element : ja)
            {
                sb.append(printClass(element, level+"    "));
            }
            sb.append(">");
            return(sb.toString());
        }

        if (je.isJsonObject())
        {
            StringBuilder sb = new StringBuilder();
            sb.append("map<\n");
            // object in the json, collect the types for each element
            JsonObject jo = je.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : jo.entrySet())
            {
                sb.append(level);
                sb.append(e.getKey()).append(":");
                sb.append(printClass(e.getValue(),level+"   "));
                sb.append("\n");
            }
            sb.append(level).append(">");
            return(sb.toString());
        }

        return("");
    }

    /**
     * Format a JSON body response - mostly to log it
     */
    String formatJsonBody(String body)
    {
        log(TAG, "body=" + body);
        // The body is a String, so it becomes a JSON string primitive and getAsString returns the
        // same text.
        String jString = gson.toJsonTree(body).getAsString();
        // remove the extra spaces
        jString = jString.replaceAll("\\s{2,}"," ");
        log(TAG, "formatted=" + jString);
        return(jString);
    }

    private boolean isUpdateRequest(ManagementRequest request) {
        // Only requests that ask for a token on PUT are checked further. The HTTP method is read
        // from the built call, falling back to the no-response call.
        if (!request.requireTokenForPut())
            return(false);

        Call<?> call = request.getCall(this);
        if (call == null) {
            call = request.getCallNoResponse(this);
        }
        String method = call.request().method();
        switch (method) {
            case "PUT":
            case "POST":
            case "DELETE":
                return(true);

            default:
                return(false);
        }
    }

    public ContentResponse makeRequest(ManagementRequest request) {
        // An empty user name is treated as not authenticated, and this check runs before any
        // network call.
        if (authenticationManagementPolicy.getUserName().isEmpty()) {
            throw new ContentException(ContentException.REASON.invalidRequest, "Not authenticated! - must call authenticate()");
        }
            
        // check if this is an update request, if so, get a management token before making the call!
        if (isUpdateRequest(request) && !(authenticationManagementPolicy.checkManagementToken())) {
            ManagementToken token = null;
            
            log(TAG,"UPDATE request requires management token, making request...");
            // Fetched only for PUT, POST or DELETE when the policy reports no usable management
            // token. blockingGet blocks the calling thread until the token request ends.
            token = Single.create(new GetManagementToken(this)).blockingGet();
            
            log(TAG,"Setting management token:" + token.getToken());
        }

        try {
            // make a call
            Response response;
            if (request.getCall(this) != null) {
                response = request.getCall(this).execute();
                ContentResponse contentResponse = new ContentResponse(response);
                // A non-2xx response becomes the exception that ContentResponse builds from it.
                if (!response.isSuccessful()) {
                    // if it's not successful, generate an ERROR
                    throw contentResponse.getException();
                }
                return(contentResponse);
            } else
            {
                // handle NO response (delete, update)
                Call<Void> call = request.getCallNoResponse(this);
                if (call == null)
                    throw getContentException(ContentException.REASON.invalidRequest, null, "makeRequest failure - getCallNoResponse not defined!", null);

                response = call.execute();
                if (!response.isSuccessful()) {
                    throw getContentException(ContentException.REASON.responseError, null, "makeRequest failure", response);
                }

                // The no-response path carries only the headers back.
                return(new ContentResponse(response.headers()));
            }
        } catch (ContentException ce) {
            // was already generated by make request - just bubble it up
            throw ce;
        } catch (Exception ex) {
            log(TAG, "Exception:" + ex);
            throw getContentException(ContentException.REASON.generalError, ex, "makeRequest exception", null);
        }
    }

    private void logResponse(Response<JsonElement> response) {
        log(TAG,"response.body=" + response.body());
        log(TAG,"response.errorbody=" + response.errorBody());
        log(TAG,"response.isSuccessful=" + response.isSuccessful());
    }

    /**
     * Holds the raw type JSON, the raw item JSON and the item built from them. The fields are
     * package-private and are filled in within this package.
     */
    public class ExtendedContentItemResponse {
        JsonElement typeResponse;
        JsonElement itemResponse;
        ExtendedCaasContentItem extendedContentItem;

        public ExtendedCaasContentItem getItem() {
            return(extendedContentItem);
        }

        public JsonElement getItemResponse() {
            return(itemResponse);
        }

        public JsonElement getTypeResponse() {
            return(typeResponse);
        }
    }

}
