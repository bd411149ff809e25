package com.oracle.ccs.documents.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Breadcrumb control. Display a list of breadcrumb segments, each clickable except the last (current). A home icon button may be configured to display instead of the label for the first segment.
 */
public final class BreadcrumbControl extends LinearLayout implements View.OnClickListener {

    /**
     * Implement this interface to supply the breadcrumb data.
     */
    public interface BreadcrumbData<T> {

        /**
         * The number of breadcrumb segments.
         */
        public int size();

        /**
         * Get the label for a segment.
         * @param index The segment index, starting at 0.
         * @return The label.
         */
        public String getLabelAt(int index);

        /**
         * Get the item represented by a segment
         * @param index the segment index, starting at 0
         * @return the item
         */
        public T getItemAt(int index);
        
        /**
         * Specify if a segment should be replaced with the home icon button.
         * @return The resource id for the home icon button, or 0 if none.
         */
        public int getRootIcon();
    }

    /**
     * Implement this interface to handle breadcrumb segment clicks.
     */
    public interface OnNavigateListener {

        /**
         * Called when the user clicks on a segment.
         * @param index The index of the clicked segment.
         */
        public void onNavigateAncestor(int index);
    }

    private OnNavigateListener navListener = null;
    private BreadcrumbData<?> breadcrumbData = null;

    public BreadcrumbControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The control stays hidden until data with at least one segment is set.
        setVisibility(GONE);
        setupDividers();
    }

    private void setupDividers() {
        // Dividers are drawn only between segments, never before the first or after the last.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerPadding(0);
        setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.breadcrumb_divider));
    }

    public void setOnNavigateListener(OnNavigateListener listener) {
        this.navListener = listener;
    }

    public void setBreadcrumbData(BreadcrumbData<?> data) {
        this.breadcrumbData = data;

        // Every call rebuilds all segment views from scratch.
        removeAllViews();

        // Null data is treated the same as empty data and hides the control.
        int size = breadcrumbData != null ? breadcrumbData.size() : 0;
        if (size < 1) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int rootIcon = breadcrumbData.getRootIcon();
        for (int index = 0;  index < size;  ++index) {

            String label = breadcrumbData.getLabelAt(index);
            // The home icon replaces segment 0 only when rootIcon > 0. It takes precedence over
            // the "last segment" rule, so a single segment with an icon is still clickable. The
            // label is kept as its content description.
            if (index == 0  &&  rootIcon > 0) {

                ImageButton imgButton = (ImageButton) inflater.inflate(R.layout.docs_breadcrumb_home, this, false);
                imgButton.setContentDescription(label);
                imgButton.setOnClickListener(this);
                // onClick reads the segment index back from this tag.
                imgButton.setTag(index);

                addView(imgButton);

            } else if (index == size - 1) {

                // The current (last) segment gets no click listener or tag.
                TextView text = (TextView) inflater.inflate(R.layout.docs_breadcrumb_current, this, false);
                text.setText(label);
                addView(text);

            } else {

                TextView text = (TextView) inflater.inflate(R.layout.docs_breadcrumb_segment, this, false);
                text.setText(label);
                text.setContentDescription(getContext().getString(
                        R.string.screen_reader_breadcrumb_folder_button_content_desc, label));

                text.setOnClickListener(this);
                text.setTag(index);
                addView(text);
            }
        }
    }

    public void onClick(View view) {
        // Only views tagged with an Integer index get this listener. A listener must be set before
        // a click arrives, or this throws.
        int index = (int) ((Integer) view.getTag());
        navListener.onNavigateAncestor(index);
    }
}
