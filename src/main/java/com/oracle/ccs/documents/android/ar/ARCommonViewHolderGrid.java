/*
 * Binds one approval grid card: a three-page ViewPager whose middle page holds the asset preview
 * and whose outer pages show approve and reject icons, plus name, version, language and thumbnail
 * views. Subclasses call the render methods, which pick one of four stacked thumbnail views
 * (image, text, message, web view) through showOverlappingView. Digital assets load an image
 * through Glide or an SVG through the supplied downloader. For an advanced video it also fetches
 * item info in the background to decide whether to show a processing message, and every render
 * call first disposes any such pending fetch. WebViewTouchListener turns a tap on the content web
 * view into an item click.
 */
package com.oracle.ccs.documents.android.ar;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.oracle.ccs.documents.android.ViewPagerOptionalPaging;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.ar.approvals.ApprovalsThumbnailDownloader;
import com.oracle.ccs.documents.android.ar.workflow.DataWorkflowTasks;
import com.oracle.ccs.documents.android.image.ThumbnailKey;
import com.oracle.ccs.documents.android.item.contentitem.ContentItemHandler;
import com.oracle.ccs.documents.android.preview.multimedia.PreviewFragmentAdvancedVideo;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.ccs.documents.android.util.SVGUtils;
import com.oracle.ccs.documents.android.util.Utils;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetCaasItem;
import oracle.cloud.mobile.oce.sdk.model.asset.RenditionType;
import oracle.webcenter.sync.data.ResourceId;

public abstract class ARCommonViewHolderGrid extends AbstractViewHolderRecyclerView {

    // To manage thumbnails, several text view and images are overlapping each other, depending on the thumbnail type to show
    // only one of them is visible any point on time, setting GONE one where is not relevant, and setting VISIBLE the only one who's about to be shown
    protected List<View> overlappingViewList = new ArrayList<>();

    protected ViewPagerOptionalPaging viewPager;
    protected View page0;
    protected View assetPreviewAndLayout;
    protected View page2;
    // modify the transform on the swipe page for the tick/cross icon.
    protected ViewPager.PageTransformer movingIconPageTransformer = new ViewPager.PageTransformer() {
        // Fades each page by its distance from the centre using alpha = |(|position| - 1)|: the
        // centred page (position 0) gets 1, a page a full width away gets 0, and at position 0.5 a
        // page is half visible.
        public void transformPage(View page, float position) {
            float alphaVal = Math.abs(Math.abs(position) - 1);
            page.setAlpha(alphaVal);
            float view_pager_width = page.getWidth();
            if (page.getId() == R.id.page_zero_approve) {
                View v = page.findViewById(R.id.approving_view_icon);
                // With a 400 px page and a 40 px icon, moveAmount is 180, so at position -0.5 the
                // icon shifts 90 px right, and it rests at its layout position when the page is
                // centred.
                float moveAmount = view_pager_width / 2 - v.getWidth() / 2;
                v.setTranslationX(-(moveAmount * position));
            } else if (page.getId() == R.id.page_two_reject) {
                View v = page.findViewById(R.id.rejecting_view_icon);
                float moveAmount = view_pager_width / 2 - v.getWidth() / 2;
                v.setTranslationX(-(moveAmount * position));
            }
        }
    };
    protected ImageView statusImageView;
    protected View itemActionedLayout;
    protected ImageView thumbnailImageView;
    protected TextView thumbnailTextView;
    protected TextView thumbnailMessageView;
    protected WebView contentItemView;
    protected CheckBox checkBox;
    protected View thumbnailLayoutView;

    protected TextView nameVersionView;
    protected TextView fileTypeCapsuleView;
    protected ImageView approveBtn;
    protected ImageView rejectBtn;
    protected ContentManagementClient managementClient;
    protected ContentItemHandler contentItemHandler;
    protected TextView ciLanguageView;
    private Disposable advancedVideoInfoDisposable;

    public ARCommonViewHolderGrid(View itemView, boolean setSelectListener, ClickListener listener, ContentItemHandler handler, int viewWidth) {
        super(itemView, setSelectListener, listener);
        // The client comes from the last accessed account at construction time and is used for
        // every thumbnail and video-info request of this holder.
        managementClient = ServerAccountManager.getLastAccessedAccount().getContentManagementClient();

        this.contentItemHandler = handler;

        View cardView = rowView.findViewById(R.id.card_view);

        viewPager = rowView.findViewById(R.id.asset_state_pager);
        itemActionedLayout = rowView.findViewById(R.id.item_actioned_layout);
        statusImageView = rowView.findViewById(R.id.approved_rejected_image);
        page0 = rowView.findViewById(R.id.page_zero_approve);
        assetPreviewAndLayout = rowView.findViewById(R.id.asset_preview_and_info_layout);
        page2 = rowView.findViewById(R.id.page_two_reject);

        // Pages are passed in approve, preview, reject order because the adapter indexes them by
        // position.
        viewPager.setAdapter(new ApprovalActionsPagerAdapter(page0, assetPreviewAndLayout, page2));
        // Starts on the middle page so the preview shows and the user can swipe toward either
        // action.
        viewPager.setCurrentItem(1);

        // Only subclasses returning true turn a swipe into an action; the page transformer is
        // attached in both cases.
        if (supportSwipe()) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Landing on page 0 fires the approve button's click handler and page 2 fires
                    // the reject one, so swipe and button share one path.
                    if (position == 0) {
                        approveBtn.performClick();
                    } else if (position == 2) {
                        rejectBtn.performClick();
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        viewPager.setPageTransformer(false, movingIconPageTransformer);

        thumbnailImageView = rowView.findViewById(R.id.oracle_thumbnail_image);
        thumbnailTextView = rowView.findViewById(R.id.oracle_thumbnail_text);
        thumbnailMessageView = rowView.findViewById(R.id.oracle_thumbnail_text_message);
        contentItemView = rowView.findViewById(R.id.oracle_content_item);
        int color = context.getColor(R.color.webview_background);
        System.out.println("[XXX]" + color);
        contentItemView.setBackgroundColor(color);
        // These four views share one slot; showOverlappingView switches among exactly these.
        overlappingViewList.add(thumbnailImageView);
        overlappingViewList.add(thumbnailTextView);
        overlappingViewList.add(thumbnailMessageView);
        overlappingViewList.add(contentItemView);

        checkBox = rowView.findViewById(R.id.item_check);
        // Checkbox taps are forwarded as item clicks at the holder's current adapter position, and
        // the listener handles selection.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClicked(view, getAdapterPosition());
            }
        });

        thumbnailLayoutView = rowView.findViewById(R.id.oracle_thumbnail_layout);

        nameVersionView = rowView.findViewById(R.id.item_version);
        fileTypeCapsuleView = rowView.findViewById(R.id.item_list_row_filetype);

        approveBtn = rowView.findViewById(R.id.ar_actionbar_id_approve);
        rejectBtn = rowView.findViewById(R.id.ar_actionbar_id_reject);
        ciLanguageView = rowView.findViewById(R.id.item_list_row_language);

        // Without a handler no WebViewClient is set. renderThumbnailContentItem still calls the
        // handler, so a holder built with null must not render content items.
        if (contentItemHandler != null) {
            this.contentItemView.setWebViewClient(contentItemHandler.getNewMyWebViewClient());
        }

        // A positive width overrides the card's layout width; zero or a negative value keeps the
        // width from the layout.
        if (viewWidth > 0) {
            ViewGroup.LayoutParams params = cardView.getLayoutParams();
            params.width = viewWidth;
            cardView.setLayoutParams(params);
        }
    }

    /**
     * Indicates if the specific view holder supports swipe.
     */
    protected abstract boolean supportSwipe();

    /**
     * Hides every listed view except the target and then shows the target, so exactly one listed
     * view is visible afterward; the target is shown even if it is not in the list.
     */
    protected void showOverlappingView(View viewToShow) {
        for ( View view : overlappingViewList ) {
            if (view != viewToShow) {
                view.setVisibility(View.GONE);
            }
        }

        viewToShow.setVisibility(View.VISIBLE);
    }

    /**
     * Falls back to the text view, which renderNameAndVersion fills with the thumbnail text.
     */
    protected void displayNoThumbnailViews() {
        showOverlappingView(thumbnailTextView);
    }

    /**
     * Cancels any pending video fetch first so its result cannot overwrite this message.
     */
    protected void displayItemNotAccessible() {
        cancelAdvancedVideoInfoFetch();
        thumbnailMessageView.setText(context.getText(R.string.workflow_item_not_accessible));
        showOverlappingView(thumbnailMessageView);
    }

    protected void displayProcessingMessage() {
        thumbnailMessageView.setText(context.getText(R.string.video_processing));
        showOverlappingView(thumbnailMessageView);
    }

    /**
     * Returns null when the asset is not an image and its extension is not in the on-demand
     * thumbnail list; callers then show the text view.
     */
    protected String getThumbnailUrl(CaasDigitalAsset asset) {
        String thumbUrl;

        String extension = StringUtil.getFileExtension(asset.getName());
        if (asset.isImage() || SyncClientManager.isExtensionInOnDemandThumnailsExtensions(extension)) {
            thumbUrl = asset.getThumbnailImageUrl();
        } else {
            Log.w("[thumbnail]", "...not generated for file with extension:" + extension);
            thumbUrl = null;
        }
        return thumbUrl;
    }

    /**
     * Requires a non-null contentItemHandler. The handler renders the item into the web view at
     * maxWidth, and a touch listener turns taps on it into item clicks.
     */
    protected void renderThumbnailContentItem(CaasContentItem caasContent, int maxWidth) {
        cancelAdvancedVideoInfoFetch();
        // in case of translated asset, we need to display current language label
        renderContentItemLanguage(caasContent);

        showOverlappingView(contentItemView);
        contentItemView.setOnTouchListener(new WebViewTouchListener());
        contentItemHandler.populateContentItemView(contentItemView, caasContent.getId(), maxWidth);
    }

    protected void renderThumbnailDigitalAsset(ApprovalsThumbnailDownloader thumbnailDownloader, CaasDigitalAsset asset) {
        cancelAdvancedVideoInfoFetch();

        // Advanced videos load their thumbnail rendition. If their info properties are missing
        // they fetch them, and if the info is present but not ready they show the processing
        // message at once. Other videos get the text view.
        if (asset.isVideo()) {
            ciLanguageView.setVisibility(View.GONE);
            if (asset.isAdvancedVideo()) {
                String thumbnailUrl = asset.buildAdvancedVideoRenditionUrl(RenditionType.Thumbnail);
                PreviewFragmentAdvancedVideo.log("advanced video thumbnail url:" + thumbnailUrl);

                // The image load runs first, so a processing message shown later replaces the
                // image view in the shared slot.
                loadAssetThumbnail(managementClient, thumbnailUrl);

                if (asset.getAdvancedVideoInfoProperties() == null) {
                    PreviewFragmentAdvancedVideo.log("fetch advanced video info for:" + asset.getName());
                    fetchAdvancedVideoInfo(managementClient, asset);
                } else if (! asset.getAdvancedVideoInfoProperties().isReady()) {
                    PreviewFragmentAdvancedVideo.log("video not ready, display processing..:" + asset.getName());
                    displayProcessingMessage();
                }
            } else {
                displayNoThumbnailViews();
            }
        } else {
            // The language label belongs to content items only, so it is hidden for every digital
            // asset.
            ciLanguageView.setVisibility(View.GONE);

            // SVG files go through the downloader instead of Glide.
            if (SVGUtils.isSVG(asset.getName())) {
                renderSVGThumbnail(thumbnailDownloader, asset);
            } else {
                String thumbnailUrl = getThumbnailUrl(asset);

                if (thumbnailUrl != null) {
                    loadAssetThumbnail(managementClient, thumbnailUrl);
                } else {
                    displayNoThumbnailViews();
                }
            }
        }
    }

    /**
     * Disposing drops the pending result, so a recycled holder does not show a processing message
     * meant for an earlier asset.
     */
    private void cancelAdvancedVideoInfoFetch() {
        if (advancedVideoInfoDisposable != null) {
            advancedVideoInfoDisposable.dispose();
            advancedVideoInfoDisposable = null;
        }
    }

    /**
     * The request runs on the IO scheduler, and its result is handled on the main thread because
     * it touches views. The fetched item is cast to CaasDigitalAsset. Errors are only logged,
     * which leaves the already loaded thumbnail in place.
     */
    private void fetchAdvancedVideoInfo(ContentManagementClient mgmtClient, CaasItem caasItem) {
        advancedVideoInfoDisposable = Single.create(new GetCaasItem(mgmtClient, caasItem.getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fetchedItem -> {
                    PreviewFragmentAdvancedVideo.log("obtained advanced video info for:" + fetchedItem.getName());

                    if (! ((CaasDigitalAsset) fetchedItem).isAdvancedVideoReady()) {
                        PreviewFragmentAdvancedVideo.log("advanced video not ready, showing processing...");

                        displayProcessingMessage();
                    }
                }, throwable -> {
                   PreviewFragmentAdvancedVideo.log("Error getting digital asset:" + throwable);
                });
    }

    // in case of translated asset, we need to display current language label
    protected void renderContentItemLanguage(CaasContentItem caasContent) {
        // A master item shows the formatted master label through Html.fromHtml, while a
        // translation shows the bare language string.
        String currentlyDisplayedLanguage = caasContent.getLanguage();
        boolean isMasterItem = caasContent.getLanguageIsMaster();
        ciLanguageView.setVisibility(View.VISIBLE);
        if (isMasterItem) {
            ciLanguageView.setText(Html.fromHtml(context.getString(
                    R.string.ar_asset_language_master, currentlyDisplayedLanguage)));
        } else {
            ciLanguageView.setText(currentlyDisplayedLanguage);
        }
    }

    private void renderSVGThumbnail(ApprovalsThumbnailDownloader thumbnailDownloader, CaasDigitalAsset caasDigitalAsset) {
        // The key combines the last accessed account id, the prefixed item id, the version and the
        // name, so a new version yields a different key.
        final String itemGUID = "arCaaSGUID:" + caasDigitalAsset.getId();
        final ResourceId resourceId = new ResourceId(ServerAccountManager.getLastAccessedAccountId(), itemGUID);
        final ThumbnailKey thumbnailKey = new ThumbnailKey(resourceId, caasDigitalAsset.getVersion(), caasDigitalAsset.getName());
        final Drawable placeHolderDrawable = ContextCompat.getDrawable(context, R.drawable.thumbnail_placeholder_blank);

        Drawable drawable = thumbnailDownloader.getDrawable(context.getResources(),
                thumbnailKey,
                placeHolderDrawable,
                null);

        // A null drawable falls back to the text view; otherwise the image view is shown with the
        // drawable.
        if (drawable != null) {
            showOverlappingView(thumbnailImageView);
            thumbnailImageView.setImageDrawable(drawable);
        } else {
            displayNoThumbnailViews();
        }
    }

    /**
     * The image view is shown before the request starts, so the placeholder colour is visible
     * while loading. Disk and memory caches are both skipped, so every bind fetches the URL again.
     */
    protected void loadAssetThumbnail(ContentManagementClient client, String url) {
        showOverlappingView(thumbnailImageView);
        GlideUrl imageGlideUrl = Utils.getImageGlideUrl(client, url);
        Glide.with(thumbnailImageView.getContext())
                .load(imageGlideUrl)
                .placeholder(R.color.file_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the slot switches to the text view, and returning false
                        // leaves Glide's own failure handling in place.
                        DataWorkflowTasks.log("thumbnail load failed!" + e.getMessage());
                        displayNoThumbnailViews();
                        e.logRootCauses("[workflow]");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(thumbnailImageView);
    }

    /**
     * The version label stays hidden for a blank version and for "1" or "0.001". For example,
     * version "2" shows the formatted version text, while "1" hides it.
     */
    protected void renderNameAndVersion(String name, String version, String thumbnailText) {
        nameView.setText(name);

        // Hidden first so a recycled holder does not keep a previous item's version label.
        nameVersionView.setVisibility(View.GONE);
        if (org.apache.commons.lang3.StringUtils.stripToNull(version) != null &&
                !org.apache.commons.lang3.StringUtils.equals(version, "1") &&
                !org.apache.commons.lang3.StringUtils.equals(version, "0.001")) {

            String text = context.getString(R.string.file_version_format_str, version);
            nameVersionView.setText(text);
            nameVersionView.setVisibility(View.VISIBLE);
        }

        // Only sets the text; the view becomes visible when a render method falls back to it.
        thumbnailTextView.setText(thumbnailText);
    }

    //viewpager adapter to change between pages
    public class ApprovalActionsPagerAdapter extends PagerAdapter {

        /**
         * Expected to hold three views in approve, preview, reject order, since instantiateItem
         * indexes into it directly.
         */
        private View[] pages;

        /**
         * sets up the 3 pages for the adapters to display either the approve tick, the thumbnail layout or the reject cross
         * @param pages
         */
        public ApprovalActionsPagerAdapter(View... pages) {
            this.pages = pages;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            // Fixed at three pages, however many views were passed in.
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the stored view without adding it to the container, and any position beyond
            // 2 maps to the reject page.
            View v;
            switch (position) {
                case 0:
                    v = pages[0];
                    break;
                case 1:
                    v = pages[1];
                    break;
                case 2:
                    v = pages[2];
                    break;
                default:
                    v = pages[2];
                    break;
            }
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // pages are kept in the layout, nothing to remove
        }
    }

    public class WebViewTouchListener implements View.OnTouchListener {

        /**
         * A touch counts as a click if it is released within 1000 ms without straying more than 15
         * dp from the press point.
         */
        private static final int MAX_CLICK_DURATION = 1000;
        private static final int MAX_CLICK_DISTANCE = 15; // The distance in dp
        private long pressStartTime;
        private float pressedX;
        private float pressedY;
        private boolean stayedWithinClickDistance;
        private View mView;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false for every event, so the web view still receives the touch for its own
            // scrolling and links.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mView = v;
                    pressStartTime = System.currentTimeMillis();
                    pressedX = event.getX();
                    pressedY = event.getY();
                    // Reset on each press so that a drag in an earlier gesture does not block this
                    // one.
                    stayedWithinClickDistance = true;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Once a move goes past the limit, the flag stays false for the rest of the
                    // gesture, even if the finger comes back.
                    if (stayedWithinClickDistance && distance(pressedX, pressedY, event.getX(), event.getY()) > MAX_CLICK_DISTANCE) {
                        stayedWithinClickDistance = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    long pressDuration = System.currentTimeMillis() - pressStartTime;
                    // For example, a release after 400 ms with at most 10 dp of movement reports a
                    // click on the whole row, while a 1200 ms hold or a 20 dp drag does not.
                    if (pressDuration < MAX_CLICK_DURATION && stayedWithinClickDistance) {
                        listener.onItemClicked(rowView, getAdapterPosition());
                    }
                }
            }
            return false;
        }

        /**
         * Euclidean distance in pixels, converted to dp. At density 2, a 30 px move is 15 dp,
         * which still counts as a click because the check is strictly greater.
         */
        private float distance(float x1, float y1, float x2, float y2) {
            float dx = x1 - x2;
            float dy = y1 - y2;
            float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
            return pxToDp(distanceInPx);
        }

        private float pxToDp(float px) {
            // Uses the view stored on ACTION_DOWN, so the conversion relies on a press having been
            // recorded first.
            return px / mView.getContext().getResources().getDisplayMetrics().density;
        }
    }
}
