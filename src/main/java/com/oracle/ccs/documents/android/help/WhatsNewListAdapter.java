/*
 * Fills the What's New list with one text row per string, where every row is non-selectable. A
 * button appears only on the last row and carries the listener passed in, which the caller uses to
 * dismiss the list. When accessibility was enabled at construction time, rows and buttons are made
 * focusable and linked into a focus order, so the final button can be reached by keyboard or
 * screen reader.
 */
package com.oracle.ccs.documents.android.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

/**
 * Adapter to populate the items that appear in this app's 'What's New' list.
 */
final class WhatsNewListAdapter extends ArrayAdapter<String> {

    private static final int ROW_LAYOUT_FILE = R.layout.whats_new_list_row;

    private View.OnClickListener onClickListener;

    /**
     * Read once in the constructor; a change in accessibility state is not seen until a new
     * adapter is created.
     */
    private boolean isAccessibilityEnabled;

    /**
     * Constructor.
     *
     * @param context
     *         The current Context
     * @param onClickListener
     *         The listener for the button on the last item
     * @param items
     *         The list of items to be populated on the Listview
     */
    WhatsNewListAdapter(final Context context, final View.OnClickListener onClickListener, final List<String> items) {
        super(context, ROW_LAYOUT_FILE, items);
        this.onClickListener = onClickListener;

        final AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        isAccessibilityEnabled = accessibilityManager.isEnabled();
    }

    @Override
    public boolean isEnabled(final int position) {
        // Disabling every row keeps the rows from being tapped or selected as list items, leaving
        // the button as the only action.
        return false;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final String item = getItem(position);
        final boolean isLastOne = position == (getCount() - 1);

        if (view == null) {
            // A recycled row is reused as is; only a fresh one is inflated.
            view = LayoutInflater.from(getContext()).inflate(R.layout.whats_new_list_row, null);
        }

        final TextView itemText = (TextView) view.findViewById(R.id.whats_new_list_item);
        itemText.setText(item);

        final Button actionButton = (Button) view.findViewById(R.id.whats_new_button);
        actionButton.setVisibility(isLastOne ? View.VISIBLE : View.GONE);
        // The listener is also cleared on non-last rows, because a recycled view may have been the
        // last row earlier.
        actionButton.setOnClickListener(isLastOne ? onClickListener : null);

        if (isAccessibilityEnabled) {
            itemText.setFocusable(true);
            actionButton.setFocusable(true);

            // Focus moves from the row to its text, or on the last row to the button; with two
            // items, the first row goes to its text and the second to its button.
            view.setNextFocusForwardId(isLastOne ? R.id.whats_new_button : R.id.whats_new_list_item);
            view.setNextFocusDownId(isLastOne ? R.id.whats_new_button : R.id.whats_new_list_item);
            // Moving up from the button returns focus to the row's text.
            actionButton.setNextFocusUpId(R.id.whats_new_list_item);
        }

        return view;
    }

}
