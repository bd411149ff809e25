/*
 * Builds the filters for an asset search on top of the paginated, filtered request base. Public
 * fields hold lists of digital asset types, approval statuses and content types, plus string
 * filters for channels, collections, languages and tags. Each builder stores its value and returns
 * me() typed as T, so calls chain on subclasses.
 */
package oracle.webcenter.sync.client;

import java.util.Collections;
import java.util.List;

import oracle.webcenter.sync.data.ARApprovalStatusEnum;

public class AssetSearchRequest<T extends ARPaginatedFilteredRequest> extends ARPaginatedFilteredRequest<T> {
public final static String ALL = "all";
public final static String NONE = "none";

/**
 * Each constant maps to the lowercase string returned by getType; note that digitalAssetTypesList
 * stores plain strings, not these constants.
 */
public enum DigitalAssetType {
    IMAGE("image"), VIDEO("video"), DOCUMENT("document"), HTML("html"), OTHER("other");

    private String s;

    DigitalAssetType(String s) {
        this.s = s;
    }

    public String getType() { return s; }
}

public List<String> digitalAssetTypesList;
public List<ARApprovalStatusEnum> statusesList;
public List<String> contentTypesList;
/**
 * Starts true, and none of the builders here change it.
 */
public boolean areAllContentTypesSelected = true;
public String channelIds;
public String collectionIds;
public String languages;
public String tags;

    public AssetSearchRequest() {
    }


    public AssetSearchRequest(String query) {
        super(query);
    }

    public T digitalAssetTypes(List<String> digitalAssetTypes) {
        this.digitalAssetTypesList = digitalAssetTypes;
        return me();
    }

    /**
     * Replaces any earlier list with an immutable one-element list. The plural forms store the
     * caller's list as passed instead.
     */
    public T digitalAssetType(String digitalAssetType) {
        this.digitalAssetTypesList = Collections.singletonList(digitalAssetType);
        return me();
    }

    public T statuses(List<ARApprovalStatusEnum> statuses) {
        this.statusesList = statuses;
        return me();
    }

    public T status(ARApprovalStatusEnum status) {
        this.statusesList = Collections.singletonList(status);
        return me();
    }

    public T contentTypes(List<String> contentTypes) {
        this.contentTypesList = contentTypes;
        return me();
    }

    public T contentType(String contentType) {
        this.contentTypesList = Collections.singletonList(contentType);
        return me();
    }

}
