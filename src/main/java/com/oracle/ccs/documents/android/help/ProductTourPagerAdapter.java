/*
 * Supplies the tour pages to ViewPager2: a fixed count of three, each built as a fresh step
 * fragment.
 */
package com.oracle.ccs.documents.android.help;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * A PagerAdapter which constructs {@link ProductTourStepFragment}s to display in the {@link ProductTourActivity}.
 */
final class ProductTourPagerAdapter extends FragmentStateAdapter {

    static final int NUMBER_OF_PAGES = 3;

    /**
     * This is the zero-based last position, 2; ProductTourActivity compares against it to switch
     * the buttons.
     */
    static final int END_POSITION = NUMBER_OF_PAGES - 1;

    ProductTourPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {
        if (position >= 0 && position <= END_POSITION) {
            // Zero-based pager positions map to one-based page numbers: position 0 becomes page 1.
            return ProductTourStepFragment.create(position + 1);
        }

        // Any position outside 0 to END_POSITION is rejected rather than producing an empty page.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        return NUMBER_OF_PAGES;
    }

}
