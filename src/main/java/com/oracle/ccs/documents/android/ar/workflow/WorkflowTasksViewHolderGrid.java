/*
 * Binds one workflow task to a grid cell: the constructor finds the workflow views once, and
 * setAsset fills them on each bind by calling populateAssetViews. That method hides the
 * approval-only views and sets the name, workflow, due date and role text. It then either draws
 * the thumbnail, the status overlay and the action button, or shows the item as not accessible.
 * The itemFetch field is the only per-bind async state; it is disposed at the start of each
 * populate so a late result from an earlier bind cannot draw into the reused cell. Cells at
 * adapter position 99 or above become an end-of-list marker instead of a clickable task.
 */
package com.oracle.ccs.documents.android.ar.workflow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oracle.ccs.documents.android.ar.ARCommonViewHolderGrid;
import com.oracle.ccs.documents.android.ar.approvals.ApprovalsThumbnailDownloader;
import com.oracle.ccs.documents.android.item.contentitem.ContentItemHandler;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.ccs.documents.android.ui.lists.IListRowActionHandler;
import com.oracle.webcenter.cloud.documents.android.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowActionStatus;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowCaasItem;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowTask;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetCaasItem;
import oracle.cloud.mobile.oce.sdk.model.date.ContentDate;

import org.apache.commons.io.FilenameUtils;

public final class WorkflowTasksViewHolderGrid extends ARCommonViewHolderGrid {
    protected static final Logger s_logger = LogUtil.getLogger(WorkflowTasksViewHolderGrid.class);

    protected ProgressBar workflowProgressBar;
    protected ImageView   workflowActionImage;
    protected TextView    workflowActionTaskName;
    protected TextView    workflowNameView;
    protected TextView    workflowDueDateView;
    protected TextView    workflowRowView;
    protected TextView    taskStatusView;
    protected TextView    taskDetailMessageView;
    protected Button      workflowActionOKBtn;
    /**
     * Pending item lookup started by renderThumbnailForTask; null when no lookup is running or
     * when the digital-asset shortcut was taken.
     */
    private Disposable    itemFetch;

    /**
     * Every view is looked up here once, so each view id must exist in the layout; a missing id
     * gives null and a later NullPointerException in the setters below.
     */
    public WorkflowTasksViewHolderGrid(View itemView, boolean setSelectListener, AbstractViewHolderRecyclerView.ClickListener listener, ContentItemHandler contentItemHandler, int viewWidth) {
        super(itemView, setSelectListener, listener, contentItemHandler, viewWidth);

        workflowProgressBar   = rowView.findViewById(R.id.workflow_progress);
        workflowActionImage   = rowView.findViewById(R.id.ar_actionbar_id_workflow_image);
        workflowActionTaskName= rowView.findViewById(R.id.ar_actionbar_id_workflow_text);
        workflowNameView      = rowView.findViewById(R.id.item_list_row_repository);
        workflowDueDateView   = rowView.findViewById(R.id.workflow_task_due_date_overlay);
        workflowRowView       = rowView.findViewById(R.id.item_list_row_workflow_role);

        // The single-float setTextSize takes scaled pixels, so this is 15sp.
        workflowNameView.setTextSize(15);

        taskStatusView        = rowView.findViewById(R.id.ar_asset_status);
        taskDetailMessageView = rowView.findViewById(R.id.ar_asset_error_detail);

        workflowActionOKBtn   = rowView.findViewById(R.id.ar_actionbar_id_submit_for_approval);
        // The shared submit button is relabelled OK; renderWorkflowOverlayView hides it whenever a
        // workflow action state is shown.
        workflowActionOKBtn.setText(R.string.button_ok);

    }

    /**
     * Entry point for each bind; the position is read once here and captured by the click
     * listener, so a click reports the position at bind time.
     */
    public void setAsset(IListRowActionHandler handler, ApprovalsThumbnailDownloader thumbnailDownloader, WorkflowTask workflowTask, boolean isSelected, boolean manualRefresh) {
        int position = getAdapterPosition();

        boolean isActionMode = handler.actionModeActive();
        // Shows page index 1 of the cell's pager; renderWorkflowOverlayView then turns swipe
        // paging off, so the cell stays on this page.
        viewPager.setCurrentItem(1);

        populateAssetViews(thumbnailDownloader, workflowTask, position, handler, isActionMode, manualRefresh);
        checkBox.setVisibility(View.GONE);
        rowView.setSelected(isSelected);

        // Clicks on end-of-list cells (position 99 and up) are dropped, so they never reach
        // listener.onItemClicked.
        assetPreviewAndLayout.setOnClickListener(view -> {
            if (!isLastMaxItem(position))
                listener.onItemClicked(rowView, position);
        });
    }

    /**
     * A null string from DataWorkflowTasks.getDueDateString hides the view, so a previous task's
     * date cannot remain in a recycled cell.
     */
    protected void populateDueDate(ContentDate dateDue) {
        String dueDateString = DataWorkflowTasks.getDueDateString(dateDue);
        if (dueDateString != null) {
            String dueDate = context.getString(R.string.ar_workflow_due_date, dueDateString);
            workflowDueDateView.setText(dueDate);
            workflowDueDateView.setVisibility(View.VISIBLE);
        }
        else {
            workflowDueDateView.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: the texts are set first, then the old fetch is disposed before a new one may
     * start, and only then is the overlay state applied.
     */
    protected void populateAssetViews(ApprovalsThumbnailDownloader thumbnailDownloader, final WorkflowTask workflowTask, final int position, final IListRowActionHandler handler, boolean isActionMode, boolean manualRefresh) {
        // highlighting the item assigned to the task of the workflow
        WorkflowCaasItem task = workflowTask.getItem();

        String name = task.getName();

        String fileExtension = FilenameUtils.getExtension(name);
        String version = task.getVersion();

        // Views in approvalsOnlyViewIds are hidden on every bind; each id must resolve in rowView
        // or setVisibility throws.
        int[] idsToHide = approvalsOnlyViewIds;
        for (int id : idsToHide)
        {
            View viewToHide = rowView.findViewById(id);
            viewToHide.setVisibility(View.GONE);
        }

        renderNameAndVersion(name, version, fileExtension);

        // workflow name
        workflowNameView.setText(workflowTask.getWorkflow().getName());

        // set due data
        ContentDate dueDate = workflowTask.getDueDate();
        populateDueDate(dueDate);

        // set who this is assigned to
        String assignedToRole = workflowTask.getAssignedToRoleName();
        // A missing role hides the row rather than showing an empty label.
        if (assignedToRole != null) {
            workflowRowView.setVisibility(View.VISIBLE);
            workflowRowView.setText(context.getString(R.string.ar_workflow_assigned_to_role, assignedToRole));
        }
        else {
            workflowRowView.setVisibility(View.GONE);
        }

        // render information
        if (itemFetch != null) {
            // Disposing stops the previous bind's callbacks, so a slow lookup for another task
            // cannot overwrite this cell's thumbnail.
            itemFetch.dispose();
            itemFetch = null;
        }
        if (workflowTask.isItemAccessible()) {
            renderThumbnailForTask(thumbnailDownloader, task, position, manualRefresh);
            // The button is enabled only when no workflow action state is shown; for example a
            // task in ActionInProcess gets a disabled button at 0.3 alpha.
            boolean isWorkflowAction = renderWorkflowOverlayView(workflowTask, isActionMode, name, position, handler);
            renderWorkflowButton(!isWorkflowAction, position, handler, workflowTask);
        }
        else {
            // Inaccessible items get no thumbnail lookup and no overlay, and their button is
            // always disabled.
            displayItemNotAccessible();
            renderWorkflowButton(false, position, handler, workflowTask);
        }
    }

    protected void renderThumbnailForTask(ApprovalsThumbnailDownloader thumbnailDownloader, WorkflowCaasItem workflowItem, final int position, final boolean manualRefresh) {
        // Shortcut: when optimizeWorkflow() is on and the item is a digital asset, the asset is
        // built from the workflow item itself and no server call is made.
        if (DataWorkflowTasks.optimizeWorkflow() && workflowItem.isDigitalAsset()) {
            CaasDigitalAsset da = CaasDigitalAsset.getDigitalAssetFromWorkflowItem(workflowItem);
            renderThumbnailDigitalAsset(thumbnailDownloader, da);
            DataWorkflowTasks.log("*** ASSET OPTIMIZATION *** - no call for digital asset");
        }
        else {
            DataWorkflowTasks.log("*** no optimization *** - call to get asset or content item info");
            // find out the actual item
            GetCaasItem getCaasItem = new GetCaasItem(managementClient, workflowItem.getId());
            // The lookup runs on the io scheduler and its result is delivered on the main thread,
            // because the render calls touch views.
            itemFetch = Single.create(getCaasItem)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(caasItem -> {
                        // Types other than digital asset or content item are ignored, leaving the
                        // thumbnail as it is.
                        if (caasItem instanceof CaasDigitalAsset) {
                            renderThumbnailDigitalAsset(thumbnailDownloader, (CaasDigitalAsset)caasItem);
                        } else if (caasItem instanceof CaasContentItem) {
                            renderThumbnailContentItem((CaasContentItem) caasItem, position);
                        }
                    }, ex -> {
                        // Failures are only logged; the cell keeps whatever thumbnail it had.
                        DataWorkflowTasks.log("Error getting item details:" + ex);
                    });
        }
    }

    /**
     * Sets the task name, enabled state, alpha and click handlers together, so a recycled cell
     * always gets all four for the current task.
     */
    private void renderWorkflowButton(final boolean isEnabled, final int position, final IListRowActionHandler handler, WorkflowTask workflowTask) {
        workflowActionTaskName.setText(workflowTask.getName());
        workflowActionTaskName.setEnabled(isEnabled);
        workflowActionImage.setEnabled(isEnabled);
        workflowActionTaskName.setAlpha(isEnabled ? 1f : 0.3f);
        workflowActionImage.setAlpha(isEnabled ? 1f : 0.3f);
        if (isEnabled) {
            // Assumes the handler is a WorkflowTasksListAdapter; another handler type fails with
            // ClassCastException on click.
            workflowActionImage.setOnClickListener(v -> {
                ((WorkflowTasksListAdapter)handler).showWorkflowPopup(workflowTask);
            });
            workflowActionTaskName.setOnClickListener(v -> {
                ((WorkflowTasksListAdapter)handler).showWorkflowPopup(workflowTask);
            });
        }
        else {
            // Empty listeners replace handlers left by an earlier enabled bind, so a disabled cell
            // cannot open another task's popup.
            workflowActionImage.setOnClickListener(v -> {
            });
            workflowActionTaskName.setOnClickListener(v -> {
            });
        }
    }

    /**
     * Maps an action state to display text; states with no case, such as None, leave messageID at
     * 0 and yield an empty string.
     */
    public static String getWorkflowActionStatusString(Context context, WorkflowActionStatus workflowActionStatus, WorkflowActionStatus.State actionState) {
        // A null state falls back to the status's own state; the overlay passes an explicit state
        // so ActionEndOfList can override it.
        if (actionState == null) {
            actionState = workflowActionStatus.getState();
        }

        int messageID = 0;
        String messageArg1 = null;

        switch (actionState) {
            case ActionInProcess: { // action is in process
                messageID = R.string.ar_asset_workflow_submitted;
                messageArg1 = workflowActionStatus.getSubmittedAction();
                break;
            }
            case ActionAssetApproved: {
                messageID = R.string.ar_asset_approved;
                messageArg1 = workflowActionStatus.getSubmittedAction();
                break;
            }
            case ActionAssetRejected: {
                messageID = R.string.ar_asset_rejected;
                messageArg1 = workflowActionStatus.getSubmittedAction();
                break;
            }
            case ActionCompleteSuccess: {
                messageID = R.string.ar_asset_workflow_success;
                messageArg1 = workflowActionStatus.getSubmittedAction();
                break;
            }
            case ActionCompleteFailed: {
                messageID = R.string.ar_asset_workflow_failed;
                messageArg1 = workflowActionStatus.getSubmittedAction();
                break;
            }
            case ActionException: {
                messageID = R.string.ar_asset_error;
                messageArg1 = workflowActionStatus.getSubmittedAction();
                break;
            }
            // The end-of-list text takes no argument and is returned at once, skipping the
            // formatting below.
            case ActionEndOfList: {
                String warningMessage = context.getString(R.string.ar_workflow_more_items);
                return  warningMessage;
            }
        }
        // For example ActionCompleteFailed gives ar_asset_workflow_failed formatted with
        // getSubmittedAction() as its single argument.
        if (messageID != 0)
            return context.getString(messageID, messageArg1);
        else
            return "";
    }

    // final elements of grid representing loading more items
    private boolean isLastMaxItem(int position) {
        // Positions 0 to 98 are normal tasks; 99 and above count as the load-more marker.
        return position >= 99;
    }

    /**
     * Returns true when any non-None state is shown, which the caller uses to disable the action
     * button.
     */
    private boolean renderWorkflowOverlayView(WorkflowTask workflowTask, boolean isActionMode, final String name, final int position, final IListRowActionHandler handler) {
        WorkflowActionStatus.State actionState = workflowTask.getWorkflowActionState();

        // override state if end of list
        if (isLastMaxItem(position)) {
            // The position check wins over the task's real state, so even a None task at position
            // 99 shows the end-of-list overlay.
            actionState = WorkflowActionStatus.State.ActionEndOfList;
        }

        boolean isWorkflowAction = (actionState != WorkflowActionStatus.State.None);
        int visibility = isWorkflowAction ? View.VISIBLE : View.GONE;
        // With state None the whole actioned layout is hidden and no further overlay work is done.
        itemActionedLayout.setVisibility(visibility); // start of with the base image
        if (isWorkflowAction) {
            // The due date overlay is hidden while a status overlay is shown.
            workflowDueDateView.setVisibility(View.GONE);
            DataWorkflowTasks.log("UPDATE workflow state UI:" + workflowTask.getWorkflowActionStatus().getSubmittedAction());
            WorkflowActionStatus workflowActionStatus = workflowTask.getWorkflowActionStatus();

            int overlayImageID = R.drawable.workflow_overlay_workflow_fail;
            boolean formatName = true;
            boolean showActivity = false;
            String messageDetail = null;

            // ActionInProcess and any state with no case of its own go to the spinner; approved,
            // rejected and success share the success image; failed and exception add the server
            // error text as detail.
            switch (actionState) {
                case ActionInProcess: // action is in process
                default: {
                    showActivity = true;
                    break;
                }
                case ActionAssetApproved:
                case ActionAssetRejected:
                case ActionCompleteSuccess: {
                    overlayImageID = R.drawable.workflow_overlay_workflow_success;
                    formatName = true;
                    break;
                }
                case ActionCompleteFailed: {
                    overlayImageID = R.drawable.workflow_overlay_workflow_fail;
                    messageDetail = workflowActionStatus.getActionErrorMessage();
                    formatName = true;
                    break;
                }
                case ActionException: {
                    overlayImageID = R.drawable.workflow_overlay_workflow_fail;
                    formatName = true;
                    messageDetail = workflowActionStatus.getActionErrorMessage();
                    break;
                }
                // End-of-list shows the detail text without the item name; since overlayImageID is
                // not changed here, the initial fail drawable is used.
                case ActionEndOfList: {
                    messageDetail = context.getString(R.string.ar_workflow_more_items_detail);
                    formatName = false;
                    break;
                }
            }

            // The explicit actionState is passed so the end-of-list override, not the stored
            // state, picks the text.
            final String detailText = getWorkflowActionStatusString(context, workflowActionStatus, actionState);

            // For example name "report.pdf" gives "report" plus a newline, followed by the status
            // text.
            String message = formatName ? FilenameUtils.getBaseName(name)+"\n": "";
            message += detailText;

            taskStatusView.setVisibility(View.VISIBLE);
            taskStatusView.setText(message);
            // In the spinner branch the detail message view is hidden.
            if (showActivity) {
                taskDetailMessageView.setVisibility(View.GONE);
                statusImageView.setVisibility(View.GONE);
                workflowProgressBar.setVisibility(View.VISIBLE);
            }
            else {
                // Non-spinner states show the chosen image, and show the detail view only when a
                // detail message exists.
                statusImageView.setVisibility(View.VISIBLE);
                workflowProgressBar.setVisibility(View.GONE);
                Drawable statusImage = context.getDrawable(overlayImageID);
                statusImageView.setImageDrawable(statusImage);
                if (messageDetail != null) {
                    taskDetailMessageView.setVisibility(View.VISIBLE);
                    taskDetailMessageView.setText(messageDetail);
                }
                else {
                    taskDetailMessageView.setVisibility(View.GONE);
                }
            }

            // The OK button stays hidden whenever a status overlay is shown.
            workflowActionOKBtn.setVisibility(View.GONE);
        }

        // Paging is disabled on every bind whatever the state, matching supportSwipe returning
        // false.
        viewPager.setSwipePagingEnabled(false);

        return isWorkflowAction;
    }

    /**
     * False turns off swipe support in the base grid holder for workflow task cells.
     */
    @Override
    protected boolean supportSwipe() {
        return false;
    }

    // not required for tasks
    static int[] approvalsOnlyViewIds = {
            R.id.item_list_row_filetype,
            R.id.ar_actionbar_id_reject,
            R.id.ar_actionbar_id_approve,
    };

}
