/*
 * Builds the rows of an asset's summary form from a fixed list of fields, answering for each
 * position whether the row is hidden, what text it shows and what view tag it gets. Asset-specific
 * rows read from the asset or from strings cached on the adapter. The repository, channel,
 * collection and CaaS version strings start empty and are filled in later through setARDetails and
 * setCaasNewFormatVersionId, which also update the displayed row. All other rows fall back to the
 * file summary adapter.
 */
package com.oracle.ccs.documents.android.ar.docsprops;

import android.content.Context;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.file.FileSummaryAdapter;
import com.oracle.ccs.documents.android.item.BaseDetailsSummaryAdapter.Field;
import com.oracle.ccs.documents.android.item.ItemViewHelper;
import com.oracle.ccs.documents.android.ui.form.LinearFormLayout;

import java.util.List;

import oracle.webcenter.sync.data.ARCollection;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.Channel;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.Repository;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public final class AssetSummaryAdapter extends FileSummaryAdapter {

	private String repositoryStr = null;
	private String channelsStr = null;
	private String collectionsStr = null;
  private String caasNewFormatVersionId;
  private boolean newCaasVersioningFormat = false;

	protected AssetSummaryAdapter(final LinearFormLayout parent,
			final Context context, final Asset item, boolean tagConfigured) {
		super(parent, context, null, item, null, false, tagConfigured, false);
		this.newCaasVersioningFormat = SyncClientManager.supportsFeature(Feature.ASSETS_DOCS_GUIDS_OR_CAAS_GUIDS_WITH_NEW_VERSION_FORMAT);
		// The order of this array sets the row order; the positions passed to the other methods
		// index into it.
		fields = new Field[] { Field.DividerGeneral, Field.Name, Field.Description,
				Field.Size, Field.Version, Field.MediaGroup, Field.AssetType, Field.MediaType,
				Field.ARStatus, Field.Tags, Field.DividerAssetDetails,
				Field.Repository, Field.Channels, Field.Collections,
				Field.DividerUserUpdates, Field.LastModified,
				Field.LastModifiedBy, Field.Created, Field.CreatedBy };
	}

	@Override
	public boolean isHidden(int position) {
		// Type asset hides the AssetType row and type content_item hides the Version row. The
		// asset details divider is always shown, and every other field defers to the base adapter.
		boolean result = false;
		final Asset asset = (Asset) item;

		switch (fields[position]) {
		case DividerAssetDetails:
			break;
		case AssetType:
			result = StringUtils.equals(asset.getType(), "asset");
			break;
		case Version:
			result = StringUtils.equals(asset.getType(), "content_item");
			break;
		default:
			result = super.isHidden(position);
			break;
		}
		return result;
	}

	@Override
	public String getValueViewTag(int position) {

		// Rows whose values can change after loading get their field name as a tag; every other
		// row gets null.
		Field f = fields[position];
		switch (f) {
		case Repository:
		case Channels:
		case Collections:
		case Version:
			return f.name();
		}

		return null;
	}

	@Override
	public String getItem(int position) {
		String value = "";
		final Asset asset = (Asset) item;
		final boolean isContentItem = StringUtils.equals(asset.getType(), "content_item");
		switch (fields[position]) {
		case Name:
			value = asset.getName();
			// A content item's name loses its extension, so 'story.json' becomes 'story'.
			if(isContentItem){
				value = FilenameUtils.getBaseName(value);
			}
			break;
		case Version:
			// Without the new format the revision id is shown. With it, the CaaS version appears
			// only once it is non-blank; until then the row stays empty.
			if(!this.newCaasVersioningFormat){
				value = asset.getRevisionId();
			} else if(StringUtils.stripToNull(caasNewFormatVersionId) != null){
				value = caasNewFormatVersionId;
      } 
			break;
		case AssetType:
			value = asset.getARContentType();
			break;
		case ARStatus:
			int statusResId = ItemViewHelper.getARStatusResourceId(asset.getARApprovalStatus());
			value = context.getString(statusResId);
			break;
		case Repository:
			// The cached strings stay null, and so display as empty, until setARDetails runs.
			value = repositoryStr != null ? repositoryStr : "";
			break;
		case Channels:
			value = channelsStr != null ? channelsStr : "";
			break;
		case Collections:
			value = collectionsStr != null ? collectionsStr : "";
			break;
		default:
			value = super.getItem(position);
			break;
		}
		return value;
	}

  public void setCaasNewFormatVersionId(String caasNewFormatVersionId) {
    this.caasNewFormatVersionId = caasNewFormatVersionId;
    // The version is cached first so that a later getItem for the Version row returns the same
    // text.
    updateFieldTextValue(Field.Version, caasNewFormatVersionId);
  }

	/**
	 * Names the asset's targeted channels by looking up each id in the repository's channel list
	 * and joining the names with ', ', skipping ids the repository lacks. For example, targeted
	 * ids A and C against repository channels A=Web, B=Mobile, C=Kiosk give 'Web, Kiosk'.
	 */
	private String getChannelsAsString(Repository r) {
		final Asset asset = (Asset) item;
		List<Channel> assetsChannels = asset.getARTargetedChannels();
		if (assetsChannels == null || assetsChannels.size() < 1) return "";

		List<Channel> channels = r.getChannels();
		StringBuilder sb = new StringBuilder();
		int p = 0;
		for (Channel ac : assetsChannels) {
			String id = ac.getId();
			for (Channel c : channels) {
				if (StringUtils.equals(id, c.getId())) {
					// p counts the names already appended, so a separator goes only between names
					// and never before the first.
					if (p > 0)
						sb.append(", ");
					sb.append(c.getName());
					p++;
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Applies the same id lookup as for channels, against the list passed in; an asset with no
	 * collections yields an empty string.
	 */
	private String getCollectionsAsString(List<ARCollection> channels) {
		final Asset asset = (Asset) item;
		List<ARCollection> assetsCollections = asset.getARCollections();
		if (assetsCollections == null || assetsCollections.size() < 1)
			return "";

		StringBuilder sb = new StringBuilder();
		int p = 0;
		for (ARCollection ac : assetsCollections) {
			String id = ac.getId();
			for (ARCollection c : channels) {
				if (StringUtils.equals(id, c.getId())) {
					if (p > 0)
						sb.append(", ");
					sb.append(c.getName());
					p++;
				}
			}
		}
		return sb.toString();
	}

	public void setARDetails(Repository repository, List<ARCollection> collections) {
		// Each cached string is set before its row is refreshed, so getItem for that row and the
		// visible text agree.
		repositoryStr = repository.getName();
		updateFieldTextValue(Field.Repository, repositoryStr);

		channelsStr = getChannelsAsString(repository);
		updateFieldTextValue(Field.Channels, channelsStr);

		collectionsStr = getCollectionsAsString(collections);
		updateFieldTextValue(Field.Collections, collectionsStr);
	}
}
