package com.oracle.ccs.documents.android.ui.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Table variant. Each visible entry becomes one TableRow, with the label followed by the value. A
 * separator row holds the value alone. No dividers are added between entries.
 */
public final class TableFormLayout extends TableLayout implements FormView {
    /**
     * All views which represent the field values (i.e. excludes labels)
     */
    private final List<View> fieldViews = new ArrayList<>();

    /**
     * The form's adapter
     */
    private FormAdapter adapter;

    /**
     * Construct an instance of this class
     *
     * @param context the context under which the class is operating
     */
    public TableFormLayout(final Context context) {
        this(context, null);
    }

    /**
     * Construct an instance of this class
     *
     * @param context the context under which the class is operating
     * @param attrs the attribute set to use
     */
    public TableFormLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Iterable<View> getViewsForFields() {
        return fieldViews;
    }

    @Override
    public void setAdapter(final FormAdapter adapter) {
        this.adapter = adapter;

        updateChildren();
    }

    private void updateChildren() {
        removeAllViews();
        fieldViews.clear();

        final Context context = getContext();

        final LayoutInflater inflater = LayoutInflater.from(context);

        final int size = (adapter != null) ? adapter.getCount() : 0;

        for (int i = 0; i < size; i++) {
            if (adapter.isHidden(i)) {
                continue;
            }

            final TableRow row = new TableRow(context);

            // The value is created before the label but added after it, which keeps labels in the
            // first column.
            final View value = adapter.getValueView(i, row, inflater);
            final String tag = adapter.getValueViewTag(i);

            if (tag != null) {
                // Unlike LinearFormLayout, separators get their tag too. They are not in
                // fieldViews, though, so updateFieldValue never reaches them.
                value.setTag(tag);
            }

            if (!adapter.isSeparator(i)) {
                final TextView label = (TextView) inflater.inflate(R.layout.docs_form_label_table, row, false);
                label.setText(adapter.getLabel(i));
                row.addView(label);

                fieldViews.add(value);
            }

            row.addView(value);

            addView(row);
        }

        invalidate();
    }

    /**
     * Update the view for the specified tag using the provided handler
     *
     * @param viewTag the tag whose view is to be updated
     * @param handler the handler used to update the value view
     */
    @Override
    public void updateFieldValue(final String viewTag, final ChangeHandler handler) {
        for (final View v : fieldViews) {
            // Same string match as LinearFormLayout. Untagged views and a null viewTag never
            // match.
            if ((v.getTag() != null) && StringUtils.equals(v.getTag().toString(), viewTag)) {
                handler.updateView(v);
                v.invalidate();
            }
        }
    }

    @Override
    public TableFormLayout asView() {
        return this;
    }
}
