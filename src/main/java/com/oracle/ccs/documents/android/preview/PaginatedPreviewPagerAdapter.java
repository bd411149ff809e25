package com.oracle.ccs.documents.android.preview;

import android.database.DataSetObserver;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.ui.lists.AbstractDataManager;

import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ResourceId;

/**
 * This is the {@linkplain PagerAdapter} to support pagination within the preview page.
 * <p>
 * </p>
 * A list of resources is passed to the pager which performs paginated fetching of the underlying resources
 * based on the current position of the pager.
 */
class PaginatedPreviewPagerAdapter extends FragmentStatePagerAdapter {
    private static final Logger LOGGER = LogUtil.getLogger(PaginatedPreviewPagerAdapter.class);

    private PaginatedPreviewFragmentLoading loadingFragment;
    private AbstractDataManager dataManager;
    private RequestContext requestContext;
    private String publicLinkId = null;
    private boolean invokedFromDAM;
    private boolean invokedFromAR;
    private CollectionFolder collectionFolder;

    /**
     * Forwards data manager changes so the pager recounts pages and rechecks each fragment's
     * position.
     */
    final private DataSetObserver observer = new DataSetObserver() {
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public PaginatedPreviewPagerAdapter(FragmentManager fm, RequestContext requestContext, AbstractDataManager dataManager,  String publicId, boolean invokedFromDAM, CollectionFolder collectionFolder, boolean invokedFromAR) {
        super(fm);
        this.dataManager = dataManager;
        this.requestContext = requestContext;
        this.publicLinkId = publicId;
        dataManager.registerDataSetObserver(observer);
        // One loading fragment instance is returned for every position past the loaded items.
        loadingFragment = PaginatedPreviewFragmentLoading.newInstance();
        this.invokedFromDAM = invokedFromDAM;
        this.collectionFolder = collectionFolder;
        this.invokedFromAR = invokedFromAR;
    }

    /**
     * Since {@link #notifyDataSetChanged()} is called when the underlying data set has complete fetching the next page,
     * there is a chance we can be on documents which are no longer available in the new underlying data set. This will cause a crash as the underlying implementation of
     * the {@linkplain #finishUpdate(android.view.ViewGroup)} method attempts to access positions that do not exist
     * anymore.
     * <p/>
     * We catch the exception, log it as finest and carry on executing.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        // Only NullPointerException is swallowed here; any other exception still propagates.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException ex) {
            LOGGER.finest("Ignore the NPE in FragmentStatePagerAdapter.finishUpdate");
        }
    }

    @Override
    public int getCount() {
        int dataManagerSize = dataManager.size();
        // Adds one trailing loading page while more items can be fetched. Example: 20 items not
        // yet done gives 21 pages, and index 20 is the loading page.
        if (!dataManager.isFetchDone()) {
            // append for loading indicating we're not done fetching items
            ++dataManagerSize;
        }
        return dataManagerSize;
    }

    @Override
    public Fragment getItem(int position) {
        // Asking for position + 1 starts the next page fetch early. Example: with 20 loaded,
        // showing position 19 requests item 20.
        if (position < dataManager.size()) {
            // Trigger fetching the next page if we're on the item immediately before the loading indicator.
            dataManager.ensureItemAvailable(position + 1);
            // load the actual file
            Item item = (Item) dataManager.get(position);
            return FilePreviewFragmentContainer.newInstanceDOCS(item.getResourceId(), null, requestContext, this.publicLinkId, true, invokedFromDAM, collectionFolder, invokedFromAR, null, false, false, -1);
        } else {
            return loadingFragment;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // A file still in the data manager keeps its page. The loading fragment and any file no
        // longer present get POSITION_NONE, so the pager rebuilds them.
        if (object instanceof FilePreviewFragmentContainer) {
            FilePreviewFragmentContainer container = (FilePreviewFragmentContainer) object;
            ResourceId passedInFileResourceId = container.getPassedInFileResourceId();
            if( dataManager.contains(passedInFileResourceId)){
                // Everything is still available in the data manager, there is no need to refresh this fragment.
                return PagerAdapter.POSITION_UNCHANGED;
            }
        }

        return PagerAdapter.POSITION_NONE;
    }
}
