/*
 * Static helpers that fill one row or grid cell from a synced Item. They set the name with an
 * optional highlighted version, the relative modified time and modifier, the thumbnail image and
 * overlays, the overflow ("more") button, and the approval status as text, color or icon. setItem
 * is the shared core, and setItemAndThumbnail runs it and then draws the thumbnail artifacts
 * chosen by ItemIcons. View holders call one of these and then setStatus or setARStatus. No state
 * is kept between calls, so anything a method does not touch keeps whatever a recycled view showed
 * before.
 */
package com.oracle.ccs.documents.android.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.ccs.documents.android.image.ItemIcons;
import com.oracle.ccs.documents.android.ui.lists.IListRowActionHandler;
import com.oracle.ccs.documents.android.util.UserUtil;
import com.oracle.ccs.mobile.android.ui.widgets.scaling.TimedTextView;
import com.oracle.ccs.mobile.android.util.DateUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Calendar;

import oracle.webcenter.sync.data.ARApprovalStatusEnum;
import oracle.webcenter.sync.data.ApprovalStatusEnum;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class ItemViewHelper {

    /**
     * Sets the full name, or the base name when fullFilename is false ("report.pdf" becomes
     * "report"). For a file with a revision whose label parses as a number, it then swaps in HTML
     * built from the name-and-version template. A label that is not numeric throws
     * NumberFormatException, which is swallowed, so the plain name set just before stays.
     */
    public static void setNameTextView(Item item, Context context, TextView nameTextView, boolean fullFilename) {
        String text = (fullFilename) ? item.getName() : FilenameUtils.getBaseName(item.getName());
        nameTextView.setText(text);
        //We need to check to see if the text includes the file version.
        //Highlight the name and version string so the user can easily distinguish between the file version and file name in UI.
        if(item.isFile()) {
            File file = (File) item;
            if (file.getRevisionId() != null) {
                try {
                    int latestRevisionId = file.getLatestRevisionId();
                    int versionNumber = Integer.parseInt(file.getRevisionLabel());
                    // Example: label "1" with latest revision 3 is formatted, because an older
                    // revision is shown; label "2" with latest 2 is formatted; label "1" with
                    // latest 1 keeps the plain name.
                    if (versionNumber > 1 || latestRevisionId > 1) {
                        // setItem makes the name bold before calling this method, so the versioned
                        // text is reset to normal weight here and only the HTML spans add styling.
                        nameTextView.setTypeface(null, Typeface.NORMAL);

                        int version = Integer.parseInt(file.getRevisionLabel());
                        String versionString = context.getString(R.string.file_version_format, version);

                        // The name is HTML-escaped so characters such as "<" or "&" in a filename
                        // show literally and are not read as markup by Html.fromHtml.
                        String HTML = context.getString(R.string.filename_and_version_string_template, TextUtils.htmlEncode(text), versionString);

                        Spanned spannedText = Html.fromHtml(HTML);

                        nameTextView.setText(spannedText);
                    }
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }

    }

    /**
     * A TimedTextView gets the raw timestamp plus a format string, while a plain TextView gets a
     * single formatted "time ago by user" string computed now. The modified time must be non-null
     * because getTimeInMillis is called on it directly.
     */
    public static void setPersonAndTimeView(Context context, Resources resources, Item item, TextView personAndTimeTextView) {

        Calendar timestamp = item.getModifiedTime();
        if (personAndTimeTextView instanceof TimedTextView) {
            // Passing the literal "%s" as the time argument leaves a "%s" slot in the formatted
            // result, and that string is handed to setTime together with the timestamp.
            String formatString = context.getString(R.string.agoDateFormat_by, "%s",
                    UserUtil.getUserMetadataString(resources, item.getModifiedBy()));
            ((TimedTextView)personAndTimeTextView).setTime(timestamp.getTimeInMillis(), formatString);
        } else {
            // Only the first element of the returned array is used, as the time part of the text.
            String[] timeAgo = DateUtil.getTimeAgoStringWithContentDesc(context.getResources(), timestamp.getTimeInMillis());
            String timeAgoDateFormat = context.getString(R.string.agoDateFormat_by, timeAgo[0],
                    UserUtil.getUserMetadataString(resources, item.getModifiedBy()));
            personAndTimeTextView.setText(timeAgoDateFormat);
        }

    }

    /**
     * Always shows the full filename. It then asks ItemIcons for thumbnail artifacts and renders
     * them over the same rowView.
     */
    public static void setItemAndThumbnail(View rowView, TextView nameTextView, TextView personAndTimeTextView,
        ImageView moreImageView, View moreDivider, IListRowActionHandler handler, int adapterPosition,
        Item item, Drawable drawable, boolean isOnline) {
        Context context = rowView.getContext();
        setItem(rowView, nameTextView, personAndTimeTextView, moreImageView, moreDivider, handler, adapterPosition, item, true);

        // instanceof is already false for null, so a null handler or any handler other than
        // ItemListAdapter counts as not a DAM listing. In that case the third argument to
        // getThumbnailArtifacts is true.
        boolean isDAMListing = (handler != null && handler instanceof ItemListAdapter) ? ((ItemListAdapter) handler).isDAMListing() : false;

        ItemIcons.ThumbnailArtifacts thumbnailArtifacts = ItemIcons.instance().getThumbnailArtifacts(context, item, !isDAMListing,
                false, null, isOnline);
        renderThumbnailArtifacts(rowView, thumbnailArtifacts, drawable, item);
    }

    /**
     * Finds the thumbnail views by fixed ids inside rowView. The overlay icon view is allowed to
     * be missing, but the image and text views are used without null checks.
     */
    public static void renderThumbnailArtifacts(View rowView,ItemIcons.ThumbnailArtifacts thumbnailArtifacts,Drawable drawable,Item item) {
        ImageView thumbnailImageView = (ImageView) rowView.findViewById(R.id.oracle_thumbnail_image);
        TextView thumbnailTextView = (TextView) rowView.findViewById(R.id.oracle_thumbnail_text);
        ImageView thumbnailFileTypeIconImageView = (ImageView) rowView.findViewById(R.id.oracle_thumbnail_icon_overlay);

        // Only folders have their background cleared to transparent; other items keep the
        // background they already had.
        if(item.isFolder()) {
            thumbnailImageView.setBackgroundColor(Color.TRANSPARENT);
        }

        // A positive resource id takes priority over the supplied drawable. With neither, the
        // image view keeps its previous content.
        if (thumbnailArtifacts.getThumbnailResourceId() > 0) {
            thumbnailImageView.setImageResource(thumbnailArtifacts.getThumbnailResourceId());
        } else {
            if(drawable != null) {
                thumbnailImageView.setImageDrawable(drawable);
            }
        }

        if (thumbnailArtifacts.displayOverlayText()) {
            thumbnailTextView.setVisibility(View.VISIBLE);
            thumbnailTextView.setText(thumbnailArtifacts.getOverlayText());
            // for accessibility
            thumbnailTextView.setContentDescription("\u00A0");
        } else {
            thumbnailTextView.setVisibility(View.GONE);
        }
        // The overlay icon is shown only when the artifacts ask for it and the layout contains the
        // view; otherwise an existing view is hidden.
        if (thumbnailArtifacts.displayOverlayIcon() && (thumbnailFileTypeIconImageView!=null)) {
            thumbnailFileTypeIconImageView.setVisibility(View.VISIBLE);
            thumbnailFileTypeIconImageView.setImageResource(thumbnailArtifacts.getOverlayResourceId());
            thumbnailFileTypeIconImageView.setContentDescription(thumbnailArtifacts.getOverlayContentDesc());
        }
        else {
            if (thumbnailFileTypeIconImageView!=null) thumbnailFileTypeIconImageView.setVisibility(View.GONE);
        }
        // A null, empty or whitespace-only description is skipped, so the image keeps any
        // description it already had.
        if (StringUtils.stripToNull(thumbnailArtifacts.getThumbnailContentDesc()) != null) {
            thumbnailImageView.setContentDescription(thumbnailArtifacts.getThumbnailContentDesc());
        }

    }

    /**
     * Both modifiedTimeView and moreView may be null and are then left alone, while moreDivider is
     * only updated together with moreView.
     */
    public static void setItem(View rowView,
                               TextView nameView, TextView modifiedTimeView, ImageView moreView, View moreDivider, IListRowActionHandler adapter, int adapterPosition , Item item, boolean fullFilename) {
        Context context = rowView.getContext();
        android.content.res.Resources resources = context.getResources();

        // Bold has to be set before setNameTextView, because that method resets versioned names to
        // normal; in the other order, versioned names would stay bold.
        nameView.setTypeface(null, Typeface.BOLD);
        setNameTextView(item, context, nameView, fullFilename);

        if(modifiedTimeView != null) {
            setPersonAndTimeView(context, resources, item, modifiedTimeView);
        }

        if ( item.isFolder() ){
            Folder folder = (Folder) item;
            String folderDesc = context.getString(ItemIcons.instance().getFolderContentDesc(folder));
            // The folder description is joined to the name with no separator, so any spacing must
            // come from the string resource.
            nameView.setContentDescription(folderDesc+nameView.getText());
        }

        boolean hasConditionalView = (moreView != null);
        if (hasConditionalView) {
            // The more button works only when an adapter exists and its showMoreView returns true.
            boolean visible = (adapter != null && adapter.showMoreView());
            if (visible) {
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // adapterPosition is the value captured when setItem ran, not the position
                        // read at click time.
                        adapter.getRowActionButtonsClickListener().onActionButtonClicked(v, adapterPosition);
                    }
                });
                // for accessibility
                moreView.setNextFocusRightId(R.id.athena_id_action_add);
            } else {
                // Clearing the listener stops a recycled view from keeping a click handler bound
                // to the previous row.
                moreView.setOnClickListener(null);
            }
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift between items.
            moreView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if(moreDivider != null) {
                moreDivider.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }

    }

    /**
     * Maps the five listed statuses to label strings and returns 0 for any other value, such as
     * UNAVAILABLE. A null status throws NullPointerException at the switch.
     */
    public static int getStatusResourceId(ApprovalStatusEnum status) {
        switch (status)
        {
            case Published :return R.string.digital_assets_approval_status_published;
            case Approved : return R.string.digital_assets_approval_status_approved;
            case Rejected : return R.string.digital_assets_approval_status_rejected;
            case Draft : return R.string.digital_assets_approval_status_draft;
            case Pending : return R.string.digital_assets_approval_status_pending;
        }
        return 0;
    }

    /**
     * inreview shares the "pending" label, and translated has its own label. Any other value
     * returns 0, and a null status throws at the switch.
     */
    public static int getARStatusResourceId(ARApprovalStatusEnum status) {
        switch (status)
        {
            case published :return R.string.digital_assets_approval_status_published;
            case approved : return R.string.digital_assets_approval_status_approved;
            case rejected : return R.string.digital_assets_approval_status_rejected;
            case draft : return R.string.digital_assets_approval_status_draft;
            case inreview : return R.string.digital_assets_approval_status_pending;
            case translated : return R.string.digital_assets_approval_status_translated;
        }
        return 0;
    }

    /**
     * Returns the color resource for the same five statuses as getStatusResourceId, and 0 for any
     * other value.
     */
    public static int getStatusColorResourceId(ApprovalStatusEnum status) {
        switch (status)
        {
            case Published :return R.color.digital_assets_approval_status_published;
            case Approved : return R.color.digital_assets_approval_status_approved;
            case Rejected : return R.color.digital_assets_approval_status_rejected;
            case Draft : return R.color.digital_assets_approval_status_draft;
            case Pending : return R.color.digital_assets_approval_status_pending;
        }
        return 0;
    }

    /**
     * Hides a null or UNAVAILABLE status, and hides Draft when no version has been published.
     * Example: Draft with published version 0 gives false, Draft with version 2 gives true,
     * Published gives true.
     */
    public static boolean showStatus(File rawFile){
        boolean showStatus = (rawFile.getApprovalStatus() != null && rawFile.getApprovalStatus() != ApprovalStatusEnum.UNAVAILABLE);
        showStatus = showStatus && ! (rawFile.getApprovalStatus() == ApprovalStatusEnum.Draft && rawFile.getPublishedVersion() <= 0);
        return showStatus;
    }

    /**
     * When visibleStatus is false the status goes only into the content description, for screen
     * readers. When showStatus is false, no view property is changed at all.
     */
    public static void setStatus(File rawFile, TextView statusTextView, boolean visibleStatus, CollectionFolder collectionFolder){
        if (showStatus(rawFile)) {
            Context context = statusTextView.getContext();
            String statusText = context.getString(getStatusResourceId(rawFile.getApprovalStatus()));
            //the current viewed collection is different from where the asset was published to
            if((rawFile.getApprovalStatus() == ApprovalStatusEnum.Published)&&(rawFile.getPublishedTargets()!=null)&&(collectionFolder!=null)&&(!collectionFolder.containsAnyOfThePublishTargets(rawFile.getPublishedTargets()))){
                statusText = context.getString(R.string.digital_assets_approval_status_published_elsewhere);
            }
            if (visibleStatus) {
                statusTextView.setText(statusText);
            } else {
                statusTextView.setContentDescription(statusText);
            }
            // The background must be a ColorDrawable, or the cast throws. mutate() gives this view
            // its own drawable state, so the color change does not reach other views that share
            // the same background.
            ColorDrawable statusBackground = (ColorDrawable) statusTextView.getBackground().mutate();
            // The color always follows the raw approval status, so "published elsewhere" keeps the
            // Published color.
            statusBackground.setColor(context.getResources().getColor(getStatusColorResourceId(rawFile.getApprovalStatus())));
            statusBackground.invalidateSelf();
            statusTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks an icon per AR status. -1 means no icon: translated leaves it at -1, so the image and
     * its visibility are left as they were. A null status throws at the switch.
     */
    public static void setARStatus(Asset asset, ImageView statusImageView){
        int res = -1;
        Context context = statusImageView.getContext();
        ARApprovalStatusEnum arApprovalStatusEnum = asset.getARApprovalStatus();
        switch (arApprovalStatusEnum){
            case published :
                res = R.drawable.ar_status_published;
                break;
            case approved :
                res = R.drawable.ar_status_approved;
                break;
            case rejected :
                res = R.drawable.ar_status_rejected;
                break;
            case draft :
                res = R.drawable.ar_status_draft;
                break;
            case inreview :
                res = R.drawable.ar_status_in_review;
                break;
            case translated :
                break;

        }
        if(res > -1){
            statusImageView.setImageDrawable(context.getDrawable(res));
            statusImageView.setVisibility(View.VISIBLE);
        }
    }

}
