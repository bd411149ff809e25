/*
 * Shows the properties of a digital asset by extending the file properties screen with repository,
 * channel, collection and CaaS version details. Each metadata update starts background tasks for
 * the asset's collections and for its repository config. Their result events arrive on the scoped
 * bus at an inner handler, which keeps each result that matches this asset and passes both to the
 * summary adapter once both are present. When the server supports the new CaaS version format, the
 * fragment also fetches the CaaS item on an IO thread and pushes its version to the adapter on the
 * main thread.
 */
package com.oracle.ccs.documents.android.ar.docsprops;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.oracle.ccs.documents.android.AbstractAssetActionEvent;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.file.AbstractFilePropertiesFragment;
import com.oracle.ccs.documents.android.image.PicassoThumbnailRequestHandler;
import com.oracle.ccs.documents.android.image.ThumbnailKey;
import com.oracle.ccs.documents.android.item.AbstractItemSummaryAdapter;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.ui.form.LinearFormLayout;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetCaasItem;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.Repository;

import org.apache.commons.lang.StringUtils;

public class AssetPropertiesFragment extends AbstractFilePropertiesFragment {

  /**
   * Set once in the constructor from the server feature flag; it gates the CaaS item fetch in
   * updateMetadata.
   */
  private boolean newCaasVersioningFormat = false;
  /**
   * Assigned only when newCaasVersioningFormat is true; otherwise it stays null and is used only
   * behind that same check.
   */
  private ContentManagementClient managementClient = null;
  /**
   * The latest version string taken from the fetched CaaS item.
   */
  private String caasNewFormatVersionId;
	
	/**
	 * Collects results from the asset tasks. The two fields can fill in either order, and the
	 * adapter is updated each time an event arrives once both are set.
	 */
	private final class AssetEventHandler {

		private Repository repository;
		private List<ARCollection> collections = null;

		@Subscribe
		public void onLanguagesRetrievedEvent(LanguagesRetrievedEvent event) {
		}

		private void addARDataToMetadataTable() {
			// Both values are needed because setARDetails takes channel names from the repository
			// and collection names from the list. For example, if the collections arrive first,
			// nothing is shown until the matching repository event arrives.
			if (collections != null && repository != null) {
				AssetSummaryAdapter sa = (AssetSummaryAdapter)getSummaryAdapter();
				sa.setARDetails(repository, collections);
			}
		}

		@Subscribe
		public void onAssetCollectionsRetrievedEvent(AssetCollectionsRetrievedEvent event) {
			// Results from tasks started for other assets share the bus, so only collections whose
			// asset has this fragment's resource id are kept.
			if (event.asset.getResolvedResourceId().equals(
					getFile().getResolvedResourceId())) {
				collections = event.collections;
				addARDataToMetadataTable();
			}
		}

		@Subscribe
		public void onRepositoryConfigRetrievedEvent(RepositoryConfigRetrievedEvent event) {
			// The repository is kept only if its id equals the asset's parent id;
			// StringUtils.equals returns false instead of throwing when either id is null.
			if (StringUtils.equals(event.repository.getId(), ((Asset)getFile()).getParentId())) {
				repository = event.repository;
				addARDataToMetadataTable();
			}
		}

		@Subscribe
		public void onAbstractAssetActionEvent(AbstractAssetActionEvent event) {
			refreshMetadataIfEventForThisItem(event);
		}

		private void refreshMetadataIfEventForThisItem(AbstractAssetActionEvent event) {
			if (event.items != null) {
				// Refreshes once per matching entry, so an event that lists this item twice
				// refreshes twice.
				for (Item i : event.items) {
					if (i
							.getResolvedResourceId()
							.equals(getFile().getResolvedResourceId())) {
						refreshMetadata();
					}
				}
			}
		}
	}

	public AssetPropertiesFragment() {
		// Registered at construction, so the handler already exists before updateMetadata starts
		// any fetch.
		scopedBus.register(new AssetEventHandler());
		newCaasVersioningFormat = SyncClientManager.supportsFeature(Feature.ASSETS_DOCS_GUIDS_OR_CAAS_GUIDS_WITH_NEW_VERSION_FORMAT);
		if(newCaasVersioningFormat){
            // Uses the management client of the last accessed account, not one looked up from the
            // asset's own server account.
            managementClient = ServerAccountManager.getLastAccessedAccount().getContentManagementClient();
        }
	}

	public static AssetPropertiesFragment newInstance(Asset asset, RequestContext requestContext) {
		final Bundle args = new Bundle();
		// Arguments go into a Bundle so the fragment can be rebuilt from them; the request context
		// key is left out when it is null.
		args.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", asset);
		if (requestContext != null) {
			args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT",
					requestContext);
		}

		final AssetPropertiesFragment fragment = new AssetPropertiesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void setupUIElements() {
		super.setupUIElements();
	}	

	@Override
	protected boolean includeInlineMenu() {
		return false;
	}

	@Override
	protected boolean isLocationEnabled() {
		return false;
	}

	@Override
	protected boolean isSmallPreviewDisplayed() {
		// The small preview is used only when this fragment has its own activity and the item's
		// type is asset.
		return fragmentDisplayedInOwnActivity && "asset".equals(item.getType());
	}

	@Override
	protected void displaySmallPreview() {
		final File file = getFile();

		// Items that are in the trash, flagged with a virus, or not of type asset get no preview
		// area.
		if (isFileInTrashOrHasVirus() || !"asset".equals(file.getType())) {
			previewThumbnailLayout.setVisibility(View.GONE);
			return;
		}

		previewThumbnailLayout.setVisibility(View.VISIBLE);

		renderDigitalAssetSmallPreview(file);

		addPreviewOnClickListener();
		previewThumbnailLayout.setFocusable(true);

	}

	private void renderDigitalAssetSmallPreview(final File file) {
		// Display thumbnail
		String url = PicassoThumbnailRequestHandler
				.getUriString(new ThumbnailKey(file));

		// Picasso shows a placeholder colour while the thumbnail loads; on error the image view is
		// hidden so no broken image is left behind.
		Picasso.with(previewThumbnailImage.getContext()).load(url)
				.placeholder(R.color.file_placeholder)
				.into(previewThumbnailImage, new Callback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {
						previewThumbnailImage.setVisibility(View.GONE);
					}
				});

	}

	@Override
	protected AbstractItemSummaryAdapter createSummaryAdapter(
			LinearFormLayout parent) {
		// Create the summary adapter (details).
		return new AssetSummaryAdapter(parent, getActivity(), (Asset) getFile(), isTagsSectionEnabled());
	}

	@Override
	protected void updateMetadata(Item i) {
		// The base update runs first. Then the collections and repository fetches start
		// concurrently, and their results come back through AssetEventHandler.
		super.updateMetadata(i);
		final Asset asset = (Asset)i;
		GetAssetCollectionsTaskDOCS.createAndExecute(asset);
		GetRepositoryConfigTaskDOCS.createAndExecute(asset.getRepositoryId());
		if(newCaasVersioningFormat){
			// GetCaasItem runs on an IO thread and its result is delivered on the main thread
			// because it updates views; a failure is only logged, which leaves the Version row as
			// it was.
			Single.create(new GetCaasItem(this.managementClient, asset.getARCaaSGUID()))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(item -> AssetPropertiesFragment.this.onDocsCaasItemNewVersionObtained(item),
							error -> Log.w("AssetPropertiesFragment", "Could not get CaaS item", error));
		}
	}
	/**
	 * Stores the CaaS version and pushes it into the summary adapter's Version row.
	 */
	private void onDocsCaasItemNewVersionObtained(CaasItem caasItem){
		this.caasNewFormatVersionId = caasItem.getVersion();
		((AssetSummaryAdapter) this.getSummaryAdapter()).setCaasNewFormatVersionId(caasNewFormatVersionId);
	}

}
