package com.oracle.ccs.documents.android.ar;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.oracle.ccs.documents.android.AbstractTabbedDetailsFragment;
import com.oracle.ccs.documents.android.AbstractTabbedDetailsPagerAdapter;
import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.documents.android.item.GetAssetConversationsTask;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationSelectedEvent;
import com.oracle.ccs.documents.android.preview.document.annotations.ViewConversationSelectedEvent;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.squareup.otto.Subscribe;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetCaasItem;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetItemLanguageVariations;
import oracle.cloud.mobile.oce.sdk.ContentException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Fragment hosting the details tabs (properties and conversation) of a CAAS asset.
 */
public final class CAASDetailsTabbedFragment extends AbstractTabbedDetailsFragment implements IAsyncTaskCallback {

    /**
     * The CAAS Asset to be displayed.
     */
    private CaasItem caasItem;

    /**
     * The CAAS GUID passed into this fragment for the case when the asset is not set directly
     */
    private String caasGUID;

    /**
     * Variation set id used to look up the asset's conversation. It comes from the arguments or
     * from the server fetch.
     */
    private String caasItemVariationSetId;

    private long conversationId;

    /**
     * Chat id from "osn.intent.chat.id"; 0 when the argument is absent.
     */
    private long lChatId;

    /**
     * Whether or not the request to obtain the conversation for the asset has successfully been made
     */
    private boolean conversationInfoObtained = false;

    /**
     * Client of the last accessed account. getAsset returns early while this is null.
     */
    protected ContentManagementClient managementClient;

    /**
     * Server requests made by this fragment, cleared when it is destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The arguments must not be null, because onCreate reads them without a check. They should
     * carry either EXTRA_CAAS_GUID or EXTRA_CAAS_ITEM.
     */
    public static CAASDetailsTabbedFragment newInstance(Bundle args) {
        CAASDetailsTabbedFragment instance = new CAASDetailsTabbedFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Event handlers for events on the event bus.
     */
    private final class EventHandler {

        @Subscribe
        public void onAnnotationSelectedEvent(AnnotationSelectedEvent event) {
            handleDisplayingConvTab(event.previewObject);
        }

        @Subscribe
        public void ViewConversationSelectedEvent(ViewConversationSelectedEvent event) {
            handleDisplayingConvTab(event.previewObject);
        }

        /**
         * Displays the conversation tab if the current item is the file in question
         * 
         * @param previewObject the object selected in the preview
         */
        private void handleDisplayingConvTab(PreviewObject previewObject) {
            // caasGUID stays null until onCreate runs. 2 is the conversation tab id, matching the
            // adapter's getConversationTabId.
            if (StringUtils.equals(previewObject.getGUID(), caasGUID)) {
                goToTab(2);
            }
        }
    }

    /**
     * Create a new fragment instance specifying the CAAS item to display details and conversation for.
     * 
     * @param caasItem the item to display
     * @return the instance
     */
    public static CAASDetailsTabbedFragment newInstanceForCaasPreview(CaasItem caasItem, boolean isContentItem, String variationSetId, int initialTabId) {
        CAASDetailsTabbedFragment instance = new CAASDetailsTabbedFragment();

        final Bundle arguments = new Bundle();
        arguments.putSerializable("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM", caasItem);
        arguments.putBoolean("oracle.wcc.intent.extra.EXTRA_CAAS_IS_CONTENT_ITEM", isContentItem);
        arguments.putString("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM_VARIATION_SET_ID", variationSetId);
        // Values below 0 leave the initial tab argument unset.
        if (initialTabId > -1) {
            arguments.putInt("oracle.wcc.intent.extra.PROPERTIES_INITIAL_TAB_ID", initialTabId);
        }

        instance.setArguments(arguments);
        return instance;
    }

    public CAASDetailsTabbedFragment() {
        // Registered once, at construction, so each instance gets its own handler.
        scopedBus.register(new EventHandler());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments.containsKey("oracle.wcc.intent.extra.EXTRA_CAAS_GUID")) {
            caasGUID = arguments.getString("oracle.wcc.intent.extra.EXTRA_CAAS_GUID");
        }

        // When both arguments are given, the item's id replaces the GUID argument.
        if (arguments.containsKey("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM")) {
            caasItem = (CaasItem) arguments.getSerializable("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM");
            caasGUID = caasItem.getId();
            caasItemVariationSetId = arguments.getString("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM_VARIATION_SET_ID");
        }

        lChatId = arguments.getLong("osn.intent.chat.id", 0);

        // Must be assigned before getAsset, which needs it to fetch the asset.
        managementClient = ServerAccountManager.getLastAccessedAccount().getContentManagementClient();

        // Without an item, the conversation lookup starts only after the asset and its variation
        // set id have arrived from the server.
        if (caasItem == null) {
            getAsset();
        } else {
            getCaasItemConversation();
        }
    }

    /**
     * Gets the asset information from the server, for when this fragment was launched with a GUID and no asset.
     */
    private void getAsset() {
        if (managementClient == null) {
            s_logger.severe("Can't fetch Asset without management client");
            return;
        }

        final CAASDetailsTabbedFragment fragment = this;
        // Fetches on the io scheduler and delivers on the main thread, because the callbacks
        // update fields and the pager adapter.
        disposables.add(Single.create(new GetCaasItem(managementClient, caasGUID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(caasItem -> fragment.assetObtainedFromServer(caasItem),
                        error -> fragment.handleSDKError(error)

                ));
    }

    /**
     * Gets the variations for the asset
     */
    private void assetObtainedFromServer(CaasItem caasAsset) {
        caasItem = caasAsset;
        // A variation set id already on the item saves a second request. Otherwise it is read from
        // the item's language variations.
        if (caasAsset.getVarSetId() != null) {
            assetVariationsObtainedFromServer(caasAsset.getVarSetId());
        } else {
            final CAASDetailsTabbedFragment fragment = this;
            disposables.add(Single.create(new GetItemLanguageVariations(managementClient, caasAsset.getId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(itemVariationsManagement -> assetVariationsObtainedFromServer(itemVariationsManagement.getSetId()),
                            error -> fragment.handleSDKError(error)
                    ));

        }

    }

    /**
     * Gets the conversation for the asset
     */
    private void assetVariationsObtainedFromServer(String variationSetId) {
        caasItemVariationSetId = variationSetId;
        getCaasItemConversation();
    }

    /**
     * Gets the conversation info for the asset.
     */
    private void getCaasItemConversation() {
        setConversationInfoAndAdjustTabBar(); // Set the conversation name now while we have the asset, regardless of whether we have the conversation id yet or not
        BaseConversationFragment.log("GetAssetConversationsTask!");
        // Keyed by the variation set id, not the item id. The result comes back through
        // onAsyncTaskResponse or onAsyncTaskError.
        new GetAssetConversationsTask(this).execute(caasItemVariationSetId);
    }

    /**
     * Only a ContentException gets its verbose message logged. Any other error only has its
     * cause's stack trace printed, if it has a cause.
     */
    private void handleSDKError(Throwable error) {
        if (error instanceof ContentException) {
            s_logger.severe("SDK error:" + ((ContentException) error).getVerboseErrorMessage());
        }
        if (error != null && error.getCause() != null) {
            error.getCause().printStackTrace();
        }
    }

    @Override
    public void onAsyncTaskResponse(int messageTag, Bundle result) {
        // getLong yields 0 when the key is missing.
        conversationId = result.getLong("osn.intent.conversation.id");
        BaseConversationFragment.log("Successfully got conversation id:" + conversationId);
        conversationInfoObtained = true;
        // Set this again, now that the conversation id is known
        setConversationInfoAndAdjustTabBar();
    }

    @Override
    public void onAsyncTaskError(int messageTag, ResultType resultType, Bundle data, Exception error, int errorResourceId) {
        // conversationInfoObtained stays false, so the conversation id and name are never passed
        // to the pager adapter.
        s_logger.severe("Can not get conversation for asset");
    }

    /**
     * Sets the conversation information for the conversation, only if we have gotten back a response from the async task that returns the conversation id, and we
     * have the asset.
     */
    private void setConversationInfoAndAdjustTabBar() {
        // Runs after both the asset and the conversation id have arrived. It is called from both
        // paths, so whichever finishes last does the work.
        if ((null != caasItem) && conversationInfoObtained) {
            // "chair.glb" gives the name "chair".
            String conversationName = FilenameUtils.removeExtension(caasItem.getName());
            BaseConversationFragment.log("Asset conversation name! = " + conversationName);
            pagerAdapter.setConversationIdAndName(conversationId, conversationName, lChatId);
            // If this was launched with the conversation tab in mind, now that we have the conversation, go to it
            int actualTabId = initialTabId;
            // Only a request for the conversation tab (id 2) switches tabs here.
            if (initialTabId == 2) {
                goToTab(actualTabId);
            }

            /**
             * If the pager adapter only has one tab, we will hide the tab bar since we're displaying a native activity with a tab bar already.
             */
            if (!fragmentDisplayedInOwnActivity) {
                adjustTabVisibilityIfOnlyOneTab();
            }
        }
    }

    @Override
    protected AbstractTabbedDetailsPagerAdapter createPagerAdapter() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        // The adapter keeps its own references, so later assignments to caasItem or
        // caasItemVariationSetId here do not reach it.
        return new CAASItemDetailsPagerAdapter(fragmentManager, caasItem, caasItemVariationSetId);
    }

    @Override
    protected String getPropertiesCoachMarkPreferenceKey() {
        return InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_CAAS_ASSET_PROPERTIES_TUTORIAL.getId();
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

}
