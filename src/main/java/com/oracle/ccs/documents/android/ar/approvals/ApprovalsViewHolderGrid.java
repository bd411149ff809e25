/*
 * Binds one approval grid cell to a CaasItem. setAsset resets the pager to index 1 and fills the
 * asset views through populateAssetViews. It then sets the checkbox and selection state for action
 * mode and wires click and long-click on the preview to the shared ClickListener.
 * populateAssetViews hides the workflow views, draws a thumbnail by item kind, and renders the
 * name, version, type capsule and repository. It then sets up the approve and reject buttons, and
 * finally the status overlay. The overlay step must come last because it clears the button
 * listeners for items that are no longer in review.
 */
package com.oracle.ccs.documents.android.ar.approvals;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.ar.ARCommonViewHolderGrid;
import com.oracle.ccs.documents.android.item.contentitem.ContentItemHandler;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.ccs.documents.android.ui.lists.IListRowActionHandler;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.model.item.ApprovalStatus;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.sync.data.Feature;

import org.apache.commons.io.FilenameUtils;

public final class ApprovalsViewHolderGrid extends ARCommonViewHolderGrid
{
  /**
   * Hidden again on every bind in populateAssetViews, so a recycled cell never keeps these views
   * visible.
   */
  static int[] workflowOnlyViewIds = {R.id.ar_actionbar_id_workflow_image, R.id.ar_actionbar_id_workflow_text};
  protected static final Logger s_logger = LogUtil.getLogger(ApprovalsViewHolderGrid.class);

  /**
   * These initializers run after the superclass constructor returns, so rowView is already set
   * when the views are looked up here.
   */
  protected TextView repositoryNameView = (TextView)rowView.findViewById(R.id.item_list_row_repository);
  protected TextView assetStatusView = (TextView)rowView.findViewById(R.id.ar_asset_status);
  protected Button approvalsActionUndoBtn = rowView.findViewById(R.id.ar_actionbar_id_submit_for_approval);

  boolean useNewVersionFormat = SyncClientManager.supportsFeature(Feature.ASSETS_DOCS_GUIDS_OR_CAAS_GUIDS_WITH_NEW_VERSION_FORMAT);

  public ApprovalsViewHolderGrid(View itemView, boolean setSelectListener, AbstractViewHolderRecyclerView.ClickListener listener, ContentItemHandler contentHandler, int viewWidth)
  {
    super(itemView, setSelectListener, listener, contentHandler, viewWidth);
  }

  public void setAsset(IListRowActionHandler actionHandler, ApprovalsThumbnailDownloader imageLoader,
      final CaasItem caasItem, boolean rowSelected, final boolean manualRefresh) {

    boolean actionMode = actionHandler.actionModeActive();
    // Captured once per bind; the click lambdas below close over this value, so they report the
    // position as of the latest bind.
    final int position = getAdapterPosition();

    // nav our page viewer back to page 1, the asset details.
    viewPager.setCurrentItem(1);
    populateAssetViews(imageLoader, caasItem, position, actionHandler, actionMode, manualRefresh);

    // In action mode the checkbox mirrors rowSelected, and its content description gives screen
    // readers the checked or unchecked state. Outside action mode it is GONE and takes no space.
    if (actionHandler.actionModeActive()) {
      checkBox.setVisibility(View.VISIBLE);
      checkBox.setChecked(rowSelected);
      int stringId = rowSelected ? R.string.screen_reader_listings_item_checked : R.string.screen_reader_listings_item_unchecked;
      checkBox.setContentDescription(context.getString(stringId));
    } else {
      checkBox.setVisibility(View.GONE);
    }

    rowView.setSelected(rowSelected);

    // Both listeners are replaced on every bind, so a recycled holder never reports the previous
    // item's position.
    assetPreviewAndLayout.setOnClickListener(view -> listener.onItemClicked(rowView, position));
    assetPreviewAndLayout.setOnLongClickListener(view -> listener.onItemLongClicked(rowView, position));
  }

  /**
   * Do all the UI setup within the asset details.
   *
   * @param downloader a thumbnail downloader.
   * @param item item
   * @param actionHandler handler
   * @param actionMode action mode
   * @param manualRefresh the adapter's manual-refresh flag
   */
  protected void populateAssetViews(ApprovalsThumbnailDownloader downloader, CaasItem item, int position, IListRowActionHandler actionHandler, boolean actionMode, boolean manualRefresh) {

    String name = item.getName();
    String ext = FilenameUtils.getExtension(name);
    String versionId = item.getVersion();

    // hide the workflow-only views
    for (int viewId : workflowOnlyViewIds) {
      rowView.findViewById(viewId).setVisibility(View.GONE);
    }

    // Set a thumbnail for the image.
    if (item instanceof CaasDigitalAsset)
    {
      // Digital assets and content items use separate thumbnail paths; any other CaasItem kind
      // leaves the thumbnail view untouched.
      renderThumbnailDigitalAsset(downloader, (CaasDigitalAsset)item);
    }
    else if (item instanceof CaasContentItem)
    {
      renderThumbnailContentItem((CaasContentItem) item, position);
    }

    renderNameAndVersion(name, versionId, ext);
    renderFileTypeCapsule(item, ext);

    repositoryNameView.setText(item.getRepositoryName());
    // Order matters: the buttons get listeners here, and the overlay step below removes them again
    // when the item is not InReview.
    renderApproveRejectButtons(actionMode, position, actionHandler);
    renderApproveRejectOverlayView(item, actionMode, name, position, actionHandler);
  }

  private void renderFileTypeCapsule(CaasItem item, String ext)
  {
    boolean contentItem = !item.isDigitalAsset();
    String typeDisplayName = item.getTypeDisplayName();

    // Falls back to the raw type when no display name is set; for example, an empty display name
    // with type "Blog" shows "Blog".
    String typeName = StringUtil.isEmpty(typeDisplayName) ? item.getType() : typeDisplayName;

    String ciLanguage = null;
    boolean ciDefaultLanguage = false;
    if (item instanceof CaasContentItem)
    {
      CaasContentItem caasContentItem = (CaasContentItem)item;
      ciLanguage = caasContentItem.getLanguage();
      ciDefaultLanguage = caasContentItem.getLanguageIsMaster();
    }

    fileTypeCapsuleView.setVisibility(View.VISIBLE);
    // INVISIBLE rather than GONE keeps the language view's space in the layout when the item is a
    // digital asset.
    ciLanguageView.setVisibility(contentItem ? View.VISIBLE : View.INVISIBLE);

    if (contentItem)
    {
      fileTypeCapsuleView.setText(typeName);
      // The master language goes through an HTML-formatted string resource with the language as
      // its argument; any other language is shown as plain text.
      if (ciDefaultLanguage)
      {
        ciLanguageView.setText(Html.fromHtml(context.getString(R.string.ar_asset_language_master, ciLanguage)));
      }
      else
      {
        ciLanguageView.setText(ciLanguage);
      }
    }
    else
    {
      fileTypeCapsuleView.setText(typeName);
    }
  }

  private void renderApproveRejectButtons(boolean actionMode, int position, IListRowActionHandler actionHandler)
  {
    // Both buttons are disabled while multi-selection is active and re-enabled on the next bind
    // outside it.
    rejectBtn.setEnabled(!actionMode);
    approveBtn.setEnabled(!actionMode);

    // Approve and reject share one row-action listener; the clicked view tells them apart, and the
    // position says which row.
    approveBtn.setOnClickListener(view -> actionHandler.getRowActionButtonsClickListener().onActionButtonClicked(view, position));
    rejectBtn.setOnClickListener(view -> actionHandler.getRowActionButtonsClickListener().onActionButtonClicked(view, position));
  }

  private void renderApproveRejectOverlayView(CaasItem item, boolean actionMode, String name, int position, IListRowActionHandler actionHandler)
  {
    boolean inReview = item.getApprovalStatus() == ApprovalStatus.InReview;
    boolean approved = item.getApprovalStatus() == ApprovalStatus.Approved;
    // Any status other than InReview shows the overlay. Only Approved picks the approved drawable
    // and strings; every other non-review status falls to the rejected ones.
    itemActionedLayout.setVisibility(inReview ? View.GONE : View.VISIBLE);

    if (!inReview)
    {
      approveBtn.setOnClickListener(null);
      rejectBtn.setOnClickListener(null);

      int approvedDrawableId = approved ? R.drawable.approvals_overlay_approved : R.drawable.approvals_overlay_rejected;
      int approvedContentDescrptionStringId = approved ? R.string.ar_approvals_asset_approved : R.string.ar_approvals_asset_rejected;
      int assetStatusStringId = approved ? R.string.ar_asset_approved : R.string.ar_asset_rejected;

      statusImageView.setImageDrawable(context.getDrawable(approvedDrawableId));
      statusImageView.setContentDescription(context.getString(approvedContentDescrptionStringId));
      // The status text uses the base name, so "report.pdf" appears as "report".
      assetStatusView.setText(context.getString(assetStatusStringId, FilenameUtils.getBaseName(name)));


      approvalsActionUndoBtn.setEnabled(!actionMode);

      approvalsActionUndoBtn.setOnClickListener(null);
      // Undo reaches the same row-action listener as approve and reject, with this row's position.
      approvalsActionUndoBtn.setOnClickListener(view -> actionHandler.getRowActionButtonsClickListener().onActionButtonClicked(view, position));
    }
    // Equivalent to inReview && !actionMode. For example, an InReview item outside action mode can
    // swipe, while an approved item, or any item in action mode, cannot.
    viewPager.setSwipePagingEnabled(!(!inReview || actionMode));
  }

  @Override
  protected boolean supportSwipe()
  {
    return true;
  }
}
