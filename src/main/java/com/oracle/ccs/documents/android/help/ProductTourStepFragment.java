/*
 * Shows one tour step: an image, a title and a body text chosen by a one-based page number. The
 * page number is passed in through the fragment's arguments bundle by create and read back when
 * the view is built. Three switch lookups turn that number into resource ids. Any number outside 1
 * to 3 yields -1, and the view then keeps whatever the layout itself defines.
 */
package com.oracle.ccs.documents.android.help;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * A Fragment which displays a single step of the product tour.
 */
public final class ProductTourStepFragment extends Fragment {

    /**
     * Argument key shared by create, which writes the page number, and onCreateView, which reads
     * it.
     */
    private static final String PAGE_NUMBER = "pageNumber";

    /**
     * Create a new {@link ProductTourStepFragment} based on the page number.
     *
     * @param pageNumber
     *         The number which defines the resources to display.
     * @return A product tour step fragment for this page number.
     */
    static ProductTourStepFragment create(final int pageNumber) {
        // The page number goes into arguments rather than a field, because the framework restores
        // arguments when it recreates the fragment.
        final ProductTourStepFragment fragment = new ProductTourStepFragment();

        final Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, pageNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Assumes the fragment was built through create; getInt falls back to 0 if the key is
        // absent, and 0 matches no page.
        final int pageNumber = getArguments().getInt(PAGE_NUMBER);

        final View view = inflater.inflate(R.layout.product_tour_content, container, false);
        final ImageView image = (ImageView) view.findViewById(R.id.tour_step_image);
        final TextView title = (TextView) view.findViewById(R.id.tour_step_title);
        final TextView text = (TextView) view.findViewById(R.id.tour_step_text);
        final int imageResId = getImage(pageNumber);
        final int titleResId = getTitle(pageNumber);
        final int textResId = getSubText(pageNumber);

        final Context context = getContext();
        // A -1 from the lookups fails these checks, so an unknown page leaves the layout's
        // defaults untouched instead of passing an invalid id.
        if (imageResId > 0) {
            image.setImageResource(imageResId);
        }

        if (titleResId > 0) {
            title.setText(context.getText(titleResId));
        }

        if (textResId > 0) {
            text.setText(context.getText(textResId));
        }

        return view;
    }

    private int getImage(final int pageNumber) {
        switch (pageNumber) {
            case 1:
                return R.drawable.product_tour_page_1;
            case 2:
                return R.drawable.product_tour_page_2;
            case 3:
                return R.drawable.product_tour_page_3;
        }

        // Unknown page numbers map to -1, which onCreateView treats as "no resource".
        return -1;
    }

    private int getTitle(final int pageNumber) {
        switch (pageNumber) {
            case 1:
                return R.string.product_tour_step1_title;
            case 2:
                return R.string.product_tour_step2_title;
            case 3:
                return R.string.product_tour_step3_title;
        }

        return -1;
    }

    private int getSubText(final int pageNumber) {
        switch (pageNumber) {
            case 1:
                return R.string.product_tour_step1_text;
            case 2:
                return R.string.product_tour_step2_text;
            case 3:
                return R.string.product_tour_step3_text;
        }

        return -1;
    }

}
