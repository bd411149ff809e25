/*
 * Runs a swipeable product tour of fragments supplied by ProductTourPagerAdapter. One page-change
 * callback keeps the dot indicator and both buttons in step with the current page. On the last
 * page the Skip button is hidden and Next becomes a Get Started button that finishes the activity;
 * on every other page Next advances one page. The callback reads the view fields, so those must be
 * looked up before it can run.
 */
package com.oracle.ccs.documents.android.help;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;

import androidx.viewpager2.widget.ViewPager2;

import com.oracle.ccs.documents.android.BaseFragmentActivity;
import com.oracle.ccs.documents.android.application.PreferenceKeys;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Provides the product tour to the user.
 */
public final class ProductTourActivity extends BaseFragmentActivity implements ServerAccountManager.ConnectionProfileNotRequired {

    private ViewPager2 pager;

    private Button skipButton;

    private Button nextButton;

    private ViewGroup pagerIndicator;

    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageSelected(final int position) {
            // The indicator's checkable dots sit at even child indices (0, 2, 4); the odd children
            // between them are skipped. Exactly one dot, the one at the selected position, ends up
            // checked.
            for (int i = 0; i < ProductTourPagerAdapter.NUMBER_OF_PAGES; i++) {
                ViewGroup group = pagerIndicator;
                final Checkable checkable = (Checkable) group.getChildAt(i * 2);
                checkable.setChecked(i == position);
            }

            if (position == ProductTourPagerAdapter.END_POSITION) {
                skipButton.setVisibility(View.INVISIBLE);
                nextButton.setText(R.string.action_get_started);
                // The click listener is swapped on each page change, so the same button either
                // finishes or advances depending on the page.
                nextButton.setOnClickListener(finishListener);
            } else {
                skipButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.action_next);
                nextButton.setOnClickListener(nextListener);
            }
        }

    };

    //Finish when 'Skip' or, on the last page, 'Get Started' was tapped.
    private final View.OnClickListener finishListener = view -> finish();

    // When the next button was pressed and this was not the last page
    private final View.OnClickListener nextListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // Advances with a smooth scroll. This listener is only attached when the pager is not
            // on END_POSITION, so it never moves past the last page.
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }

    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.docs_product_tour);
        pagerIndicator = (ViewGroup) findViewById(R.id.tour_pager_indicator);
        skipButton = (Button) findViewById(R.id.oracle_button_cancel_docs);
        nextButton = (Button) findViewById(R.id.oracle_button_ok_docs);
        skipButton.setOnClickListener(finishListener);
        pager = (ViewPager2) findViewById(R.id.tour_steps_pager);
        // The callback is registered only after the indicator and button fields are assigned,
        // because it dereferences them.
        pager.registerOnPageChangeCallback(pageChangeListener);
        pager.setAdapter(new ProductTourPagerAdapter(this));
        // Applies the page-0 state right away, so the buttons get their text, visibility and
        // listener without waiting for a page change.
        pageChangeListener.onPageSelected(0);

        // The tour is recorded as done as soon as it is shown, whether the user finishes it or
        // skips it.
        PreferenceKeys.setProductTourDone(this);
    }

}
