/*
 * Routes menu actions on documents items, DAM collection assets and asset-repository items to the
 * dialogs, tasks and activities that perform them, and decides which of those menu entries are
 * visible. The handle overloads map a menu id to an action; the list overload runs bulk actions
 * itself and passes any other id to the single-item overload when exactly one item is selected.
 * The set*Visibility methods start from flags built from the caller's capability and request
 * context, let each selected item only clear them through the can* predicates and VirusScanStatus
 * checks, and then write every flag to the Menu. Conversation and properties navigation build
 * intents for either a documents Item or a CaaS item, chosen by PreviewObject.isDocsItem(). Apart
 * from the one instance, which implements the folder picker callback that starts the copy or move
 * task, all members are static and keep no state.
 */
package com.oracle.ccs.documents.android.item;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.CAASAssetActions;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.ccs.documents.android.ar.devonly.search.AddFilesToRepositoryTask;
import com.oracle.ccs.documents.android.ar.devonly.search.DeleteAssetConfDialog;
import com.oracle.ccs.documents.android.ar.devonly.search.RepositoryPickerDialog;
import com.oracle.ccs.documents.android.ar.workflow.WorkflowAssetActions;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.dam.AddItemsToCollectionTask;
import com.oracle.ccs.documents.android.dam.ApproveDAMAssetTask;
import com.oracle.ccs.documents.android.dam.RejectDAMAssetTask;
import com.oracle.ccs.documents.android.dam.RemoveItemsFromCollectionTask;
import com.oracle.ccs.documents.android.dam.SubmitDAMAssetForApprovalTask;
import com.oracle.ccs.documents.android.database.offline.OfflineFile;
import com.oracle.ccs.documents.android.database.offline.OfflineFilesProvider;
import com.oracle.ccs.documents.android.download.DownloadedFileIntentUtils;
import com.oracle.ccs.documents.android.file.LockFileTask;
import com.oracle.ccs.documents.android.folder.AbstractItemPickerDialog;
import com.oracle.ccs.documents.android.folder.FolderPickerDialog;
import com.oracle.ccs.documents.android.item.async.CopyItemsTask;
import com.oracle.ccs.documents.android.item.async.CopyMoveData;
import com.oracle.ccs.documents.android.item.async.DeleteItemTask;
import com.oracle.ccs.documents.android.item.async.FavoriteItemTask;
import com.oracle.ccs.documents.android.item.async.ItemsDeletedEvent;
import com.oracle.ccs.documents.android.item.async.MoveItemsTask;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.sync.service.FileSyncService;
import com.oracle.ccs.documents.android.sync.service.SyncUtil;
import com.oracle.ccs.documents.android.trash.RestoreItemTask;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.upload.RenameFileDialog;
import com.oracle.ccs.documents.android.util.FileType;
import com.oracle.ccs.documents.android.util.GenericTaskConfirmationListener;
import com.oracle.ccs.documents.android.util.MenuUtil;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.application.GeneralIntentGenerator;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.conversation.ConversationFragmentActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.item.ApprovalStatus;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.sync.client.AssetRepositoryService;
import oracle.webcenter.sync.client.CollectionUtils;
import oracle.webcenter.sync.client.DigitalAssetsService;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.client.SyncClientUtils;
import oracle.webcenter.sync.data.ARApprovalStatusEnum;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.Repository;
import oracle.webcenter.sync.data.ShareRole;
import oracle.webcenter.sync.data.SharingTypeEnum;
import oracle.webcenter.sync.data.VirusScanEnum;
import oracle.webcenter.sync.impl.CollectionsServiceImpl;
import oracle.webcenter.sync.impl.IdMapper;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.chat.infos.XChatInfo;

/**
 * The private constructor leaves SINGLETON as the only instance; it is the object to pass wherever
 * a FolderPickerDialog.Callback is required, because every other member is static.
 */
public class ItemActions implements FolderPickerDialog.Callback {
    public static final ItemActions SINGLETON = new ItemActions();
    private ItemActions() {}
    /**
     * Returns the same object as SINGLETON on every call.
     */
    public static ItemActions instance() {
        return SINGLETON;
    }

    /**
     * Overload without a list view mode; it passes null, which only matters for the go-to-parent
     * action, where getUpIntent forwards it to buildFolderChildrenIntent.
     */
    public static boolean handle(final FragmentActivity activity, final Item item, final int itemId, RequestContext requestContext, boolean invokedFromDAM, CollectionFolder collFolder) {
        return handle(activity, item, itemId, requestContext, null, invokedFromDAM, collFolder);
    }

    /**
     * Maps one menu id to its action for a single item and returns true when the id was
     * recognised, false otherwise. Most branches only open a dialog or start a task, so true means
     * "dispatched", not "finished". The lock, unlock and sync ids also require item.isFile(), so
     * for a folder they fall through every branch and the method returns false.
     */
    public static boolean handle(final FragmentActivity activity, final Item item, final int itemId, RequestContext requestContext, AbstractRecyclerViewAdapter.ListViewMode listViewMode, boolean invokedFromDAM, CollectionFolder collFolder) {
        boolean retVal = false;
        // Used only by the sync branches, which address the sync service by the item's server
        // account.
        String activeAccountId = item.getServerAccountId();
        if (itemId == R.id.athena_id_action_properties) {
            showFullScreenItemPropertiesDOCS(activity, item, requestContext, invokedFromDAM, collFolder, -1, null);
            retVal = true;
        } else if (itemId == R.id.athena_id_action_favorite) {
            FavoriteItemTask.favorite(Collections.singletonList(item));
            retVal = true;
        } else if (itemId == R.id.athena_id_action_unfavorite) {
            FavoriteItemTask.unfavorite(Collections.singletonList(item));
            retVal = true;
        } else if (itemId == R.id.athena_id_action_send || itemId == R.id.athena_id_action_send_version) {
            // The send_version id sets skipCheckingForSyncedFile, so any synced local copy is
            // ignored and the file is downloaded again; plain send prefers the synced copy.
            sendFile(activity, item, requestContext, itemId == R.id.athena_id_action_send_version);
            retVal = true;
        } else if (itemId == R.id.athena_id_action_open || itemId == R.id.athena_id_action_open_version) {

            // "open_folder" is not handled here
            openFile(activity, item, requestContext, itemId == R.id.athena_id_action_open_version);
            retVal = true;
        } else if (itemId == R.id.athena_id_action_preview) {
            // The item is cast to File with no isFile check, so this id must only be offered for
            // files; setActionsVisibility shows preview only when canPreview, which is false for
            // non-files.
            handleFilePreviewLatestRevision(activity, (File)item, requestContext, invokedFromDAM, collFolder);
            retVal = true;
        } else if (itemId == R.id.athena_id_action_delete) {
            showDeleteConfirmDialog(activity, Collections.singletonList(item), requestContext);
            retVal = true;
        } else if (itemId == R.id.athena_id_action_rename) {
            showRenameDialog(activity, item, requestContext);
            retVal = true;
        } else if (itemId == R.id.athena_id_action_copy) {
            // Copy and move open the same picker; the flag is carried in the dialog's arguments
            // and decides in onFolderSelected whether CopyItemsTask or MoveItemsTask runs.
            boolean copy = true;
            FolderPickerDialog.showCopyMoveDialog(activity, Collections.singletonList(item), requestContext, copy);
            retVal = true;
        } else if (itemId == R.id.athena_id_action_move) {
            boolean copy = false;
            FolderPickerDialog.showCopyMoveDialog(activity, Collections.singletonList(item), requestContext, copy);
            retVal = true;
        } else if (itemId == R.id.athena_id_action_lock && item.isFile()) {
            LockFileTask.lock((File)item);
            retVal = true;
        } else if (itemId == R.id.athena_id_action_unlock && item.isFile()) {
            LockFileTask.confirmUnlock(activity, (File)item);
            retVal = true;
        } else if (itemId == R.id.athena_id_action_start_sync && item.isFile()) {
            // Starts a sync for just this file, wrapped in a one-element list because the sync
            // service takes a list.
            FileSyncService.startSyncFiles(activity, activeAccountId, Collections.singletonList((File)item));
            retVal = true;
        } else if (itemId == R.id.athena_id_action_resync && item.isFile()) {
            // Resync addresses the file by its resolved id rather than by the File object.
            FileSyncService.startResyncSingleFile(activity, activeAccountId, item.getResolvedId());
            retVal = true;
        } else if (itemId == R.id.athena_id_action_stop_sync && item.isFile()) {
            int id = R.string.confirmation_stop_syncing_item;
            // The single-item confirmation string is formatted with the item name; the list
            // overload uses a count-based string when more than one item is selected.
            String msg = activity.getString(id, item.getName());
            List<String> itemIds = new ArrayList<>();
            itemIds.add(item.getResolvedId());
            SyncUtil.showStopSyncConfirmDialog(activity, msg, activeAccountId, itemIds);
            retVal = true;
        } else if (itemId == R.id.athena_id_action_delete_permanently) {
            // Trash deletion goes through the same confirmation helper as normal delete but with
            // permanent set and no request context.
            showDeleteFromTrashConfirm(activity, Collections.singletonList(item));
            retVal = true;
        } else if (itemId == R.id.athena_id_action_restore) {
            RestoreItemTask.showRestoreConfirm(activity, Collections.singletonList(item));
            retVal = true;
        } else if (itemId == R.id.osn_actionbar_id_view_conversation) {
            // Uses the item's own conversation id; when it is zero or less the builder falls back
            // to an intent that creates the conversation by name.
            handleGoToFullScreenConvDetailsDOCS(activity, item, item.getConversationId(), null);
            retVal = true;
        } else if (itemId == R.id.share_link_manage_existing_list_button) {
            // Opens the existing-links screen directly, with null in the two optional slots and
            // false as the last flag.
            ShareLinkActivity.create(activity, item, null, null, requestContext, false);
            retVal = true;
        } else if (itemId == R.id.athena_id_share_link_create) {
            // Starts fetching links only outside public-link access; inside it only a toast is
            // shown.
            handleGoToCreateLinkScreen(activity, item, requestContext);
            retVal = true;
        } else if (itemId == R.id.share_menu_action_members) {
            // Unlike the other branches, the result comes from viewMembers, which returns false
            // and shows nothing for a file whose parent id is null or starts with the literal
            // prefix it checks.
            retVal = viewMembers(activity, null, item, requestContext);
        } else if (itemId == R.id.athena_actionbar_id_goto_parent_folder) {
            // getUpIntent picks the parent folder, the default startup screen or the documents
            // home; doNavigateUp then finishes this activity in both of its paths.
            doNavigateUp(activity, getUpIntent(activity, item, requestContext, listViewMode));
            retVal = true;
        } else if (itemId == R.id.athena_id_action_edit_tag) {
            showEditTagDialog(activity, item, requestContext);
            retVal = true;
        } else if (itemId == R.id.ar_actionbar_id_add_to_repository){
            handleAddToRepositorySelected(activity, Collections.singletonList(item), requestContext);
            retVal = true;
        }
        return retVal;
    }


    /**
     * Bulk version of handle. Returns false when items is null or its first element is null, and
     * the first item's account id stands for the whole selection. Bulk ids are run on the whole
     * list here; any other id is passed to the single-item overload only when exactly one item is
     * selected, so with two or more items such ids return false, except add to repository.
     */
    public static boolean handle(final FragmentActivity activity, final List<Item> items, final int itemId, RequestContext requestContext, AbstractRecyclerViewAdapter.ListViewMode listViewMode, boolean invokedFromDAM, CollectionFolder collFolder) {
        boolean handled = false;
        if (items == null || items.get(0) == null) {
            return false;
        }
        String activeAccountId = items.get(0).getServerAccountId();

        if (itemId == R.id.athena_id_action_favorite) {
            FavoriteItemTask.favorite(items);
            handled = true;
        } else if (itemId == R.id.athena_id_action_unfavorite) {
            FavoriteItemTask.unfavorite(items);
            handled = true;
        } else if (itemId == R.id.athena_id_action_delete) {
            showDeleteConfirmDialog(activity, items, requestContext);
            handled = true;
        } else if (itemId == R.id.athena_id_action_copy) {
            boolean copy = true;
            FolderPickerDialog.showCopyMoveDialog(activity, items, requestContext, copy);
            handled = true;
        } else if (itemId == R.id.athena_id_action_move) {
            boolean copy = false;
            FolderPickerDialog.showCopyMoveDialog(activity, items, requestContext, copy);
            handled = true;
        } else if (itemId == R.id.athena_id_action_start_sync) {
            // Unlike the single-item path there is no isFile check here; the whole list is handed
            // to File.getFiles and File.getFileResolvedIds to build what the sync service
            // receives.
            FileSyncService.startSyncFiles(activity, activeAccountId, File.getFiles(items));
            handled = true;
        } else if (itemId == R.id.athena_id_action_resync) {
            FileSyncService.startResyncFiles(activity, activeAccountId, File.getFileResolvedIds(items));
            handled = true;
        } else if (itemId == R.id.athena_id_action_stop_sync) {
            // Message example: three selected items give the multiple-item string formatted with
            // 3; one item gives the single-item string formatted with its name.
            List<Item> safeItems = items;
            String msg = null;
            if (safeItems.size() > 1) {
                msg = activity.getString(R.string.confirmation_stop_syncing_multiple, safeItems.size());
            } else {
                int id = R.string.confirmation_stop_syncing_item;
                msg = activity.getString(id, safeItems.get(0).getName());
            }
            // Item ids are collected with File.getResolvedIds, matching the resolved id the
            // single-item path adds by hand.
            List<String> itemIds = File.getResolvedIds(safeItems);
            SyncUtil.showStopSyncConfirmDialog(activity, msg, activeAccountId, itemIds);
            handled = true;
        } else if (itemId == R.id.athena_id_action_delete_permanently) {
            showDeleteFromTrashConfirm(activity, items);
            handled = true;
        } else if (itemId == R.id.athena_id_action_restore) {
            RestoreItemTask.showRestoreConfirm(activity, items);
            handled = true;
        } else if (items.size() == 1) {
            // all the rest
            handled = handle(activity, items.get(0), itemId, requestContext, listViewMode, invokedFromDAM, collFolder);
        } else if (itemId == R.id.ar_actionbar_id_add_to_repository){
            handleAddToRepositorySelected(activity, items, requestContext);
            handled = true;
        }
        return  handled;
    }

    /**
     * Review actions read collFolder.getId(), so collFolder must be non-null for them; remove from
     * collection passes the whole folder. Returns false for any other id, leaving the menu id for
     * other handlers.
     */
    public static boolean handleDAMActions(FragmentActivity fragmentActivity, int itemId, CollectionFolder collFolder, List<Item> items) {
        if (itemId == R.id.dam_actionbar_id_submit_for_approval) {
            SubmitDAMAssetForApprovalTask.showSubmitForReviewConfDialog(fragmentActivity, collFolder.getId(), items);
            return true;
        } else if (itemId == R.id.dam_actionbar_id_approve) {
            ApproveDAMAssetTask.showApproveConfDialog(fragmentActivity, collFolder.getId(), items);
            return true;
        } else if (itemId == R.id.dam_actionbar_id_reject) {
            RejectDAMAssetTask.showRejectConfDialog(fragmentActivity, collFolder.getId(), items);
            return true;
        } else if (itemId == R.id.dam_actionbar_id_remove_from_collection) {
            RemoveItemsFromCollectionTask.showConfDialog(fragmentActivity, collFolder, items);
            return true;
        }
        return false;
    }

    /**
     * Public entry for asset-repository actions on documents Items; all work is done in
     * handleARActionsDOCSCAAS.
     */
    public static boolean handleARActions(FragmentActivity fragmentActivity, int itemId, List<Item> items, boolean doConfirm) {
        return handleARActionsDOCSCAAS(fragmentActivity, itemId, items, doConfirm);
    }

    /**
     * Collects the CaaS GUID of every Asset in the selection and skips other Item types; if none
     * is an Asset, for example two plain files, it returns false without acting. The full items
     * list is still passed to CAASAssetActions next to the GUIDs, so it may include the skipped
     * non-assets.
     */
    private static boolean handleARActionsDOCSCAAS(FragmentActivity fragmentActivity, int itemId, List<Item> items, boolean doConfirm) {

        List<String> caasItemIds = new ArrayList<>();
        for (Item item : items) {
            if (item instanceof Asset) {
                caasItemIds.add(((Asset) item).getARCaaSGUID());
            }
        }
        if (caasItemIds.size() < 1) {
            return false;
        }

        if (itemId == R.id.ar_actionbar_id_submit_for_approval) {
            CAASAssetActions.submitAssetsForReview(fragmentActivity, caasItemIds, doConfirm, items);
            return true;
        } else if (itemId == R.id.ar_actionbar_id_approve) {
            CAASAssetActions.approveAssets(fragmentActivity, caasItemIds, doConfirm, items);
            return true;
        } else if (itemId == R.id.ar_actionbar_id_reject) {
            CAASAssetActions.rejectAssets(fragmentActivity, caasItemIds, doConfirm, items);
            return true;
        } else if (itemId == R.id.ar_actionbar_id_publish) {
            Toast.makeText(fragmentActivity, "Feature not yet implemented", Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Same dispatch for CaaS SDK items, using every item's id and passing null in place of the
     * documents Item list. An empty list returns false before any id is compared.
     */
    public static boolean handleARActionsCAAS(FragmentActivity fragmentActivity, int itemId, List<oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem> items, String customWorkflowText, boolean doConfirm) {
        List<String> caasItemIds = new ArrayList<>();
        for (oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem item : items) {
            caasItemIds.add(item.getId());
        }
        if (caasItemIds.size() < 1) {
            return false;
        }
        if (itemId == R.id.ar_actionbar_id_submit_for_approval) {
            CAASAssetActions.submitAssetsForReview(fragmentActivity, caasItemIds, doConfirm, null);
            return true;
        } else if (itemId == R.id.ar_actionbar_id_approve) {
            CAASAssetActions.approveAssets(fragmentActivity, caasItemIds, doConfirm, null);
            return true;
        } else if (itemId == R.id.ar_actionbar_id_reject) {
            CAASAssetActions.rejectAssets(fragmentActivity, caasItemIds, doConfirm, null);
            return true;
        } else if (itemId == R.id.ar_actionbar_id_publish) {
            Toast.makeText(fragmentActivity, "Feature not yet implemented", Toast.LENGTH_LONG).show();
            return true;
        } else if (itemId == R.id.ar_actionbar_id_workflow) {
            // only the first item is used
            WorkflowAssetActions.showWorkflowActionDialog(fragmentActivity, caasItemIds.get(0), customWorkflowText);
            return true;
        }
        return false;
    }


    /**
     * Keeps only File items, so folders in the selection are silently dropped and the picker may
     * receive an empty list; no repository entries are passed (null).
     */
    private static void handleAddToRepositorySelected(FragmentActivity activity, List<Item> items, RequestContext requestContext) {
        List<File> fileItems = new ArrayList<>();
        for (Item item : items) {
            if (item instanceof File) {
                fileItems.add((File) item);
            }
        }
        showRepositoryPicker(activity, fileItems, requestContext, null);
    }

    private static void showRepositoryPicker(FragmentActivity activity, List<File> items, RequestContext rootRequestContext, List<Repository> assetRRepositoryEntries) {
        // The picker is created for the Contributor share role with the given files and optional
        // repository entries, then given the root request context before being shown.
        RepositoryPickerDialog dialog = RepositoryPickerDialog.createInstance(items, ShareRole.Contributor, assetRRepositoryEntries);
        dialog.setRequestContext(rootRequestContext);
        dialog.show(activity.getSupportFragmentManager(), RepositoryPickerDialog.getDialogTag());
    }

    /**
     * Starts the task that adds the given files to the chosen repository; called once a repository
     * has been picked.
     */
    public static void handleAddItemsToRepository(Repository r, List<File> listOfItemsFromDigestFile) {
        AddFilesToRepositoryTask.createAndExecute(r, listOfItemsFromDigestFile);
    }

    public static void handleAddItemToCollection(CollectionFolder collection, List<Item> listOfItemsFromDigestFile) {
        // Only the collection's id is passed to the task, together with the items to add.
        AddItemsToCollectionTask.createAndExecute(collection.getId(), listOfItemsFromDigestFile);
    }

    public static boolean handleFilePreviewLatestRevision(Context context, File item, RequestContext requestContext, boolean invokedFromDAM, CollectionFolder collFolder) {
        // Overload that passes -1 as the child index to start at.
        return handleFilePreviewLatestRevision(context, item, requestContext, invokedFromDAM, collFolder, -1);
    }

    public static boolean handleFilePreviewLatestRevision(Context context, File item, RequestContext requestContext, boolean invokedFromDAM, CollectionFolder collFolder, int childIndexToStartAt) {
        // Starts the preview activity for the latest revision of the file; always returns true,
        // even though the activity starts asynchronously.
        context.startActivity(DocsIntentGenerator.buildSingleDOCSFilePreviewLatestRevisionIntent(context, item, requestContext, invokedFromDAM, collFolder, childIndexToStartAt));
        return true;
    }

    /**
     * When the caller's fragment sits inside an ItemDetailsTabbedFragment, the detail screen is
     * already on show, so it just switches to tabIndex. Otherwise (fragment null or another
     * parent) it starts a new detail activity for contentItem at that tab with args. Returns true
     * in both cases.
     */
    private static boolean displaySpecificTabInFullScreenItemProperties(FragmentActivity activity, Fragment fragment, Item contentItem, RequestContext requestContext, int tabIndex, Bundle args) {
        if (fragment != null) {
            Fragment parent = fragment.getParentFragment();
            if (parent != null && parent instanceof ItemDetailsTabbedFragment) {
                ItemDetailsTabbedFragment details = (ItemDetailsTabbedFragment) parent;
                details.goToTab(tabIndex);
                return true;
            }
        }
        activity.startActivity(DocsIntentGenerator.buildItemDetailIntentDOCS(activity, contentItem, requestContext, tabIndex, args));
        return true;
    }

    /**
     * Does nothing for items in the trash, so the properties action is silently ignored there.
     * tabIndex -1 is what handle passes; when chatInfo is present its ID is attached as a long
     * extra.
     */
    private static void showFullScreenItemPropertiesDOCS(FragmentActivity activity, Item contentItem, RequestContext requestContext, boolean invokedFromDAM, CollectionFolder collFolder, int tabIndex, XChatInfo chatInfo) {
        if (!contentItem.isInTrash()) {
            Intent intent = ContentApplication.appCtx().getIntentGenerator().buildItemDetailIntentDOCS(activity, contentItem, requestContext, invokedFromDAM, collFolder, tabIndex);
            if (chatInfo != null) {
                intent.putExtra("osn.intent.chat.id", chatInfo.ID.toLong());
            }

            activity.startActivity(intent);
        }
    }

    public static void showFullScreenItemPropertiesCAAS(FragmentActivity activity, PreviewObject caasObject, int tabIndex, XChatInfo chatInfo) {
        // CaaS counterpart that builds its detail intent through DocsIntentGenerator, passing the
        // chat info to the builder instead of adding it as an extra here.
        activity.startActivity(DocsIntentGenerator.buildCAASAssetDetailIntent(activity, caasObject, tabIndex, chatInfo));
    }

    public static void handleGoToConvTabInFullScreenProperties(FragmentActivity activity, PreviewObject previewObject, RequestContext requestContext, XChatInfo chatInfo) {

        // The same tab index is used for both the documents and CaaS detail screens.
        int conversationTab = 2;

        if (previewObject.isDocsItem()) {
            // Documents items always open with invokedFromDAM false and no collection folder.
            showFullScreenItemPropertiesDOCS(activity, previewObject.getDocsFile(), requestContext, false, null, conversationTab, chatInfo);
        } else {
            showFullScreenItemPropertiesCAAS(activity, previewObject, conversationTab, chatInfo);
        }
    }

    /**
     * Chooses the documents or CaaS conversation screen by PreviewObject.isDocsItem(); the CaaS
     * path also passes the language variation set id.
     */
    public static void handleGoToFullScreenConvDetails(FragmentActivity activity, PreviewObject previewObject, XChatInfo chatInfo) {
        if (previewObject.isDocsItem()) {
            handleGoToFullScreenConvDetailsDOCS(activity, previewObject.getDocsFile(), previewObject.getConversationId(), chatInfo);
        } else {
            handleGoToFullScreenConvDetailsCAAS(activity, previewObject.getCaasItem(), previewObject.getConversationId(), previewObject.getARLanguageVariationSetId(), chatInfo);
        }
    }

    public static void handleGoToFullScreenConvDetailsDOCS(FragmentActivity activity, Item docsItem, long conversationId, XChatInfo chatInfo) {
        // The conversation name is derived from the item name, so a file called report.pdf is
        // shown as report.
        Intent intent = buildFullScreenGoToConvDetailsInternal(activity, getConversationNameFromItemName(docsItem), conversationId, chatInfo);
        // The item itself is attached as an extra so the conversation screen can refer back to it.
        intent.putExtra("oracle.wcc.intent.extra.CONTENT_ITEM", docsItem);
        activity.startActivity(intent);
    }

    public static void handleGoToFullScreenConvDetailsCAAS(FragmentActivity activity, oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem caasItem, long conversationId, String languageVariationSetId, /* nullable */ XChatInfo chatInfo) {
        // For CaaS items the item name is used unchanged, with no extension stripping.
        Intent intent = buildFullScreenGoToConvDetailsInternal(activity, caasItem.getName(), conversationId, chatInfo);
        intent.putExtra("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM", caasItem);
        intent.putExtra("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM_VARIATION_SET_ID", languageVariationSetId);
        activity.startActivity(intent);
    }

    /**
     * With no existing conversation (id zero or negative) it builds an intent through
     * OSNIntentGenerator with id -1 and the name, and chatInfo is ignored in that case. With a
     * positive id it opens ConversationFragmentActivity, adding the chat id only when chatInfo is
     * non-null and the name only when it is non-null.
     */
    private static Intent buildFullScreenGoToConvDetailsInternal(FragmentActivity activity, String conversationName, long conversationId, XChatInfo chatInfo) {
        Intent intent = null;

        if (conversationId <= 0) {
            intent = OSNIntentGenerator.buildIntentForConversationDetail(
                    -1L,
                    conversationName,
                    ObjectType.CONVERSATION);
        } else {
            intent = new Intent(activity, ConversationFragmentActivity.class);
            intent.putExtra("osn.intent.conversation.id", conversationId);
            if (chatInfo != null) {
                intent.putExtra("osn.intent.chat.id", chatInfo.ID.toLong());
            }
            if (conversationName != null) {
                intent.putExtra("osn.intent.conversation.name", conversationName);
            }
        }

        return intent;
    }

    /**
     * Folders keep their full name, while files lose the extension via FilenameUtils.getBaseName.
     * For example a folder "v1.2" stays "v1.2", but a file "notes.v1.txt" becomes "notes.v1",
     * since only the last dot-separated part is removed.
     */
    public static String getConversationNameFromItemName(Item docsItem) {
        String conversationName;
        boolean isFolder = docsItem.isFolder();
        String itemName = docsItem.getName();
        if (isFolder) {
            conversationName = itemName;
        } else {
            conversationName = FilenameUtils.getBaseName(itemName);
        }
        return conversationName;
    }

    public static boolean handleGoToLinksListing(FragmentActivity activity, Fragment fragment, Item contentItem, RequestContext requestContext) {
        // Tab index 1 is the links listing; an already-shown tabbed detail screen is switched
        // rather than reopened.
        int linksTabIndex = 1;
        displaySpecificTabInFullScreenItemProperties(activity, fragment, contentItem, requestContext, linksTabIndex, null);
        return true;
    }

    /**
     * Under public-link access creating a link is refused with a toast; otherwise GetItemLinksTask
     * is started for the item, and the link screen follows from that task.
     */
    private static void handleGoToCreateLinkScreen(FragmentActivity activity, Item contentItem, RequestContext requestContext) {
        if (!isPublicLinkAccess(requestContext)) {
            GetItemLinksTask.createAndExecuteTask(contentItem);
        } else {
            Toast.makeText(activity, R.string.cant_create_public_link_accessed_via_link, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shares the link as plain text through a chooser, with a subject formatted from the item
     * name.
     */
    public static void sendLink(Context context, Item item, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, link);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.file_email_subject, item.getName()));
        Intent shareIntent = Intent.createChooser(intent, context.getString(R.string.action_share_link));
        context.startActivity(shareIntent);
    }


    /**
     * Files with a null parent id or a parent id starting with the literal prefix return false and
     * show nothing. For other files the members shown are those of the parent folder: a Folder is
     * built from the item's account id and parent id, and the bundle flags that parent properties
     * are being viewed. Folders are shown as themselves with no bundle; both open tab index 3.
     */
    public static boolean viewMembers(FragmentActivity activity, Fragment fragment, Item contentItem, RequestContext requestContext) {
        if (contentItem.isFile() && ((contentItem.getParentId() == null) || contentItem.getParentId().startsWith("fFolderGUID:F:USER"))) {
            return false;
        }

        Item folderDetailsItem = contentItem.isFolder() ? contentItem : new Folder(contentItem.getServerAccountId(), contentItem.getParentId());
        Bundle bundle = null;
        if (contentItem.isFile()) {
            bundle = new Bundle();
            // for a file, the members of its parent folder are shown
            bundle.putBoolean("oracle.wcc.intent.extra.EXTRA_VIEWING_PARENT_PROPERTIES", true);
        }
        displaySpecificTabInFullScreenItemProperties(activity, fragment, folderDetailsItem, requestContext, 3, bundle);

        return true;
    }

    /**
     * Both branches use the same chooser title. Without a synced copy (or when asked to skip the
     * check) the file is downloaded and then sent; with a synced copy the local file is used and
     * item is cast to File.
     */
    private static void sendFile(Context context, Item item, RequestContext rootRequestContext, boolean skipCheckingForSyncedFile) {
        String sendItemChooserTitle;
        OfflineFile synced = skipCheckingForSyncedFile ? null : OfflineFilesProvider.getSyncedFile(item.getResolvedResourceId());
        if(synced == null){
            sendItemChooserTitle = context.getString(R.string.action_send);
            DownloadedFileIntentUtils.downloadAndProcessSendOrOpen(context, item, Intent.ACTION_SEND, sendItemChooserTitle, rootRequestContext);
        } else {
            sendItemChooserTitle = context.getString(R.string.action_send);
            SyncUtil.invokeActivityForFile(context, synced, (File)item, Intent.ACTION_SEND, sendItemChooserTitle);
        }
    }

    private static void openFile(Context context, Item item, RequestContext rootRequestContext, boolean skipCheckingForSyncedFile) {
        String openItemChooserTitle;
        // Here the synced copy is looked up by resolved resource id. With skipCheckingForSyncedFile set,
        // the file is always downloaded.
        OfflineFile synced = skipCheckingForSyncedFile ? null : OfflineFilesProvider.getSyncedFile(item.getResolvedResourceId());
        if(synced == null){
            openItemChooserTitle = context.getString(R.string.action_open);
            // The download helper receives ACTION_VIEW, the same helper that send uses with
            // ACTION_SEND.
            DownloadedFileIntentUtils.downloadAndProcessSendOrOpen(context, item, Intent.ACTION_VIEW, openItemChooserTitle, rootRequestContext);
        } else {
            openItemChooserTitle = context.getString(R.string.action_open);
            // Opens the synced local copy directly; this path also casts item to File.
            SyncUtil.invokeActivityForFile(context, synced, (File)item, Intent.ACTION_VIEW, openItemChooserTitle);
        }
    }

    private static void showRenameDialog(FragmentActivity activity, Item item, RequestContext requestContext) {
        // Casts to File, so the rename action must only be offered for files.
        RenameFileDialog renameDialog = RenameFileDialog.createRenameDialog((File) item, requestContext);
        renameDialog.show(activity.getSupportFragmentManager(), "file_rename_dialog_fragment");
    }

    private static void showEditTagDialog(FragmentActivity activity, Item item, RequestContext requestContext) {
        // The tag dialog accepts any Item, unlike rename; the fragment tag identifies it in the
        // fragment manager.
        EditTagDialog editDialog = EditTagDialog.createEditTagDialog(item, requestContext);
        editDialog.show(activity.getSupportFragmentManager(), "edit_tag_dialog_fragment");
    }

    private static void showDeleteFromTrashConfirm(Context context, List<Item> items) {
        boolean permanent = true;
        // Trash deletion passes no request context, unlike the normal delete path.
        createDeleteTaskAndShowDeleteConfirmDialog(context, items, permanent, null);
    }

    private static void showDeleteConfirmDialog(Context context, List<Item> items, RequestContext requestContext) {
        boolean permanent = false;
        createDeleteTaskAndShowDeleteConfirmDialog(context, items, permanent, requestContext);
    }

    /**
     * The DeleteItemTask is built before the dialog but only runs when OK is pressed, through
     * GenericTaskConfirmationListener on AsyncTask.THREAD_POOL_EXECUTOR; Cancel discards it. The
     * message is chosen from the item count and the permanent flag.
     */
    private static void createDeleteTaskAndShowDeleteConfirmDialog(Context context, List<Item> items, boolean permanent, RequestContext requestContext) {
        DeleteItemTask deleteTask = new DeleteItemTask(items, permanent);
        deleteTask.setRequestContext(requestContext);
        String message = getDeleteConfirmMessage(context, items, permanent);
        new AlertDialog.Builder(context).setTitle(R.string.delete_confirmation_dialog_title).setMessage(message).setPositiveButton(R.string.button_ok, new GenericTaskConfirmationListener(deleteTask, AsyncTask.THREAD_POOL_EXECUTOR)).setNegativeButton(R.string.button_cancel, null).show();
    }

    /**
     * One item gets a name-formatted message and two or more get a count-formatted one. For a
     * single item: permanent picks the permanent file or folder string; otherwise shared-with-me
     * or shared-by-me items get the shared-content string; any other item gets the plain string.
     * For example three items deleted from trash give the permanent multiple-items string with 3.
     */
    private static String getDeleteConfirmMessage(Context context, List<Item> items, boolean permanent) {
        if (items.size() == 1) {
            Item item = items.iterator().next();
            if (permanent) {
                int resId = item.isFile() ? R.string.confirm_delete_permanently_single_file : R.string.confirm_delete_permanently_single_folder;
                return context.getString(resId, item.getName());
            } else if (item.getItemStatus().getSharingType().equals(SharingTypeEnum.SHARED_WITH_ME) || item.getItemStatus().getSharingType().equals(SharingTypeEnum.SHARED_BY_ME)) {
                int resId = item.isFile() ? R.string.confirm_delete_shared_content_single_file : R.string.confirm_delete_shared_content_single_folder;
                return context.getString(resId, item.getName());
            } else {
                int resId = item.isFile() ? R.string.confirm_delete_single_file : R.string.confirm_delete_single_folder;
                return context.getString(resId, item.getName());
            }
        } else {
            if (permanent) {
                return context.getString(R.string.confirm_delete_permanently_multiple_items, items.size());
            } else {
                return context.getString(R.string.confirm_delete_multiple_items, items.size());
            }
        }
    }

    /**
     * Asset deletion is confirmed through a dedicated dialog fragment that receives the items and
     * the root request context.
     */
    public static void handleDeleteAssets(FragmentActivity activity, ArrayList<oracle.webcenter.sync.data.Item> items, RequestContext rootRequestContext) {
        DeleteAssetConfDialog dialog = DeleteAssetConfDialog.newInstance(items, rootRequestContext);
        String tag = "ar_delete_asset_conf_dialog";
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

    /**
     * Chooses the documents or CaaS visibility rules by the preview object's kind;
     * haveContentAccessCapability becomes showFastActions in the CaaS path, and a documents file
     * is treated as a one-item selection with checkShare set.
     */
    public static boolean setPropertiesAndPreviewMenuItemsVisibility(Menu menu, PreviewObject previewObject, RequestContext requestContext, boolean haveContentAccessCapability, boolean viewingFromChildWidget, CollectionFolder collFolder, boolean objectTypeCheckPassed) {
        if (previewObject.isDocsItem()) {
            return setActionsVisibility(menu, Collections.singletonList(previewObject.getDocsFile()), true, requestContext, haveContentAccessCapability, viewingFromChildWidget, collFolder, objectTypeCheckPassed);
        } else {
            return setActionsVisibilityCAAS(menu, previewObject.getCaasItem(), haveContentAccessCapability, objectTypeCheckPassed);
        }
    }

    /**
     * showFastActions controls only properties and preview. Every DOCS-only action is hidden for
     * CaaS items, and the conversation entry needs a Welvatec login plus a passed object type check.
     */
    public static boolean setActionsVisibilityCAAS(Menu menu, oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem item, boolean showFastActions, boolean objectTypeCheckPassed) {
        boolean athena = Welvatec.isLoggedIn();
        // Requires both a logged-in session and a passed object type check; nothing about the item
        // itself is consulted.
        boolean conversation = athena && objectTypeCheckPassed;

        MenuUtil.setVisible(menu, R.id.athena_id_action_properties, showFastActions);

        // Hidden regardless of showFastActions, so CaaS items only ever offer properties, preview
        // and possibly conversation.
        MenuUtil.setVisible(menu, R.id.athena_id_action_edit_tag, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_open, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_open_folder, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_preview, showFastActions);
        MenuUtil.setVisible(menu, R.id.athena_id_action_favorite, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_unfavorite, false);
        MenuUtil.setVisible(menu, R.id.athena_id_share_link_create, false);
        MenuUtil.setVisible(menu, R.id.share_link_manage_existing_list_button, false);
        MenuUtil.setVisible(menu, R.id.share_menu_action_members, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_send, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_start_sync, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_resync, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_stop_sync, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_lock, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_unlock, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_delete, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_copy, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_move, false);
        MenuUtil.setVisible(menu, R.id.athena_id_action_rename, false);
        MenuUtil.setVisible(menu, R.id.osn_actionbar_id_view_conversation, conversation);
        // Add to repository is also hidden for CaaS items.
        MenuUtil.setVisible(menu, R.id.ar_actionbar_id_add_to_repository, false);
        return true;
    }


    /**
     * Single-item actions start true only for a one-item selection with content access; bulk
     * actions need only content access. Each selected item can then only clear a flag (the &=
     * steps), so an entry stays visible only when every item allows it. checkShare is forwarded to
     * hasCapability for delete and move. Always returns true after writing all flags.
     */
    public static boolean setActionsVisibility(Menu menu, List<Item> items, boolean checkShare, RequestContext requestContext, boolean haveContentAccessCapability, boolean viewingFromChildWidget, CollectionFolder collFolder, boolean objectTypeCheckPassed) {
        boolean conversation = false;
        boolean athena = Welvatec.isLoggedIn();
        boolean isPublicAccess = isPublicLinkAccess(requestContext);
        boolean isSingleItem = items.size() == 1;
        boolean properties = false;
        boolean favorite = false;
        boolean unfavorite = false;
        boolean open = false;
        boolean openFolder = false;
        boolean editTag = false;
        boolean preview = false;
        boolean send = false;
        boolean startSync = false;
        boolean resync = false;
        boolean stopSync = false;
        boolean lock = false;
        boolean unlock = false;
        boolean canDelete = false;
        boolean enabled = false;
        boolean canCopy = false;
        boolean canMove = false;
        boolean members = false;
        boolean rename = false;
        boolean createLink = false;
        boolean viewLinks = false;

        // Tag editing is offered for a single item only when there is no request context, so
        // browsing through any request context hides it.
        editTag = haveContentAccessCapability && isSingleItem && requestContext == null;
        properties = haveContentAccessCapability && isSingleItem;
        openFolder = haveContentAccessCapability && isSingleItem;
        open = haveContentAccessCapability && isSingleItem;
        send = haveContentAccessCapability && isSingleItem;
        preview = haveContentAccessCapability && isSingleItem;
        rename = haveContentAccessCapability && isSingleItem;
        lock = haveContentAccessCapability && isSingleItem;
        unlock = haveContentAccessCapability && isSingleItem;
        // Members and both link entries are also hidden when viewing from a child widget.
        members = !viewingFromChildWidget && haveContentAccessCapability && isSingleItem;
        createLink = !viewingFromChildWidget && haveContentAccessCapability && isSingleItem;
        viewLinks = !viewingFromChildWidget && haveContentAccessCapability && isSingleItem;
        // Example: a single file, logged in, type check passed and viewed from a child widget
        // shows conversation only when collFolder is non-null.
        conversation = haveContentAccessCapability && athena && isSingleItem && objectTypeCheckPassed && (!viewingFromChildWidget || collFolder != null);
        favorite = haveContentAccessCapability;
        unfavorite = haveContentAccessCapability;
        startSync = haveContentAccessCapability;
        resync = haveContentAccessCapability;
        stopSync = haveContentAccessCapability;
        enabled = haveContentAccessCapability;
        canCopy = haveContentAccessCapability;
        canMove = haveContentAccessCapability;


        for (Item item : items) {
            // DAM resources are recognised by the item type string "asset" or "content_item"; they
            // lose favourite, links, members, sync, lock, tag editing, copy, move and rename.
            boolean isDamResource = ("asset".equals(item.getType()) || "content_item".equals(item.getType()));
            boolean canDownload = canDownload(item);


            // Properties and openFolder stay false for trashed items, and openFolder also needs a
            // folder.
            properties &= !item.isInTrash();
            open &= canDownload;
            openFolder &= item.isFolder() && !item.isInTrash();


            preview &= canPreview(item);
            boolean capableFavorite = canFavorite(item, requestContext);
            // Example: selecting one favourite and one non-favourite item hides both favourite and
            // unfavourite, since each needs every item to agree.
            favorite &= !item.isFavorite() && capableFavorite && !isDamResource;
            unfavorite &= item.isFavorite() && capableFavorite && !isDamResource;
            createLink &= canCreatePublicLink(item, requestContext) && !isDamResource;
            viewLinks &= canViewLinks(item, requestContext) && !isDamResource;
            members &= canShowMembers(item, requestContext) && !isDamResource;
            send &= canDownload;

            boolean reserved = false;
            boolean reservedByMe = false;
            boolean canSync = false;
            // Sync and lock flags can survive only for files that are not DAM resources and only
            // outside public-link access.
            if (item.isFile() && !isPublicAccess && !isDamResource) {
                boolean isSyncItem = OfflineFilesProvider.isSyncedItem(item.getResolvedResourceId());

                // Start sync needs download capability and no existing synced copy; it is also
                // gated by the virus scan state.
                canSync = item.getCapability(CapabilityEnum.DOWNLOAD) && !isSyncItem;
                resync &= isSyncItem && stopSync;
                stopSync &= isSyncItem;

                startSync &= canSync && VirusScanStatus.canSync(item);
                stopSync &= isSyncItem && VirusScanStatus.canSync(item);

                File fileItem = (File) item;
                reserved = fileItem.isReserved();
                reservedByMe = fileItem.isReservedByMe();
                // Lock needs update capability and no reservation, unlock needs update capability
                // and an existing reservation; both are further gated by the virus scan lock
                // check.
                lock &= fileItem.getCapability(CapabilityEnum.UPDATE) && !reserved;
                unlock &= fileItem.getCapability(CapabilityEnum.UPDATE) && reserved;
                lock &= VirusScanStatus.canLock(item);
                unlock &= VirusScanStatus.canLock(item);
            } else {
                // Any folder, DAM item or public-link access clears the sync and lock flags for
                // the rest of the loop, because later items only AND into them; for example a file
                // plus a folder hides start sync.
                startSync = false;
                resync = false;
                stopSync = false;
                lock = false;
                unlock = false;
            }

            // no tag editing for items in the trash or DAM items
            editTag &= item.getCapability(CapabilityEnum.UPDATE) && !item.isInTrash() && !isDamResource;

            // canDelete is overwritten per item, and enabled collects it, so the delete entry
            // needs every item deletable with its own reservation state.
            canDelete = canDelete(item, checkShare, reserved, reservedByMe);
            enabled &= canDelete;

            // Copy and move are refused when the item is the request context's current resource.
            canCopy &= !isDamResource && canCopy(item, requestContext);
            canMove &= !isDamResource && canMove(item, requestContext, checkShare, reserved, reservedByMe);
            rename &= !isDamResource && canRename(item, reserved, reservedByMe);
            conversation &= canGoToConversation(item, requestContext);

            // stop early once no action can be visible any more
            boolean noAction = !favorite && !unfavorite && !enabled && !canCopy && !canMove && !startSync && !resync && !stopSync && !lock && !unlock && !properties && !conversation &&
                    !send && !open && !createLink && !viewLinks && !members && !openFolder && !preview && !rename;
            if (noAction)
                break;
        }

        MenuUtil.setVisible(menu, R.id.athena_id_action_properties, properties);
        MenuUtil.setVisible(menu, R.id.athena_id_action_edit_tag, editTag);
        MenuUtil.setVisible(menu, R.id.athena_id_action_open, open);
        MenuUtil.setVisible(menu, R.id.athena_id_action_open_folder, openFolder);
        MenuUtil.setVisible(menu, R.id.athena_id_action_preview, preview);
        MenuUtil.setVisible(menu, R.id.athena_id_action_favorite, favorite);
        MenuUtil.setVisible(menu, R.id.athena_id_action_unfavorite, unfavorite);
        MenuUtil.setVisible(menu, R.id.athena_id_share_link_create, createLink);
        // Manage existing links is shown only when create link is hidden, so the two never appear
        // together; for example with create rights only create link shows.
        MenuUtil.setVisible(menu, R.id.share_link_manage_existing_list_button, viewLinks && !createLink);
        MenuUtil.setVisible(menu, R.id.share_menu_action_members, members);
        MenuUtil.setVisible(menu, R.id.athena_id_action_send, send);
        MenuUtil.setVisible(menu, R.id.athena_id_action_start_sync, startSync);
        MenuUtil.setVisible(menu, R.id.athena_id_action_resync, resync);
        MenuUtil.setVisible(menu, R.id.athena_id_action_stop_sync, stopSync);
        MenuUtil.setVisible(menu, R.id.athena_id_action_lock, lock);
        MenuUtil.setVisible(menu, R.id.athena_id_action_unlock, unlock);
        MenuUtil.setVisible(menu, R.id.athena_id_action_delete, enabled);
        MenuUtil.setVisible(menu, R.id.athena_id_action_copy, canCopy);
        MenuUtil.setVisible(menu, R.id.athena_id_action_move, canMove);
        MenuUtil.setVisible(menu, R.id.athena_id_action_rename, rename);
        MenuUtil.setVisible(menu, R.id.osn_actionbar_id_view_conversation, conversation);
        // Add to repository is always hidden from this menu, whatever the selection.
        MenuUtil.setVisible(menu, R.id.ar_actionbar_id_add_to_repository, false);
        return true;
    }

    public static boolean setPropertiesAndPreviewMenuItemsVisibility(Menu menu, Item item, RequestContext requestContext, boolean isSingleScreenMode, boolean viewingFromChildWidget, CollectionFolder collFolder, boolean objectTypeCheckPassed) {
        // Wraps one item in a list, with checkShare set and isSingleScreenMode in the
        // content-access slot.
        return setActionsVisibility(menu, Collections.singletonList(item), true, requestContext, isSingleScreenMode, viewingFromChildWidget, collFolder, objectTypeCheckPassed);
    }

    /**
     * Review flags start from not being in public-link access and having at least contributor
     * access; add to collection needs numCollections greater than zero. Each item can only clear
     * them, and add to collection is cleared for any item whose role name is viewer, downloader or
     * contributor.
     */
    public static boolean setDAMActionsVisibility(SyncClient syncClient, Menu menu, CollectionFolder collectionFolder, List<Item> items, RequestContext requestContext, boolean hasAtLeastContributorAccessToFolder, int numCollections) {
        DigitalAssetsService assetsService = syncClient.getDigitalAssetsService();

        boolean submitForReview = !isPublicLinkAccess(requestContext) && hasAtLeastContributorAccessToFolder;
        boolean approve = !isPublicLinkAccess(requestContext) && hasAtLeastContributorAccessToFolder;
        boolean reject = !isPublicLinkAccess(requestContext) && hasAtLeastContributorAccessToFolder;
        boolean publish = false;
        boolean unPublish = false;
        boolean addToCollection = numCollections > 0;
        boolean removeFromCollection = false;


        for (Item item : items) {
            submitForReview &= assetsService.canSubmitForReview(collectionFolder, item);
            approve &= assetsService.canApprove(collectionFolder, item);
            reject &= assetsService.canReject(collectionFolder, item);
            // publish and unPublish start false, and AND only keeps them false.
            publish &= assetsService.canPublish(collectionFolder, item);
            unPublish &= assetsService.canUnpublish(collectionFolder, item);

            addToCollection &= !(StringUtils.equals(item.getRoleName(), ShareRole.Viewer.getServerRepresentation()) ||
                    StringUtils.equals(item.getRoleName(), ShareRole.Downloader.getServerRepresentation()) || StringUtils.equals(item.getRoleName(), ShareRole.Contributor.getServerRepresentation()));

            // Stops once no per-item flag can become visible, sparing further service checks.
            if (!(submitForReview || approve || reject || publish || unPublish || addToCollection)) {
                break;
            }
        }

        // Removal depends only on the collection folder, not the items, and is hidden when there
        // is no folder.
        removeFromCollection = collectionFolder != null && CollectionsServiceImpl.isAtLeastCollectionManager(collectionFolder);

        MenuUtil.setVisible(menu, R.id.dam_actionbar_id_submit_for_approval, submitForReview);
        MenuUtil.setVisible(menu, R.id.dam_actionbar_id_approve, approve);
        MenuUtil.setVisible(menu, R.id.dam_actionbar_id_reject, reject);
        MenuUtil.setVisible(menu, R.id.dam_actionbar_id_publish, publish);
        MenuUtil.setVisible(menu, R.id.dam_actionbar_id_unpublish, unPublish);
        MenuUtil.setVisible(menu, R.id.dam_actionbar_id_add_to_collection, addToCollection);
        MenuUtil.setVisible(menu, R.id.dam_actionbar_id_remove_from_collection, removeFromCollection);

        return true;
    }

    /**
     * Same narrowing for asset-repository actions. Collection and channel entries also need
     * allowScopedUserActions; upload new version reads the repository entry's WRITE capability, so
     * assetRepositoryEntry must be non-null.
     */
    public static boolean setARActionsVisibility(SyncClient syncClient, Menu menu, List<Item> items, RequestContext requestContext, boolean hasAtLeastContributorAccessToFolder, Repository assetRepositoryEntry, boolean allowScopedUserActions) {
        AssetRepositoryService assetsService = syncClient.getAssetRepositoryService();

        boolean submitForReview = !isPublicLinkAccess(requestContext) && hasAtLeastContributorAccessToFolder;
        boolean approve = !isPublicLinkAccess(requestContext) && hasAtLeastContributorAccessToFolder;
        boolean reject = !isPublicLinkAccess(requestContext) && hasAtLeastContributorAccessToFolder;
        boolean publish = !isPublicLinkAccess(requestContext) && hasAtLeastContributorAccessToFolder;
        boolean addToCollection = !isPublicLinkAccess(requestContext) && hasAtLeastContributorAccessToFolder && allowScopedUserActions;
        boolean addToChannels = !isPublicLinkAccess(requestContext) && allowScopedUserActions && hasAtLeastContributorAccessToFolder;
        // Upload new version is not narrowed per item; it depends only on access, role and the
        // repository's write capability.
        boolean uploadNewVersion = !isPublicLinkAccess(requestContext) && hasAtLeastContributorAccessToFolder && assetRepositoryEntry.getCapability(CapabilityEnum.WRITE);

        for (Item item : items) {
            submitForReview &= assetsService.canSubmitForReview(item);
            approve &= assetsService.canApprove(item);
            reject &= assetsService.canReject(item);
            publish &= assetsService.canPublish(item);


            // The break test includes addToCollection and addToChannels, which the loop never
            // changes, so while either is true every item is still checked.
            if (!(submitForReview || approve || reject || publish || addToCollection || addToChannels)) {
                break;
            }
        }

        MenuUtil.setVisible(menu, R.id.ar_actionbar_id_submit_for_approval, submitForReview);
        MenuUtil.setVisible(menu, R.id.ar_actionbar_id_approve, approve);
        MenuUtil.setVisible(menu, R.id.ar_actionbar_id_reject, reject);
        MenuUtil.setVisible(menu, R.id.ar_actionbar_id_publish, publish);
        MenuUtil.setVisible(menu, R.id.ar_actionbar_asset_collections, addToCollection);
        MenuUtil.setVisible(menu, R.id.ar_actionbar_asset_targeted_channels, addToChannels);
        MenuUtil.setVisible(menu, R.id.ar_actionbar_asset_upload_new_version, uploadNewVersion);
        return true;
    }

    /**
     * Chooses the documents or CaaS approve and reject rules by PreviewObject.isDocsItem().
     */
    public static boolean setARApproveRejectActionsVisibility(Context context, Menu menu, PreviewObject previewObject, RequestContext requestContext) {
        if (previewObject.isDocsItem()) {
            return setARApproveRejectActionsVisibility(menu, previewObject.getDocsFile(), requestContext);
        } else {
            return setARApproveRejectActionsVisibilityCaas(context, menu, previewObject.getCaasItem(), requestContext);
        }
    }

    /**
     * Approve and reject are shown only outside public-link access, for a role name equal to
     * "manager" ignoring case, and for an asset or content item whose approval status is inreview;
     * other item types always hide both.
     */
    public static boolean setARApproveRejectActionsVisibility(Menu menu, Item item, RequestContext requestContext) {


        boolean approve = false;
        boolean reject = false;

        boolean isPublicAccess = isPublicLinkAccess(requestContext);
        boolean isManager = StringUtils.equalsIgnoreCase(item.getRoleName(), "manager");
        approve = !isPublicAccess && isManager;
        reject = !isPublicAccess && isManager;

        if ("asset".equals(item.getType()) || "content_item".equals(item.getType())) {
            // The cast relies on the type string check above matching Asset instances.
            Asset asset = (Asset) item;
            approve &= asset.getARApprovalStatus() == ARApprovalStatusEnum.inreview;
            reject &= asset.getARApprovalStatus() == ARApprovalStatusEnum.inreview;
        } else {
            approve = false;
            reject = false;
        }

        MenuUtil.setVisible(menu, R.id.ar_actionbar_id_approve, approve);
        MenuUtil.setVisible(menu, R.id.ar_actionbar_id_reject, reject);

        return true;
    }

    /**
     * Approve and reject need in-review status outside public-link access; items with a custom
     * workflow show only the workflow entry instead. Example: an in-review item with a custom
     * workflow hides approve and reject and shows workflow, disabled while the item is in an
     * active workflow status.
     */
    public static boolean setARApproveRejectActionsVisibilityCaas(Context context, Menu menu, oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem item, RequestContext requestContext) {
        boolean approve = false;
        boolean reject = false;

        boolean isPublicAccess = isPublicLinkAccess(requestContext);
        ApprovalStatus approvalStatus = item.getApprovalStatus();
        boolean isInReview = approvalStatus == ApprovalStatus.InReview;
        approve = !isPublicAccess && isInReview;
        reject = !isPublicAccess && isInReview;
        boolean showCustom = item.hasCustomWorkflow();
        MenuUtil.setVisible(menu, R.id.ar_actionbar_id_approve, approve && !showCustom);
        MenuUtil.setVisible(menu, R.id.ar_actionbar_id_reject, reject && !showCustom);
        MenuUtil.setVisible(menu, R.id.ar_actionbar_id_workflow, showCustom);

        if (showCustom) {
            String itemId = item.getId();
            boolean customWorkflowInProgress = WorkflowAssetActions.isItemInActiveWorkflowStatus(itemId);
            MenuUtil.setEnabled(context, menu, R.id.ar_actionbar_id_workflow, !customWorkflowInProgress);
        }
        return true;
    }

    /**
     * Null context, or a publicLinkId that is null, empty or only whitespace, counts as normal
     * access; only a non-blank id means public-link access.
     */
    public static boolean isPublicLinkAccess(RequestContext requestContext) {
        return requestContext != null && StringUtils.isNotBlank(requestContext.publicLinkId);
    }

    private static boolean canFavorite(Item item, RequestContext requestContext) {
        // Favouriting needs the item's own permission, a virus scan state that allows it, and
        // normal access.
        return item != null && item.canFavorite() && VirusScanStatus.canFavorite(item) && !isPublicLinkAccess(requestContext);
    }

    private static boolean canCreatePublicLink(Item contentItem, RequestContext requestContext) {
        // Creating a link needs the item outside the trash, normal access, a scan state that
        // allows links and LINK_SHARE_WRITE capability.
        return contentItem != null && !contentItem.isInTrash() && !isPublicLinkAccess(requestContext) && VirusScanStatus.canViewCreateLink(contentItem) && contentItem.getCapability(CapabilityEnum.LINK_SHARE_WRITE);
    }

    /**
     * Viewing links additionally excludes ids starting with the id IdMapper derives from the
     * digital assets folder GUID, and needs either existing member links or LINK_SHARE_READ
     * capability.
     */
    private static boolean canViewLinks(Item contentItem, RequestContext requestContext) {
        return contentItem != null && !contentItem.isInTrash() && !isPublicLinkAccess(requestContext) && VirusScanStatus.canViewCreateLink(contentItem)
                && !contentItem.getId().startsWith(IdMapper.idFromFolderGUID("F:DIGITALASSETS")) && (CollectionUtils.isNotEmpty(contentItem.getMembersLinks()) || contentItem.getCapability(CapabilityEnum.LINK_SHARE_READ));
    }

    /**
     * Members are refused in the trash, under public-link access and for ids or parent ids under
     * the digital assets folder. Folders always pass the parent test; a file passes only when its
     * parent id is non-null and does not start with the literal prefix.
     */
    private static boolean canShowMembers(Item contentItem, RequestContext requestContext) {
        boolean isRootChildFolder = contentItem.getParentId() == null || contentItem.getParentId().startsWith("fFolderGUID:F:USER");
        boolean isPublicLinkAccess = isPublicLinkAccess(requestContext);
        boolean isDAMResource = contentItem.getId().startsWith(IdMapper.idFromFolderGUID("F:DIGITALASSETS"));
        boolean isDAMChild = contentItem.getParentId() != null && contentItem.getParentId().startsWith(IdMapper.idFromFolderGUID("F:DIGITALASSETS"));
        boolean isFolder = contentItem.isFolder();

        boolean canShowMembers = contentItem != null && !contentItem.isInTrash() && !isPublicLinkAccess && !isDAMResource && !isDAMChild && (isFolder || !isRootChildFolder);

        return canShowMembers;
    }

    public static boolean canDownload(Item item) {
        // Folders can never be downloaded; any other item is cast to File and must pass the scan
        // check, be outside the trash and have DOWNLOAD capability.
        if (item.isFolder()) {
            return false;
        }
        File file = (File) item;
        return VirusScanStatus.canDownload(file) && !file.isInTrash() && file.getCapability(CapabilityEnum.DOWNLOAD);
    }

    public static boolean canPreview(Item item) {
        if (!item.isFile()) {
            return false;
        }
        File fileItem = (File) item;
        // Needs a file outside the trash whose scan state allows preview and whose name is not
        // blank; a name of only spaces strips to null and fails.
        return VirusScanStatus.canPreview(fileItem) && !fileItem.isInTrash() && StringUtils.stripToNull(fileItem.getName()) != null;
    }

    private static boolean canDelete(Item item, boolean cancheckShare, boolean reserved, boolean reservedByMe) {
        // A reserved item can still be deleted by the user who holds the reservation. Example:
        // reserved by another user gives false even with DELETE capability.
        return hasCapability(CapabilityEnum.DELETE, item, cancheckShare) && (reservedByMe || !reserved);
    }

    private static boolean canCopy(Item item, RequestContext requestContext) {
        boolean isCurrentFolder = requestContext != null && ObjectUtils.equals(requestContext.resourceId, item.getResourceId());
        boolean isPublicLinkAccess = isPublicLinkAccess(requestContext);

        //allow copy for public link access if user can update item
        return !isCurrentFolder && VirusScanStatus.canCopy(item) && ((isPublicLinkAccess && item.getCapability(CapabilityEnum.UPDATE)) || !isPublicLinkAccess && item.canCopy());
    }

    private static boolean canMove(Item item, RequestContext requestContext, boolean checkShare, boolean reserved, boolean reservedByMe) {
        boolean isCurrentFolder = requestContext != null && ObjectUtils.equals(requestContext.resourceId, item.getResourceId());
        // Move adds the reservation rule and share-aware MOVE capability to the current-folder and
        // scan checks.
        return !isCurrentFolder && VirusScanStatus.canMove(item) && hasCapability(CapabilityEnum.MOVE, item, checkShare) && (reservedByMe || !reserved);
    }

    private static boolean canRename(Item item, boolean isReserved, boolean isReservedByMe) {
        // Rename needs UPDATE capability and either no reservation or one held by the user.
        return (item.getCapability(CapabilityEnum.UPDATE) && (isReservedByMe || !isReserved));
    }

    /**
     * With checkShare set, a directly shared item keeps the capability only when it is owned by
     * the user. Example: DELETE granted on an item shared directly with the user but owned by
     * someone else yields false.
     */
    public static boolean hasCapability(CapabilityEnum capability, Item item, boolean checkShare) {
        boolean capabilityGranted = item.getCapability(capability);
        if (checkShare && item.getItemStatus() != null && item.getItemStatus().isDirectShare()) {
            capabilityGranted = capabilityGranted & item.getItemStatus().isOwnedByMe();
        }
        return capabilityGranted;
    }

    public static boolean canGoToConversation(Item item, RequestContext requestContext) {
        boolean isPublicLinkAccess = isPublicLinkAccess(requestContext);
        // Needs a non-null item outside the trash with a non-null item status, normal access and
        // VIEW_CONVERSATIONS capability.
        return item != null && !item.isInTrash() && item.getItemStatus() != null && !isPublicLinkAccess && item.getCapability(CapabilityEnum.VIEW_CONVERSATIONS);
    }

    public static boolean canGoToConversation(oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem item, RequestContext requestContext) {
        boolean isPublicLinkAccess = isPublicLinkAccess(requestContext);
        // CaaS items only need to be non-null and viewed outside public-link access.
        return item != null && !isPublicLinkAccess;
    }


    /**
     * Ignores any args that are not CopyMoveData; otherwise the copy flag set when the dialog was
     * opened picks copy or move to the selected folder's resource id.
     */
    @Override
    public void onFolderSelected(FolderPickerDialog dialog, AbstractItemPickerDialog.FolderSelection selection, Serializable args, RequestContext rootRequestContext) {
        if (args instanceof CopyMoveData) {
            CopyMoveData data = (CopyMoveData) args;
            if (data.copyingItems()) {
                CopyItemsTask.copyItems(data.getSourceItems(), selection.getSelectedFolderResourceId(), rootRequestContext);
            } else {
                MoveItemsTask.moveItems(data.getSourceItems(), selection.getSelectedFolderResourceId(), rootRequestContext);
            }
        }
    }

    /**
     * A file whose scan was only requested gets the scanning title and message; any other status
     * gets the infected-file text. Dismissing either dialog posts ItemsDeletedEvent for the file
     * with true.
     */
    public static void handleInfectedFile(Context context, final File file) {
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        int title;
        int message;
        if (file.getVirusScanStatus() == VirusScanEnum.REQUESTED) {
            title = R.string.dialog_file_scanning_title;
            message = R.string.dialog_file_scanning_message;
        } else {
            title = R.string.dialog_infected_file_title;
            message = R.string.dialog_infected_file_message;
        }
        bld.setTitle(title).setMessage(context.getString(message, file.getName())).setPositiveButton(R.string.button_ok, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BusProvider.eventBus().post(new ItemsDeletedEvent(file, true));
            }
        }).show();
    }

    /**
     * Both paths finish the current activity after starting the up intent, so it does not stay on
     * the back stack.
     */
    private static void doNavigateUp(Activity activity, Intent upIntent) {
        if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
            // This activity is not part of the application's task, so create a new task
            // with a synthesized back stack.
            TaskStackBuilder.create(activity).addNextIntent(upIntent).startActivities();
            activity.finish();
        } else {
            // This activity is part of the application's task, so simply
            // navigate up to the hierarchical parent activity.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(upIntent);
            activity.finish();
        }
    }

    /**
     * Items outside the root folder go to their parent folder's listing, or to the default startup
     * screen when the parent id is null. A null item or one in the root folder goes to the
     * documents home with its task cleared.
     */
    private static Intent getUpIntent(FragmentActivity currentActivity, Item item, RequestContext requestContext, AbstractRecyclerViewAdapter.ListViewMode listViewMode) {
        Intent intent;
        if (item != null && !SyncClientUtils.isItemInRootFolder(item.getParentId())) {
            if (item.getParentId() != null) {
                intent = ContentApplication.appCtx().getIntentGenerator().buildFolderChildrenIntent(currentActivity, item.getParentResourceId(), requestContext, listViewMode);
            } else {
                intent = GeneralIntentGenerator.buildDefaultStartupIntent(ContentApplication.appCtx());
            }
        } else {
            intent = DocsIntentGenerator.buildDocumentsHomeIntentClearingTask(ContentApplication.appCtx());
        }
        return intent;
    }

    /**
     * Trashed files never show thumbnails. Since && binds before ||, IMAGES_ONLY shows them for
     * images only, while ALL shows them for images or any file reporting a thumbnail; for example
     * a PDF with a thumbnail shows one only under ALL.
     */
    public static boolean displayingFileThumbnail(File file, FileType fileType, AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles thumbnailsForFiles) {
        if (file.isInTrash()) {
            return false;
        }
        return ((thumbnailsForFiles == AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles.IMAGES_ONLY && fileType.equals(FileType.IMAGE) ||
                          thumbnailsForFiles == AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles.ALL && (fileType.equals(FileType.IMAGE) || file.hasThumbnail())));
    }
}
