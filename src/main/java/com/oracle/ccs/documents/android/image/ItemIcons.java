package com.oracle.ccs.documents.android.image;

import android.content.Context;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.database.offline.OfflineFile;
import com.oracle.ccs.documents.android.item.VirusScanStatus;
import com.oracle.ccs.documents.android.util.FileType;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.User;
import oracle.webcenter.sync.impl.IdMapper;

import org.apache.commons.lang3.StringUtils;

/**
 * Map of small and medium icons used for folders and of status icons for
 * items.
 */
public class ItemIcons {

    private static ItemIcons singleton;
    /**
     * The ordinal order indexes the four arrays below. Adding or reordering a constant needs the
     * same change in every array, otherwise lookups return the wrong resource or go out of bounds.
     */
    private enum ItemIconType {
        FOLDER,
        SHARED,
        SHARED_BY_ME,
        CLOUD_HOME,
        DAM
    }

    /**
     * Small icon resources for folder items, indexed by {@link ItemIconType}.
     */
    private static final int[] SMALL_FOLDER_ICONS = {
        R.drawable.ic_folder_small,        // FOLDER
        R.drawable.ic_folder_shared_small, // SHARED
        R.drawable.ic_folder_shared_small, // SHARED_BY_ME
        R.drawable.ic_folder_home_small,   // CLOUD_HOME
        R.drawable.ic_folder_assets_small  // Digital asset
    };

    /**
     * Medium icon resources for folder items, indexed by {@link ItemIconType}.
     */
    private static final int[] MEDIUM_FOLDER_ICONS = {
        R.drawable.ic_folder,        // FOLDER
        R.drawable.ic_folder_shared_new, // SHARED
        R.drawable.ic_folder_shared_new, // SHARED_BY_ME
        R.drawable.ic_folder_home,   // CLOUD_HOME
        R.drawable.ic_folder_assets  // Digital asset
    };

    /**
     * Screen reader strings, indexed by ItemIconType ordinal in the same order as the icon arrays.
     */
    private static final int[] FOLDER_CONTENT_DESCRIPTIONS = {
        R.string.screen_reader_folder_icon_content_desc, // FOLDER
        R.string.screen_reader_shared_folder_image_content_desc,
        R.string.screen_reader_sharedbyme_folder_image_content_desc,
        R.string.screen_reader_all_files_image_content_desc,
        R.string.screen_reader_digital_assets_icon_content_desc  // Digital asset
    };

    /**
     * Gray image watermarks shown when a folder has no child items.
     */
    private static final int[] BOILERPLATES = {
        R.drawable.watermark_folder, // FOLDER
        R.drawable.watermark_folder_shared, // SHARED
        R.drawable.watermark_folder_shared, // SHARED_BY_ME
        R.drawable.watermark_folder_home, // CLOUD_HOME
        R.drawable.watermark_digital_assets // DAM
    };

    /**
     * Application should call this at application start up.
     */
    public static void init() {
        // Until this runs, instance() returns null. Calling it again replaces the existing
        // instance.
        singleton = new ItemIcons();
    }

    /**
     * @return singleton instance of ItemIcons
     */
    public static final ItemIcons instance() {
        return singleton;
    }

    private ItemIconType iconType(Folder folder) {
        // The asset-folder prefix is checked first, so these folders get DAM even when shared or
        // in the trash.
        if(folder.getId().startsWith(IdMapper.idFromFolderGUID("F:DIGITALASSETS"))){
            return ItemIconType.DAM;
        } else {
            if (folder.getItemStatus() != null) {
                // Sharing decides the icon for any folder outside the trash, but for a trashed
                // folder only when it is a direct share.
                if((folder.isInTrash() && folder.getItemStatus().isDirectShare() ) || (!folder.isInTrash()) ) {
                    switch (folder.getItemStatus().getSharingType()) {
                        case SHARED_WITH_ME :
                            return ItemIconType.SHARED;
                        case SHARED_BY_ME:
                            return ItemIconType.SHARED_BY_ME;
                        default:
                            return ItemIconType.FOLDER;
                    }
                }
            }

            // Reached only when the folder has no item status, or is in the trash without a direct
            // share.
            return "@cloudHome".equals(folder.getId()) ?
                    ItemIconType.CLOUD_HOME : ItemIconType.FOLDER;
        }
    }

    public int getSmallFolderIcon(Folder folder){
        return SMALL_FOLDER_ICONS[iconType(folder).ordinal()];
    }

    /**
     * @return resource ID of the medium folder icon
     */
    public int getMediumFolderIcon(Folder folder) {
        return MEDIUM_FOLDER_ICONS[iconType(folder).ordinal()];
    }

    /**
     * @return resource ID of the content description to be set on the folder icon
     */
    public int getFolderContentDesc(Folder folder) {
        return FOLDER_CONTENT_DESCRIPTIONS[iconType(folder).ordinal()];
    }

    /**
     * @return resource ID of the folder's gray watermark image shown
     * when no child items exist
     */
    public int getBoilerplateImage(Folder folder) {
        return BOILERPLATES[iconType(folder).ordinal()];
    }

    /**
     * @param context                 used to load the overlay content description
     * @param item                    the item to build the artifacts for
     * @param showConversationOverlay whether the conversation overlay icon may be shown
     * @param showMediaOverlay        whether the caller wants the badge with the file
     *                                extension text
     * @param thumbnailContentDesc    the thumbnail content description
     * @param isHoverMode             not used
     * @return the ThumbnailArtifacts containing the items thumbnail icon, the optional overlay for this thumbnail,
     * the optional text showing on top of the thumbnail and the thumbnail content description useful for accessible
     * interactions.
     */
    public ThumbnailArtifacts getThumbnailArtifacts(Context context, Item item, boolean showConversationOverlay,
                                                    boolean showMediaOverlay, String thumbnailContentDesc, boolean isHoverMode) {
        String overlayText = null;
        // Both branches below overwrite this value.
        int thumbnailIcon = -1;
        String fileExtension = null;

        // The overlay needs the feature flag, the caller's consent, a non-null status with a
        // direct conversation, and an item outside the trash.
        boolean displayConversationOverlay = FeatureFlag.DOC_CONV_DECORATION_OVERLAY_ICON.Enabled && showConversationOverlay && item.getItemStatus()!=null && item.getItemStatus().hasDirectConversation() && !item.isInTrash();

        if(item.isFile()){
            // For files the base icon comes from the virus scan status; the extension only drives
            // the badge text.
            thumbnailIcon = VirusScanStatus.getVirusStatusIcon((File) item);

            File file = (File) item;
            fileExtension = file.getExtension();

            //Even when the conversation overlay is shown,
            //extension badge should be shown for file item.
            FileType fileType = FileType.getTypeForExtension(fileExtension);

            //don't display extension for images nor for file without extension
            if (showMediaOverlay && fileType != FileType.IMAGE && fileExtension != null) {
                // For example, "PDF" is shown as "pdf".
                overlayText = fileExtension.toLowerCase();
            }

        }else{

            // Any item that is not a file is treated as a Folder.
            Folder folder = (Folder)item;
            thumbnailIcon = getMediumFolderIcon(folder);
        }

        ThumbnailArtifacts artifacts;

        // Only this branch sets an overlay icon. The other constructor leaves it at -1, so
        // displayOverlayIcon() returns false.
        if(displayConversationOverlay) {
            artifacts = new ThumbnailArtifacts(thumbnailIcon, R.drawable.ic_chat_decoration_filled,
                    context.getString(R.string.conversation_icon_content_description), overlayText, thumbnailContentDesc);
        }
        else {
            artifacts = new ThumbnailArtifacts(thumbnailIcon, overlayText, thumbnailContentDesc);
        }
        return artifacts;
    }

    public ImageInfo getStatusIcon(Item item) {
        // Only files reserved by a user get the grey lock, and its description tells whether the
        // current user holds it. Folders and unreserved files return null.
        if(item.isFile()){
            User user = ((File)item).getReservedBy();
            if(user != null) {
                int contentDescResource = SyncClientManager.getClient().getUserService().isCurrentUser(user) ?
                        R.string.screen_reader_locked_by_me: //who locked it is me
                                R.string.screen_reader_locked_by_other; //who locked it is someone else
                return new ImageInfo(R.drawable.ic_ico_lock_grey, contentDescResource);
            }
        }
        return null;
    }

    public final static class ImageInfo{
        /**
         * Zero means no tint; only the three-argument constructor sets a tint.
         */
        public int colorTintResourceId = 0;
        public final int imageResourceId;
        public final int contentDescResourceId;

        public ImageInfo(int imageResourceId, int contentDescResourceId){
            this.imageResourceId = imageResourceId;
            this.contentDescResourceId = contentDescResourceId;
        }

        public ImageInfo(int imageResourceId, int contentDescResourceId, int colorResourceId){
            this.imageResourceId = imageResourceId;
            this.contentDescResourceId = contentDescResourceId;
            this.colorTintResourceId = colorResourceId;
        }

    }

    public static ImageInfo getSyncStatusIconInfo(OfflineFile file) {
        // Order matters: a sync in progress wins over a recorded error, and an error wins over the
        // stored status.
        if (file.isSyncInProgress()) {
            return new ImageInfo(R.drawable.ic_ico_alert_information_s, R.string.syncstatus_in_progress);
        }

        // An error that is blank or whitespace only counts as no error.
        if (!StringUtils.isBlank(file.getSyncError())) {
            return new ImageInfo(R.drawable.ic_ico_alert_error_s, R.string.syncstatus_problem);
        }

        switch (file.getSyncStatus()) {
            case UP_TO_DATE:
                return new ImageInfo(R.drawable.ic_ico_alert_success_s, R.string.syncstatus_up_to_date);
            case MODIFIED_SERVER:
                return new ImageInfo(R.drawable.ic_ico_alert_warning_s, R.string.syncstatus_out_of_date_mod_server);
            case MODIFIED_CLIENT:
                return new ImageInfo(R.drawable.ic_ico_alert_warning_s, R.string.syncstatus_out_of_date_mod_client);
        }
        // Any status other than the three listed falls through to the problem icon.
        return new ImageInfo(R.drawable.ic_ico_alert_error_s, R.string.syncstatus_problem);
    }

    /**
     *
     * an artifact object for a file item to be displayed in an Image view
     * it should contain the thumbnail icon (which might be replaced latter by the actual image thumbnail)
     * and eventually the the overlay icon and text that usually appear on top of the thumbnail
     */
    public final class ThumbnailArtifacts{
        private final int thumbnailResourceId;
        private int overlayResourceId = -1;
        private String overlayContentDesc;
        private String overlayText;
        private String thumbnailContentDesc;


        public ThumbnailArtifacts(int thumbnailResourceId, String overlayText, String thumbnailContentDesc){
            this.thumbnailResourceId = thumbnailResourceId;
            this.overlayText = overlayText;
            this.thumbnailContentDesc = thumbnailContentDesc;
        }

        public ThumbnailArtifacts(int thumbnailResourceId, int overlayResourceId, String overlayContentDesc,
                                  String overlayText, String thumbnailContentDesc){
            this.thumbnailResourceId = thumbnailResourceId;
            this.overlayResourceId = overlayResourceId;
            this.overlayContentDesc = overlayContentDesc;
            this.overlayText = overlayText;
            this.thumbnailContentDesc = thumbnailContentDesc;
        }

        public int getThumbnailResourceId() {
            return thumbnailResourceId;
        }

        public boolean displayOverlayIcon(){
            // The -1 default, or any ID that is not positive, means no overlay icon.
            return overlayResourceId > 0;
        }

        public int getOverlayResourceId() {
            return overlayResourceId;
        }

        public String getOverlayContentDesc() {
            return overlayContentDesc;
        }

        public boolean displayOverlayText(){
            // Null means no badge, but an empty string still counts as text to show.
            return overlayText != null;
        }

        public String getOverlayText() {
            return overlayText;
        }

        public String getThumbnailContentDesc() {
            return thumbnailContentDesc;
        }
    }
}
