/*
 * Renders one asset search result as a grid card. The constructor finds the card's views, gives
 * the embedded WebView a client from the shared ContentItemHandler, sends checkbox taps to the
 * click listener and sets the card width when tileWidth is positive. setAsset fills the card for
 * an asset: the name and optional version, then either a Picasso thumbnail for files or a content
 * item preview in the WebView, a type capsule, the language, the repository, the more button and
 * the selection state. Taps on the preview WebView are detected by WebViewTouchListener from raw
 * touch events and reported as item clicks.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import android.content.res.Resources;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.ccs.documents.android.image.PicassoThumbnailRequestHandler;
import com.oracle.ccs.documents.android.image.ThumbnailKey;
import com.oracle.ccs.documents.android.item.contentitem.ContentItemHandler;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.ccs.documents.android.ui.lists.IListRowActionHandler;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.logging.Logger;

import oracle.webcenter.sync.data.Asset;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class ARSearchAllAssetsViewHolderGrid extends AbstractViewHolderRecyclerView {

    protected static final Logger s_logger = LogUtil.getLogger(ARSearchAllAssetsViewHolderGrid.class);

    protected View thumbnailLayoutView;
    protected ImageView thumbnailImageView;
    protected TextView thumbnailTextView;
    protected TextView nameVersionView;
    protected ImageView moreBtn;
    protected TextView repositoryNameView;
    protected TextView ciLanguageView;
    protected CheckBox checkBox;
    protected View assetPreviewAndLayout;

    protected TextView fileTypeCapsuleView;
    protected ContentItemHandler contentItemHandler;

    /**
     * Shows the content item preview; it is visible only for content_item assets, and the image
     * thumbnail is hidden then.
     */
    protected WebView contentItemView;

    public ARSearchAllAssetsViewHolderGrid(View itemView, boolean isCheckableMode, final ClickListener listener,
                                 ContentItemHandler contentItemHandler,int tileWidth ) {
        super(itemView, isCheckableMode, listener);
        this.contentItemHandler= contentItemHandler;

        View cardView =  rowView.findViewById(R.id.card_view);
        assetPreviewAndLayout = rowView.findViewById(R.id.asset_preview_and_info_layout);
        fileTypeCapsuleView = (TextView) rowView.findViewById(R.id.item_list_row_filetype);

        thumbnailLayoutView = rowView.findViewById(R.id.oracle_thumbnail_layout);
        thumbnailImageView = (ImageView) rowView.findViewById(R.id.oracle_thumbnail_image);
        thumbnailTextView = (TextView) rowView.findViewById(R.id.oracle_thumbnail_text);

        nameVersionView = (TextView) rowView.findViewById(R.id.item_version);
        moreBtn = (ImageView) rowView.findViewById(R.id.osn_row_action_more);


        repositoryNameView = (TextView) rowView.findViewById(R.id.item_list_row_repository);

        ciLanguageView = (TextView) rowView.findViewById(R.id.item_list_row_language);


        contentItemView = (WebView) rowView.findViewById(R.id.oracle_content_item);
        // The client comes from the shared handler, so page loading in every card's preview
        // follows the same handler logic.
        contentItemView.setWebViewClient(contentItemHandler.getNewMyWebViewClient());
        CookieManager.getInstance();

        checkBox = (CheckBox) rowView.findViewById(R.id.item_check);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it matches the row even if the
                // list shifted after binding.
                listener.onItemClicked(v, getAdapterPosition());
            }
        });
        //Resize CardView
        if (tileWidth > 0) {
            // LayoutParams width is in pixels; a width of zero, the adapter's default, keeps the
            // width from the layout.
            ViewGroup.LayoutParams params = cardView.getLayoutParams();
            params.width = tileWidth;
            cardView.setLayoutParams(params);
        }
    }

    /**
     * Used as the Picasso error fallback: the extension text set in setAsset replaces the missing
     * image.
     */
    protected void displayNoThumbnailViews() {
        thumbnailTextView.setVisibility(View.VISIBLE);
        thumbnailImageView.setVisibility(View.GONE);
    }

    /**
     * Holders are recycled, so every view's text and visibility is reset on each bind.
     * assetPosition comes from the adapter and is used for the more button and the preview
     * refresh; position is the adapter position read at bind time and is used for row clicks.
     */
    protected void setAsset(Asset asset,
                          final IListRowActionHandler listActionHandler, boolean isSelected, final int assetPosition) {

        final boolean selectionModeActive = listActionHandler.actionModeActive();
        final int position = getAdapterPosition();
        final String assetName;
        // For a name such as report.pdf, the base name is report and the extension is pdf.
        assetName = FilenameUtils.getBaseName(asset.getName());
        final String name = assetName;
        final String fileExtenstion = FilenameUtils.getExtension(asset.getName());
        final String assetVersionId = asset.getRevisionId();
        final String assetVersionNumber = asset.getRevisionLabel();
        final int latestVersionNumber = asset.getLatestRevisionId();

        // Requires a non-null type, since equals is called on it; only the exact string
        // content_item selects the preview path.
        final boolean isContentItemType = asset.getType().equals("content_item");

        final boolean isMasterLanguage = asset.isARLanguageIsMaster();
        final  String contentItemLanguage= asset.getARLanguageValue();

        final String contentItemId = asset.getARCaaSGUID();
        final String repositoryName = asset.getRepositoryName();


        final boolean showVersionNumber;
        final ThumbnailKey thumbnailKey = new ThumbnailKey(asset);

        String contentItemType = asset.getARContentType();

        nameView.setText(name);
        nameVersionView.setVisibility(View.GONE);
        // The version is shown only when the revision id is not blank and the label parses as an
        // integer above 1, or the latest revision is above 1. For example, label 1 with latest 3
        // shows version 1, label 1 with latest 1 hides it, and a non-numeric label hides it.
        if (StringUtils.stripToNull(assetVersionId) != null) {
            try {
                int version = Integer.parseInt(assetVersionNumber);
                showVersionNumber = version > 1 || latestVersionNumber > 1;
                if (showVersionNumber) {
                    String versionTxt = context.getString(R.string.file_version_format, version);
                    nameVersionView.setText(versionTxt);
                    nameVersionView.setVisibility(View.VISIBLE);
                }
            } catch (NumberFormatException e) {
                // Ignore error and hide version info
            }
        }

        // Reset view defaults
        thumbnailTextView.setText(fileExtenstion);  // Show type in center of thumbnail
        // Resets the view to the image state so a recycled card does not keep the previous asset's
        // text fallback.
        thumbnailImageView.setVisibility(View.VISIBLE);
        thumbnailTextView.setVisibility(View.GONE);

        String uriString = PicassoThumbnailRequestHandler.getUriString(thumbnailKey);


        Log.e("uristring",uriString);


        // A file asset shows a placeholder color while its thumbnail loads from the URI built from
        // its ThumbnailKey, and switches to the extension text if loading fails.
        if (!isContentItemType) {
            contentItemView.setVisibility(View.GONE);

            Picasso
                    .with(thumbnailImageView.getContext())
                    .load(uriString)
                    .placeholder(R.color.file_placeholder)
                    .into(thumbnailImageView, new Callback() {
                        @Override
                        public void onSuccess() {}

                        @Override
                        public void onError() {
                            // Thumbnail could not be fetched.
                            displayNoThumbnailViews();
                        }
                    });
        } else {
            // Cancels any pending thumbnail load for this recycled image view so an earlier
            // asset's image does not arrive later into the hidden view.
            Picasso.with(thumbnailImageView.getContext()).cancelRequest(thumbnailImageView);
            thumbnailImageView.setVisibility(View.GONE);
            contentItemView.setVisibility(View.VISIBLE);
            contentItemView.setOnTouchListener(new WebViewTouchListener());
            // Passing assetPosition lets the handler ask the adapter to refresh this exact row
            // once the preview changes.
            contentItemHandler.populateContentItemView(contentItemView, contentItemId, assetPosition);

        }
        fileTypeCapsuleView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the language line's space for file assets, so cards
        // keep the same layout either way.
        ciLanguageView.setVisibility(isContentItemType ? View.VISIBLE : View.INVISIBLE);
        if(isContentItemType) {
            fileTypeCapsuleView.setText(contentItemType);
            if (isMasterLanguage) {
                // A master language uses a formatted string rendered as HTML; other languages show
                // the raw value.
                ciLanguageView.setText(Html.fromHtml(context.getString(R.string.ar_asset_language_master, contentItemLanguage)));
            } else {
                ciLanguageView.setText(contentItemLanguage);
            }
        }else{
            // For file assets the capsule shows the extension in upper case, so pdf becomes PDF;
            // upperCase returns null for a null input instead of throwing.
            fileTypeCapsuleView.setText(StringUtils.upperCase(fileExtenstion));
        }

        repositoryNameView.setText(repositoryName);

        moreBtn.setOnClickListener(v -> {
            listActionHandler.getRowActionButtonsClickListener().onActionButtonClicked(v, assetPosition);
        });
        // The more button stays bound but is disabled while selection mode is active.
        moreBtn.setEnabled(!(selectionModeActive));

        // Multi-select
        if (listActionHandler.actionModeActive()) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(isSelected);
            int contentDescId = isSelected
                    ? R.string.screen_reader_listings_item_checked
                    : R.string.screen_reader_listings_item_unchecked;
            // The checkbox description follows the selection state so screen readers announce it
            // as checked or unchecked.
            checkBox.setContentDescription(context.getString(contentDescId));
        } else {
            checkBox.setVisibility(View.GONE);
        }

        rowView.setSelected(isSelected);
        // These listeners use the position captured at bind time, unlike the checkbox and WebView
        // taps, which read it when they happen.
        assetPreviewAndLayout.setOnClickListener(v -> listener.onItemClicked(rowView, position));
        assetPreviewAndLayout.setOnLongClickListener(v -> listener.onItemLongClicked(rowView, position));


    }

    /**
     * Holds the state of one gesture, reset on every ACTION_DOWN. A press counts as a click only
     * if it ends within MAX_CLICK_DURATION and never moves farther than MAX_CLICK_DISTANCE from
     * where it started.
     */
    public class WebViewTouchListener implements View.OnTouchListener {
        /**
         * In milliseconds, measured with System.currentTimeMillis between down and up.
         */
        private static final int MAX_CLICK_DURATION = 1000;
        /**
         * In density-independent pixels, because distance converts its pixel result to dp.
         */
        private static final int MAX_CLICK_DISTANCE = 15;
        private long pressStartTime;
        private float pressedX;
        private float pressedY;
        private boolean stayedWithinClickDistance;
        private View mView;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mView = v;
                    pressStartTime = System.currentTimeMillis();
                    pressedX = event.getX();
                    pressedY = event.getY();
                    stayedWithinClickDistance = true;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Once the finger moves beyond the limit, the flag stays false for the rest of
                    // the gesture, even if it comes back near the start.
                    if (stayedWithinClickDistance && distance(pressedX, pressedY, event.getX(), event.getY()) > MAX_CLICK_DISTANCE) {
                        stayedWithinClickDistance = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // For example, a press released after 400 ms that moved at most 10 dp is a
                    // click; one held for 1200 ms, or one that moved 20 dp, is not.
                    long pressDuration = System.currentTimeMillis() - pressStartTime;
                    if (pressDuration < MAX_CLICK_DURATION && stayedWithinClickDistance) {
                        // Click event has occurred
                        listener.onItemClicked(rowView, getAdapterPosition());
                    }
                }
            }
            // Always returns false, so the WebView still receives every event for its own
            // scrolling and link handling.
            return false;
        }

        private float distance(float x1, float y1, float x2, float y2) {
            float dx = x1 - x2;
            float dy = y1 - y2;
            float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
            // The distance is compared in dp so the threshold feels the same on all screens; at
            // density 2.0, 30 px becomes 15 dp, which is not above 15 and still counts as a click.
            return pxToDp(distanceInPx);
        }

        private float pxToDp(float px) {
            // Relies on mView having been set by an earlier ACTION_DOWN in the same gesture.
            Resources resources = mView.getContext().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float dp = px / metrics.density;
            return dp;
        }
    }
}
