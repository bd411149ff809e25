package com.oracle.ccs.documents.android.util;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.oce.sdk.model.asset.RenditionType;
import oracle.webcenter.sync.data.Resource;

public final class Utils
{
    private static final String DELIMITER = ",";

    public static ArrayList<String>[] determineIdsToAddAndRemove(
            List<? extends Resource> oldObjects, List<? extends Resource> updatedObjects)
    {
        return determineIdsToAddAndRemove(Resource.getIdsAsString(oldObjects), Resource.getIdsAsString(updatedObjects));
    }

    public static ArrayList<String>[] determineIdsToAddAndRemove(String oldIdsString, String updatedIdsString)
    {
        ArrayList<String> idsToRemove;
        ArrayList<String> idsToAdd;
        ArrayList<String> unedittedOldObjectsIds = new ArrayList<>();

        // Remove any items from the old objects ID string that exist in the new ID string, ending up with a list
        // of the old ID's that did not change. Then we remove those that are contained in the remaining oldObjects
        // string from the contents of the edited string to a list of "new" ID's to add.
        //
        if ((oldIdsString == null) || (oldIdsString.isEmpty()))
        {
            idsToRemove = new ArrayList<>();
            unedittedOldObjectsIds = new ArrayList<>();
        }
        else
        {
            final String[] oldIds = oldIdsString.split(DELIMITER);
            idsToRemove = new ArrayList<>(Arrays.asList(oldIds));
            unedittedOldObjectsIds = new ArrayList<>(Arrays.asList(oldIds));
        }

        if ((updatedIdsString == null) || (updatedIdsString.isEmpty()))
        {
            idsToAdd = new ArrayList<>();
        }
        else
        {
            final String[] idsToAddArray = updatedIdsString.split(DELIMITER);
            idsToAdd = new ArrayList<>(Arrays.asList(idsToAddArray));
        }

        idsToRemove.removeAll(idsToAdd);
        idsToAdd.removeAll(unedittedOldObjectsIds);

        ArrayList<String>[] results = new ArrayList[2];
        results[0] = idsToAdd;
        results[1] = idsToRemove;

        return results;
    }

    /**
     * Build a Glide URL for a URL to download the asset.
     * @param client the client for getting the authentication headers.
     * @param imageDownloadUrl the image url to create a GlideUrl for.
     * @return the GlideUrl, or null if the url is null.
     */
    public static GlideUrl getImageGlideUrl(ContentManagementClient client, String imageDownloadUrl)
    {
        if (imageDownloadUrl == null) {
            return null;
        }

        LazyHeaders.Builder headerBuilder = new LazyHeaders.Builder();
        Map<String, String> authHeaders = client.getAuthenticationManagementPolicy().getAuthHeaders();

        if (authHeaders != null) {
            for (String headerName : authHeaders.keySet()) {
                headerBuilder.addHeader(headerName, authHeaders.get(headerName));
            }
        }

        return (new GlideUrl(imageDownloadUrl, headerBuilder.build()));
    }

    /**
     * Build a Glide URL for a URL to download the digital asset --or-- if the url is null then
     * return a URL to download the digital asset thumbnail.
     * Note: This might actually return null.
     * @param client ContentManagementClient.
     * @param asset CaasDigitalAsset
     * @param type the rendition type
     * @return a glide URL for a digital asset (or null).
     */
    public static GlideUrl getImageGlideUrl(ContentManagementClient client, CaasDigitalAsset asset, RenditionType type)
    {
        // Get rendition first.
        String imageDownloadUrl = client.getImageDownloadUrl(asset, type);
        if (imageDownloadUrl == null) {
            // If null, then get just the thumbnail.
            imageDownloadUrl = client.buildDigitalAssetThumbnailUrl(asset.getId());
        }

        return (getImageGlideUrl(client, imageDownloadUrl));
    }
}
