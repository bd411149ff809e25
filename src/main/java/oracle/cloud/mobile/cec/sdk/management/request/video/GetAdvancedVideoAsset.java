/*
 * Loads a digital asset and, when it has advanced video info with properties, fetches a provider
 * token for that asset's id and version. The token is stored in those properties before the asset
 * is emitted. Both steps run as blocking Singles inside subscribe, so the subscribing thread waits
 * for two calls in sequence, and the token request needs the version from the first response.
 * Missing info, properties or token are only logged, and the asset is still emitted without a
 * token.
 */
package oracle.cloud.mobile.cec.sdk.management.request.video;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetDigitalAsset;
import oracle.cloud.mobile.oce.sdk.ContentException;
import oracle.cloud.mobile.oce.sdk.model.asset.AdvancedVideoInfoProperties;

public class GetAdvancedVideoAsset extends GetDigitalAsset {

    static String TAG = "[video]";

    public GetAdvancedVideoAsset(ContentManagementClient client, String id) {
        super(client, id);
    }

    @Override
    public void subscribe(SingleEmitter<CaasDigitalAsset> emitter) throws Exception {
        try {
            ContentManagementClient.log(TAG, "get digital asset");
            // A plain GetDigitalAsset is created rather than calling super, which gives the base
            // fetch without this subclass's token step.
            Single<CaasDigitalAsset> single = Single.create(new GetDigitalAsset(client, id));
            CaasDigitalAsset asset = single.blockingGet();

            ContentManagementClient.log(TAG, "get management token");
            Single<ProviderTokenResponse> tokenSingle = null;
            if (asset.getAdvancedVideoInfo() != null) {
                AdvancedVideoInfoProperties properties = asset.getAdvancedVideoInfo().getProperties();
                if (properties != null) {
                    tokenSingle = Single.create(new GetAdvancedVideoProviderToken(client, id, asset.getVersion()));
                    ProviderTokenResponse tokenObj = tokenSingle.blockingGet();
                    if (tokenObj != null) {
                        properties.setVideoToken(tokenObj.getToken());
                        ContentManagementClient.log(TAG, "*** advanced video TOKEN set ***");
                    } else {
                        ContentManagementClient.log(TAG, "advanced video token is NULL!!");
                    }
                } else {
                    ContentManagementClient.log(TAG, "advanced video info properties NULL!");
                }
            } else {
                ContentManagementClient.log(TAG, "advanced video info NULL!");
            }

            emitter.onSuccess(asset);
        } catch (ContentException ice) {
            emitter.onError(ice);
        }
    }
}
