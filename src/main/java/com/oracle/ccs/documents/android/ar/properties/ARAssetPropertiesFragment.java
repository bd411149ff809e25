/*
 * Shows the properties of one content item whose CaaS GUID arrives in the fragment arguments.
 * refreshMetadata fetches the item on an io thread. On the main thread the result is kept only if
 * its id matches the GUID; it is then stored and displayed, and the title and menu are refreshed.
 * The stored item feeds the summary adapter and the small preview, which is a Glide-loaded
 * thumbnail or, for SVG files, a drawable from ThumbnailDownloader, and tapping it opens a full
 * preview. Pending requests sit in a CompositeDisposable cleared in onDestroy.
 */
package com.oracle.ccs.documents.android.ar.properties;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.oracle.ccs.documents.android.AbstractPropertiesFragment;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.image.ThumbnailDownloader;
import com.oracle.ccs.documents.android.image.ThumbnailKey;
import com.oracle.ccs.documents.android.image.ThumbnailSize;
import com.oracle.ccs.documents.android.item.BaseDetailsSummaryAdapter;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.ui.form.LinearFormLayout;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
import com.oracle.ccs.documents.android.util.MenuUtil;
import com.oracle.ccs.documents.android.util.MimeTypeUtil;
import com.oracle.ccs.documents.android.util.SVGUtils;
import com.oracle.ccs.documents.android.util.Utils;
import com.oracle.ccs.mobile.android.conversation.ChatHelper;
import com.oracle.webcenter.cloud.documents.android.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetCaasItem;
import oracle.webcenter.sync.data.ResourceId;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class ARAssetPropertiesFragment extends AbstractPropertiesFragment {

    /**
     * The static factory method to create a new <code>ARAssetPropertiesFragment</code> for the given
     * CaaS GUID.
     *
     * @param caasGuid
     */
    public static ARAssetPropertiesFragment newInstance(String caasGuid) {
        Bundle arguments = new Bundle();
        // This key must match the one onCreate reads back.
        arguments.putString("oracle.wcc.intent.extra.EXTRA_CAAS_GUID", caasGuid);
        ARAssetPropertiesFragment fragment = new ARAssetPropertiesFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private String caasGUID;

    protected ImageView previewThumbnailImage = null;
    protected View previewThumbnailLayout;

    private CaasItem caasItem;

    /**
     * Server requests made by this fragment, cleared when it is destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Evaluated when the fragment object is constructed, so the client belongs to whichever
     * account was last accessed at that moment.
     */
    protected ContentManagementClient managementClient = ServerAccountManager.getLastAccessedAccount().getContentManagementClient();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments getArguments
        // returns null and this call fails.
        caasGUID = getArguments().getString("oracle.wcc.intent.extra.EXTRA_CAAS_GUID");
    }

    @Override
    protected void setupUIElements() {
        previewThumbnailLayout = view.findViewById(R.id.file_details_preview_layout);
        previewThumbnailImage = (ImageView)view.findViewById(R.id.file_details_preview_image);
    }

    @Override
    protected void refreshMetadata() {
        getAssetInfo();
    }


    /**
     * Errors are logged and caasItem keeps its previous value, which is null until the first
     * successful fetch.
     */
    private void getAssetInfo()  {
        // The subscription is added to disposables so onDestroy can cancel a fetch still in
        // flight.
        disposables.add(Single.create(new GetCaasItem(managementClient, caasGUID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAssetObtained, error -> {
                    Log.e("ARAssetPropertiesFragment", "Failed to fetch item " + caasGUID, error);
                }));
    }

   private void onAssetObtained(CaasItem item) {
        if(item != null) {
            // A result whose id differs from this fragment's GUID is dropped, leaving the previous
            // item in place.
            if (StringUtils.equals(item.getId(), caasGUID)) {
                caasItem = item;
                updateMetadata();
            }
        }
   }


    /**
     * Requires caasItem to be set, since the title reads its name; the title is the name without
     * extension, e.g. "logo.png" gives "logo".
     */
    protected void updateMetadata() {
        displayProperties();

        // update title in properties tab
        if (fragmentDisplayedInOwnActivity) {
            setActionBarTitle(FilenameUtils.getBaseName(caasItem.getName()));
        }

        invalidateOptionsMenu();
    }


    /** {@inheritDoc} */
    @Override
   public void onPrepareOptionsMenu(Menu menu) {
        // The conversation action is always hidden for these items.
        MenuUtil.setVisible(menu, R.id.osn_actionbar_id_view_conversation, false);
    }

    @Override
    protected boolean isSmallPreviewDisplayed() {
        // A preview is shown only in the fragment's own activity, for digital assets whose MIME
        // type, guessed from the name, is not audio or video, and whose name does not end in
        // "zip"; e.g. "clip.mp4" maps to a video type, so no preview.
        final String mimeType = MimeTypeUtil.getMimeTypeFromFileName(caasItem.getName());
        boolean diplayPreview = caasItem.isDigitalAsset() &&
                !(StringUtils.startsWith(mimeType, "audio") || StringUtils.startsWith(mimeType, "video") || StringUtils.endsWith(caasItem.getName(), "zip") );
        return fragmentDisplayedInOwnActivity && caasItem.isDigitalAsset() && diplayPreview;
    }

    @Override
    protected void displaySmallPreview() {
        if (caasItem.isDigitalAsset()) {
            renderDigitalAssetSmallPreview();

            // add onclick listener for displaying full preview
            addPreviewOnClickListener();
            // needed for having focus on the view to prevent
            // soft keyboard taking focus from the EditText.
            previewThumbnailLayout.setFocusable(true);

            previewThumbnailLayout.setVisibility(View.VISIBLE);
        }
        else {

            previewThumbnailLayout.setVisibility(View.GONE);
        }
    }


    private void renderDigitalAssetSmallPreview() {
        if (SVGUtils.isSVG(caasItem.getName())) {
            renderSVGThumbnail();
        } else {
            String thumbnailUrl = caasItem.getThumbnailImageUrl();
            // A null or blank thumbnail URL is replaced by one the client builds from the item id.
            thumbnailUrl = StringUtils.stripToNull(thumbnailUrl) == null ? managementClient.buildDigitalAssetThumbnailUrl(caasItem.getId()) : thumbnailUrl;
            final GlideUrl glideUrlConfig = Utils.getImageGlideUrl(managementClient, thumbnailUrl);
            Glide.with(previewThumbnailImage.getContext())
                    .load(glideUrlConfig)
                    .into(previewThumbnailImage);
        }
    }



    private void renderSVGThumbnail() {

        // The prefix is added only when missing, so "abc" becomes "arCaaSGUID:abc" and an already
        // prefixed GUID is kept as is.
        String guid = StringUtils.startsWith(caasGUID, "arCaaSGUID:") ? caasGUID : "arCaaSGUID:" + caasGUID;

        final ResourceId resourceId = new ResourceId(ServerAccountManager.getLastAccessedAccountId(), guid);
        final ThumbnailKey thumbnailKey = new ThumbnailKey(resourceId, caasItem.getVersion(), caasItem.getName());


        Drawable defaultThumbnail = ContextCompat.getDrawable(getActivity(), R.drawable.thumbnail_placeholder_blank);
        // The blank placeholder is passed as the default drawable for the thumbnail lookup.
        Drawable thumbnail = ThumbnailDownloader.instanceOf(getActivity(), ThumbnailSize.Large, -1, GraphicsUtil.CropAndScaleMode.FILL)
                .getDrawable(getResources(), thumbnailKey, defaultThumbnail, null);
        previewThumbnailImage.setImageDrawable(thumbnail);
    }


    protected void addPreviewOnClickListener() {
        previewThumbnailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built at click time, so it uses the item held when the preview is
                // tapped.
                final Intent intent = DocsIntentGenerator.buildCAASRevisionPreviewIntent(getContext(), caasItem.getId(), ChatHelper.getVersion(caasItem), null, null);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected BaseDetailsSummaryAdapter createSummaryAdapter(LinearFormLayout linearFormLayout) {
        // The adapter keeps this item reference, so it shows the item held when the adapter is
        // created.
        return new ARAssetDetailsSummaryAdapter(getActivity(), linearFormLayout, caasItem, managementClient);
    }

    @Override
    protected void updateDataInAdapter(BaseDetailsSummaryAdapter adapter) {
    }

    @Override
    protected boolean hasDataBeenObtained() {
        // Becomes true after the first fetched item whose id matches the GUID.
        return caasItem != null;
    }

    @Override
    protected boolean includeInlineMenu() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(int item) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Clearing before super disposes pending fetches, so onAssetObtained is not called after
        // destruction.
        disposables.clear();
        super.onDestroy();
    }
}
