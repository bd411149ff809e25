package com.oracle.ccs.documents.android.preview.document.bitmap.general;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.AnnotationsRendererDelegateBitmap;
import com.oracle.ccs.documents.android.preview.document.bitmap.AnnotationsState;
import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.data.AnnotationInfoFormat;

/**
 * This class is responsible for taking the number of pages to be shown from the previewRequest and building the
 * appropriate PreviewImageViewContainer fragments to be shown.
 *
 */
final class PreviewViewPagerAdapter extends FragmentStatePagerAdapter{

    // Key signifying what file this represents
    private DownloadingFileKey downloadingFileKey;

    // Number of pages currently being shown
    private int pageCount = 1;

    // Bitmap specific...
    private PreviewFragmentBitmap previewFragmentBitmap;
    private AnnotationsRendererDelegateBitmap annotationsRendererDelegateBitmap;
    private AnnotationInfoFormat annotationInfoFormatForCreatingAnns;

    public PreviewViewPagerAdapter(final PreviewFragmentBitmap pPreviewFragmentBitmap, final DownloadingFileKey pDownloadingFileKey,
                                   final AnnotationsRendererDelegateBitmap pAnnotationsRendererDelegateBitmap) {
        // The child fragment manager makes the page fragments belong to the preview fragment.
        super(pPreviewFragmentBitmap.getChildFragmentManager());
        // Store the file key
        downloadingFileKey = pDownloadingFileKey;
        previewFragmentBitmap = pPreviewFragmentBitmap;
        annotationsRendererDelegateBitmap = pAnnotationsRendererDelegateBitmap;

        if(pAnnotationsRendererDelegateBitmap != null) {
            annotationInfoFormatForCreatingAnns = pAnnotationsRendererDelegateBitmap.getAnnotationInfoFormatForCreatingAnnotations();
        }

        pageCount = Math.max(1, PreviewRequestManager.instance().getCurrentPageCount(pDownloadingFileKey));
    }

    @Override
    public Fragment getItem(final int position) {
        AnnotationsState controllingAnnotationsState = null;

        if(annotationsRendererDelegateBitmap != null) {
            controllingAnnotationsState = annotationsRendererDelegateBitmap.getAnnotationsState();
        }
        // The annotations state is read each time a page is created, so new pages pick up the
        // current state.
        return PreviewImageViewContainer.createInstance(position, downloadingFileKey, previewFragmentBitmap.isAnnotationsEnabledForFile(), controllingAnnotationsState, annotationInfoFormatForCreatingAnns);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * OTTO event.  We're getting notified that the PreviewRequest for our given file key has changed, and we need to
     * act accordingly.
     *
     */
    @Subscribe
    public void onRequestUpdated(final PreviewRequestEvent event) {
        // Every subscriber receives every request event, so events for other files are ignored.
        if(!event.previewRequest.previewObject.getDownloadingFileKey().equals(downloadingFileKey)) {
            return;
        }
        updatePageCount(event.previewRequest.getCurrentPageCount());
    }

    /**
     * Updates the page count (at least 1), notifying the adapter when it changes.
     */
    private void updatePageCount(final int pageCount) {
        // The count never drops below 1, so a report of 0 pages still shows one page. The adapter
        // is notified only when the count actually changes.
        int tempPageCount = Math.max(1, pageCount);
        if(tempPageCount != this.pageCount) {
            this.pageCount = tempPageCount;
            notifyDataSetChanged();
        }
    }
}
