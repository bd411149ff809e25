/*
 * Check-in request for assets that adds tags, collection IDs and channel IDs; instances come only
 * from checkinNew, with a null target revision, or checkinRev, since the constructor is private.
 */
package oracle.webcenter.sync.client;

import java.util.ArrayList;
import java.util.List;

public class AssetCheckInRequest extends CheckinRequest
{
    public static AssetCheckInRequest checkinNew ()
    {
        return new AssetCheckInRequest(null);
    }
    public static AssetCheckInRequest checkinRev (String targetRevisionId)
    {
        return new AssetCheckInRequest(targetRevisionId);
    }
    private AssetCheckInRequest (String targetRevisionId)
    {
        super(targetRevisionId, null);
    }

    public String tags;
    /**
     * Lists start empty so the single-ID adders can append at once; the list setters replace them
     * outright, after which the adders append to the caller's list.
     */
    public List<String> arCollectionIds = new ArrayList<String>();
    public List<String> channelIds = new ArrayList<String>();

    public AssetCheckInRequest tags(String tags)
    {
        this.tags = tags;
        return this;
    }

    public AssetCheckInRequest arCollectionId(String arCollectionId)
    {
        this.arCollectionIds.add(arCollectionId);
        return this;
    }

    public AssetCheckInRequest arCollectionIds(List<String> arCollectionIds)
    {
        this.arCollectionIds = arCollectionIds;
        return this;
    }

    public AssetCheckInRequest channelId(String channelId)
    {
        this.channelIds.add(channelId);
        return this;
    }

    public AssetCheckInRequest channelIds(List<String> channelIds)
    {
        this.channelIds = channelIds;
        return this;
    }
}
