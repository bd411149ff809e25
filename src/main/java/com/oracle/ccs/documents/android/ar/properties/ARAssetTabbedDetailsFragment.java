/*
 * Shows a content asset's details as tabs, starting with properties and adding a conversation tab
 * once its id is known. On create it reads the item or its GUID from the arguments. If no item was
 * passed, it fetches the item, then the variation set id (from the item or from a separate
 * language-variations request), and only then starts the conversation lookup. The conversation id
 * comes back through the async-task callback. setConversationInfoAndAdjustTabBar is called both
 * when the lookup starts and when the id arrives, but acts only once both the item and the id are
 * present. Bus events for annotation or conversation selection switch to the conversation tab when
 * their preview object's GUID matches this asset.
 */
package com.oracle.ccs.documents.android.ar.properties;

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
import io.reactivex.rxjava3.schedulers.Schedulers;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetCaasItem;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetItemLanguageVariations;
import oracle.cloud.mobile.oce.sdk.ContentException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Extension of AbstractTabbedDetailsFragment for Documents
 *
 */
public final class ARAssetTabbedDetailsFragment extends AbstractTabbedDetailsFragment implements IAsyncTaskCallback {

    /**
     * Set from the conversation task's result bundle; it only means something once
     * conversationInfoObtained is true.
     */
    private long conversationId;
    /**
     * Guard read by setConversationInfoAndAdjustTabBar; set only in onAsyncTaskResponse.
     */
    private boolean conversationInfoObtained = false;
    protected ContentManagementClient managementClient;
    private CaasItem caasItem;
    /**
     * Passed both to the conversation lookup task and to the pager adapter.
     */
    private String caasItemVariationSetId;
    /**
     * Compared with preview objects' GUIDs in EventHandler to decide whether to open the
     * conversation tab.
     */
    private String caasGUID;
    /**
     * Read from the arguments with a default of 0 and handed to the pager adapter with the
     * conversation id.
     */
    private long lChatId;

    public static ARAssetTabbedDetailsFragment newInstance(Bundle args) {
        ARAssetTabbedDetailsFragment fragment = new ARAssetTabbedDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Packs the keys that onCreate reads. No GUID key is stored, because onCreate takes the GUID
     * from the item itself.
     */
    public static ARAssetTabbedDetailsFragment newInstanceForCaasPreview(CaasItem caasItem,
                                                                            boolean isContentItem,
                                                                            String caasItemVariationSetId,
                                                                            int initialTabId) {

        ARAssetTabbedDetailsFragment fragment = new ARAssetTabbedDetailsFragment();

        Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM", caasItem);
        args.putBoolean("oracle.wcc.intent.extra.EXTRA_CAAS_IS_CONTENT_ITEM", isContentItem);
        args.putString("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM_VARIATION_SET_ID", caasItemVariationSetId);
        // A negative tab id, such as -1, leaves the key out of the bundle entirely.
        if (initialTabId > -1) {
            args.putInt("oracle.wcc.intent.extra.PROPERTIES_INITIAL_TAB_ID", initialTabId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public ARAssetTabbedDetailsFragment() {
        super();
        // Registered in the constructor, before onCreate runs, so the handler's GUID check reads
        // whatever caasGUID holds when an event arrives.
        scopedBus.register(new EventHandler());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        //Coming in without an item but with an item id
        if (args.containsKey("oracle.wcc.intent.extra.EXTRA_CAAS_GUID")) {
            caasGUID = args.getString("oracle.wcc.intent.extra.EXTRA_CAAS_GUID");
        }
        // This key is checked after the GUID key, so when both are present the item's own id
        // overwrites the GUID argument.
        if (args.containsKey("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM")) {
            this.caasItem = (CaasItem) args.getSerializable("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM");
            caasGUID = caasItem.getId();
            caasItemVariationSetId = args.getString("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM_VARIATION_SET_ID");

        }

        // Defaults to 0 when the arguments carry no chat id.
        lChatId = args.getLong("osn.intent.chat.id", 0);
        // This may be null; getAsset checks for that before making any request.
        this.managementClient = ServerAccountManager.getLastAccessedAccount().getContentManagementClient();

        // With a passed item, the variation set id is taken from the arguments as is. Without one,
        // the conversation lookup waits until both the item and its variation set id have been
        // fetched.
        if (caasItem == null) {
            // Go get the item to have the variation set id, etc
            getAsset();

        } else {
            getCaasItemConversation();
        }
    }

    private void getAsset() {
        if (managementClient == null) {
            s_logger.severe("Can't fetch Asset without management client");
            return;
        }
        // The request runs on an io thread and the result is delivered on the main thread, so
        // fields and tabs are updated there. On an error handleSDKError only logs, so no
        // conversation lookup follows.
        Single.create(new GetCaasItem(managementClient, caasGUID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::assetObtainedFromServer, this::handleSDKError);
    }

    private void assetObtainedFromServer(CaasItem item) {
        this.caasItem = item;
        // The item's own variation set id is preferred; a second request is made only when it is
        // null.
        if (item.getVarSetId() != null) {
            assetVariationsObtainedFromServer(item.getVarSetId());
        } else {
            Single.create(new GetItemLanguageVariations(managementClient, item.getId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(variationSets -> assetVariationsObtainedFromServer(variationSets.getSetId())
                            , this::handleSDKError);

        }
    }

    private void assetVariationsObtainedFromServer(String varSetId) {
        this.caasItemVariationSetId = varSetId;
        getCaasItemConversation();
    }

    private void getCaasItemConversation() {
        // This call does anything only if the conversation response has already arrived. Otherwise
        // the later call in onAsyncTaskResponse finishes the tab setup.
        setConversationInfoAndAdjustTabBar();

        BaseConversationFragment.log("GetAssetConversationsTask!");
        GetAssetConversationsTask task = new GetAssetConversationsTask(this);
        // The task is keyed by the variation set id, not by the item id.
        task.execute(caasItemVariationSetId);
    }


    private void handleSDKError(Throwable t) {
        // A ContentException logs its verbose message; for any throwable, the cause's stack trace
        // is printed. Nothing is retried or shown to the user.
        if (t instanceof ContentException) {
            s_logger.severe("SDK error:" + ((ContentException) t).getVerboseErrorMessage());
        }
        if (t != null && t.getCause() != null) {
            t.getCause().printStackTrace();
        }
    }


    // -------------------------------- IAsyncTaskCallback ---------------------------


    /**
     * Synchronously called when the async task completes
     */
    @Override
    public void onAsyncTaskResponse(int requestId, Bundle result) {
        // Bundle.getLong returns 0 when the key is missing.
        this.conversationId = result.getLong("osn.intent.conversation.id");
        BaseConversationFragment.log("Successfully got conversation id:" + this.conversationId);

        // The flag is set before the call so that the guard in setConversationInfoAndAdjustTabBar
        // can pass.
        conversationInfoObtained = true;
        setConversationInfoAndAdjustTabBar();

    }


    // --- If we get an error just log it ---
    @Override
    public void onAsyncTaskError(int taskId, ResultType state, Bundle args,
                                 Exception exception, int messageId) {
        // Nothing else happens, so the conversation tab never receives an id.
        s_logger.severe("Can not get conversation for asset");
    }

    /**
     * General method to track done-ness regardless of order of response.
     * At present, either if called second can cause the tab bar to be adjusted if we only end up with one tab)
     */
    private void setConversationInfoAndAdjustTabBar() {

        // The item is needed for the conversation name and the flag for the id, so the first of
        // the two calls returns here.
        if ((caasItem == null) || (!conversationInfoObtained)) {
            return;
        }
        // Drops the file extension, for example "chair.glb" becomes "chair".
        String conversationName = FilenameUtils.removeExtension(caasItem.getName());
        BaseConversationFragment.log("Asset conversation name! = " + conversationName);
        pagerAdapter.setConversationIdAndName(conversationId, conversationName, lChatId);

        // 2 is the conversation tab
        if (initialTabId == 2) {
            goToTab(initialTabId);
        }

        // prevent this from occurring when displayed in its own activity
        if (!fragmentDisplayedInOwnActivity) {
            adjustTabVisibilityIfOnlyOneTab();
        }
    }

    // -------------------------------- Overridden methods ---------------------------

    @Override
    protected AbstractTabbedDetailsPagerAdapter createPagerAdapter() {
        // Uses the child fragment manager so the tab pages are nested in this fragment. If this
        // runs before the asset fetch finishes, the item and variation set id passed here are
        // null.
        FragmentManager fragmentManager = getChildFragmentManager();
        return new ARAssetTabbedDetailsPagerAdapter(fragmentManager, caasItem, caasItemVariationSetId);
    }


    @Override
    protected String getPropertiesCoachMarkPreferenceKey() {
        // Selects which stored preference controls the properties tutorial for this screen.
        return InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_CAAS_ASSET_PROPERTIES_TUTORIAL.getId();
    }


    // -------------------------------- Event Handling ---------------------------

    /**
     * Respond to various otto events
     */
    private final class EventHandler {

        /**
         * Annotations for this object may trigger other visualization experiences
         */
        @Subscribe
        public void onAnnotationSelectedEvent(AnnotationSelectedEvent event) {
            // Both subscriptions share the same GUID check.
            handleDisplayingConvTab(event.previewObject);
        }


        @Subscribe
        public void ViewConversationSelectedEvent(ViewConversationSelectedEvent event) {
            handleDisplayingConvTab(event.previewObject);
        }

        /**
         * Just like opening the properties for preview and going to the conversation tab,
         * opening the conversation for preview should show the conversation tab.
         * In both cases check that the correct object is being displayed
         **/
        private void handleDisplayingConvTab(PreviewObject previewObject) {
            // StringUtils.equals treats two nulls as equal, so a preview object with no GUID
            // matches an asset whose GUID was never set.
            if (StringUtils.equals(previewObject.getGUID(), caasGUID)) {
                ARAssetTabbedDetailsFragment.this.goToTab(2);
            }
        }
    }
}
