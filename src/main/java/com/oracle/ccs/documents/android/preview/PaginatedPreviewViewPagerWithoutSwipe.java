package com.oracle.ccs.documents.android.preview;

import android.content.Context;
import android.util.AttributeSet;

import com.oracle.ccs.documents.android.ViewPagerOptionalPaging;

/**
 * The pager of the paginated preview: the pages' own views take the swipes (page through a document,
 * pan an image), so the pager moves only through setCurrentItem.
 */
public class PaginatedPreviewViewPagerWithoutSwipe extends ViewPagerOptionalPaging {

    public PaginatedPreviewViewPagerWithoutSwipe(Context context) {
        super(context);
        setSwipePagingEnabled(false);
    }

    public PaginatedPreviewViewPagerWithoutSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSwipePagingEnabled(false);
    }
}
