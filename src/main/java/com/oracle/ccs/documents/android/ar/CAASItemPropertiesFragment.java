package com.oracle.ccs.documents.android.ar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.oracle.ccs.documents.android.AbstractPropertiesFragment;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.ar.properties.ARAssetDetailsSummaryAdapter;
import com.oracle.ccs.documents.android.item.BaseDetailsSummaryAdapter;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.ui.form.LinearFormLayout;
import com.oracle.ccs.documents.android.util.MenuUtil;
import com.oracle.ccs.documents.android.util.MimeTypeUtil;
import com.oracle.ccs.documents.android.util.Utils;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.conversation.ChatHelper;
import com.oracle.webcenter.cloud.documents.android.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetCaasItem;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Fragment class that displays the properties of an Asset.
 */
public class CAASItemPropertiesFragment extends AbstractPropertiesFragment {

    protected ContentManagementClient managementClient;

    protected View previewThumbnailLayout;

    protected ImageView previewThumbnailImage = null;

    /**
     * The CAAS GUID of the asset whose properties this fragment displays
     */
    private String caasGUID;

    /**
     * The caasItem whose properties this fragment displays
     */
    private CaasItem caasItem;

    public CAASItemPropertiesFragment() {
        // Resolved at construction from whichever account was last accessed at that moment.
        managementClient = ServerAccountManager.getLastAccessedAccount().getContentManagementClient();
    }

    /**
     * Create a new instance of the fragment.
     *
     * @param caasGUID the GUID of the asset to show properties for
     * @return the new fragment instance
     */
    public static CAASItemPropertiesFragment newInstance(String caasGUID) {
        final Bundle arguments = new Bundle();
        arguments.putString("oracle.wcc.intent.extra.EXTRA_CAAS_GUID", caasGUID);
        CAASItemPropertiesFragment fragment = new CAASItemPropertiesFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must not be null. A missing GUID leaves caasGUID null.
        caasGUID = getArguments().getString("oracle.wcc.intent.extra.EXTRA_CAAS_GUID");
    }

    @Override
    protected void setupUIElements() {
        previewThumbnailLayout = view.findViewById(R.id.file_details_preview_layout);
        previewThumbnailImage = (ImageView) view.findViewById(R.id.file_details_preview_image);
    }

	@Override
	protected void refreshMetadata() {
		// Every refresh fetches the asset from the server again.
		getAssetInfo();
	}

	/**
	 * Fetches the asset from the server.
	 */
	private void getAssetInfo() {
		final CAASItemPropertiesFragment fragment = this;

        // Errors are ignored. caasItem keeps its previous value, so hasDataBeenObtained stays
        // false if no fetch has succeeded.
        Single.create(new GetCaasItem(managementClient, caasGUID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(caasItem -> fragment.onAssetObtained(caasItem),
                        error -> {

                        }
                );
	}

	/**
	 * Stores the fetched asset if it is the one this fragment displays, and refreshes the UI.
	 * @param caasItem to show the properties for
	 */
	private void onAssetObtained(CaasItem caasItem) {
		// A null result, or one for a different asset id, is dropped without updating the UI.
		if (null != caasItem && StringUtils.equals(caasItem.getId(), caasGUID)) {
			this.caasItem = caasItem;
			updateMetadata();
		}
	}

	/**
	 * Reloads the properties, sets the title if displayed in its own activity, and refreshes the options menu.
	 */
	protected void updateMetadata() {
		displayProperties();
		if (fragmentDisplayedInOwnActivity) {
			// getBaseName strips both path and extension: "models/chair.glb" gives "chair".
			setActionBarTitle(FilenameUtils.getBaseName(caasItem.getName()));
		}
		invalidateOptionsMenu();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Never show the conversation option here
		MenuUtil.setVisible(menu, R.id.osn_actionbar_id_view_conversation, false);
	}

	@Override
	protected boolean includeInlineMenu() {
		return false;
	}

	/**
	 * @return true if this fragment is being displayed in its own activity, and the item is a content item that can be previewed (for which we will display a small preview)
	 */
	@Override
	protected boolean isSmallPreviewDisplayed() {
		// Reads caasItem, so this must only run once the asset has been obtained.
		byte isPreviewable = 0;

		String mimeType = MimeTypeUtil.getMimeTypeFromFileName(caasItem.getName());

		/**
		 * If the file is content that is able to be previewed then we'll need to display the preview thumbnail.
		 * Audio, video and zip files are excluded.
		 */
		if (caasItem.isDigitalAsset() && !StringUtils.startsWith(mimeType, "audio") &&
                !StringUtils.startsWith(mimeType, "video") && !StringUtils.endsWith(caasItem.getName(), "zip")) {
			isPreviewable = 1;
		}

		return fragmentDisplayedInOwnActivity && caasItem.isDigitalAsset() && isPreviewable != 0;
	}

	/**
	 * Displays the preview thumbnail if the item is a digital asset, otherwise hides it
	 */
	@Override
	protected void displaySmallPreview() {
		// Items that are not digital assets hide the whole thumbnail layout.
		if (caasItem.isDigitalAsset()) {
			renderDigitalAssetSmallPreview();
			addPreviewOnClickListener();
			// Focusable so the click listener can also be reached by focus navigation.
			previewThumbnailLayout.setFocusable(true);
			previewThumbnailLayout.setVisibility(View.VISIBLE);
		} else {
			previewThumbnailLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Render the preview.
	 */
	private void renderDigitalAssetSmallPreview() {
		ApplicationPreferencesCache.instanceOf();
		StringUtils.stripToNull(caasItem.getDocsFileId());

		String imageUrl = caasItem.getThumbnailImageUrl();

		// A blank or whitespace-only thumbnail URL falls back to a URL built from the asset id.
		if (StringUtils.stripToNull(imageUrl) == null) {
			imageUrl = managementClient.buildDigitalAssetThumbnailUrl(caasItem.getId());
		}

		// get the image URL with the token in the glideUrl object
		GlideUrl glideUrl = Utils.getImageGlideUrl(managementClient, imageUrl);

		// use Glide to display the cached content
		Glide.with(previewThumbnailImage.getContext()).load(glideUrl).into(previewThumbnailImage);
	}

	/**
	 * Adds a listener to the preview image to view the file.
	 */
	protected void addPreviewOnClickListener() {
		previewThumbnailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The version is taken from the item when clicked, so it reflects the currently
				// stored caasItem.
				String versionToUse = ChatHelper.getVersion(caasItem);

				final Intent previewIntent = DocsIntentGenerator.buildCAASRevisionPreviewIntent(getContext(), caasItem.getId(), versionToUse, null, null);
				getContext().startActivity(previewIntent);
			}
		});
	}

	@Override
	protected boolean hasDataBeenObtained() {
		// Null until the first successful fetch whose id matches caasGUID.
		return caasItem != null;
	}

	@Override
	protected BaseDetailsSummaryAdapter createSummaryAdapter(LinearFormLayout form) {
        // Built with the asset as it is now. Later fetches do not touch this adapter, because
        // updateDataInAdapter does nothing.
        return new ARAssetDetailsSummaryAdapter(getActivity(), form, caasItem, managementClient);

	}

	@Override
	protected void updateDataInAdapter(BaseDetailsSummaryAdapter adapter) {
		// Nothing to do
	}

	@Override
	public boolean onOptionsItemSelected(int id) {
		// No menu item is handled here.
		return false;
	}
}
