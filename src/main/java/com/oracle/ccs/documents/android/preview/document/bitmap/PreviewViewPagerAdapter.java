package com.oracle.ccs.documents.android.preview.document.bitmap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.AnnotationsRendererDelegateBitmap;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.data.AnnotationInfoFormat;

/**
 * PagerAdapter for translating preview events regarding the number of pages into changes in the number of fragments in the ViewPager.
 * So the file preview fragment only needs to tell viewpager preview events
 */
final class PreviewViewPagerAdapter extends FragmentStatePagerAdapter {

    private DownloadingFileKey downloadingFileKey;
    private PreviewFragmentBitmap previewFragmentBitmap;
    /**
     * The count starts at 1 so the pager has a page before any page count arrives.
     */
    private int pageCount = 1;
    private AnnotationsRendererDelegateBitmap annotationsRendererDelegateBitmap;
    private AnnotationInfoFormat annotationInfoFormatForCreatingAnns;

    public PreviewViewPagerAdapter(PreviewFragmentBitmap previewFragmentBitmap, DownloadingFileKey downloadingFileKey,
                                   AnnotationsRendererDelegateBitmap annotationsRendererDelegateBitmap) {
        super(previewFragmentBitmap.getChildFragmentManager());
        this.downloadingFileKey = downloadingFileKey;
        this.previewFragmentBitmap = previewFragmentBitmap;
        this.annotationsRendererDelegateBitmap = annotationsRendererDelegateBitmap;
        if(annotationsRendererDelegateBitmap != null)
        {
            annotationInfoFormatForCreatingAnns = annotationsRendererDelegateBitmap.getAnnotationInfoFormatForCreatingAnnotations();
        }

        updatePageCount(PreviewRequestManager.instance().getCurrentPageCount(downloadingFileKey));
    }

    /**
     * The annotation state is read each time a page fragment is created, so new pages get the
     * current state.
     */
    @Override
    public Fragment getItem(int i) {
        //create a new preview page fragment
        AnnotationsState annotationsState = null;

        if(annotationsRendererDelegateBitmap != null)
        {
            //Getting annotations state for only annotation enabled file.
            annotationsState = annotationsRendererDelegateBitmap.getAnnotationsState();
        }
        return PreviewPageFragment.createInstance(i, downloadingFileKey, previewFragmentBitmap.isAnnotationsEnabledForFile(), annotationsState, annotationInfoFormatForCreatingAnns);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Only events for this adapter's file change the page count.
     */
    @Subscribe
    public void onRequestUpdated(PreviewRequestEvent requestEvent) {
        if (!requestEvent.previewRequest.previewObject.getDownloadingFileKey().equals(downloadingFileKey)) {
            return;
        }
        updatePageCount(requestEvent.previewRequest.getCurrentPageCount());
    }

    /**
     * A count of 0 or less becomes 1. The pager is notified only when the value actually changes,
     * so repeated events do not rebuild it.
     */
    private void updatePageCount(int newPageCount) {
        // make sure we don't have a page count of 0. Must always have at least 1 page to display.
        newPageCount = Math.max(1, newPageCount);

        if (newPageCount != pageCount) {
            pageCount = newPageCount;
            notifyDataSetChanged();
        }
    }

}
