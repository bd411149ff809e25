package com.oracle.ccs.documents.android.ui.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.ccs.documents.android.ui.MaxWidthLinearLayout;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A view for displaying information items presented as a series (or sequence)
 * of values (not repeating groups of multiple values)
 */
public final class LinearFormLayout extends MaxWidthLinearLayout implements FormView {
    /**
     * All views which represent the field values (i.e. excludes labels)
     */
    private final List<View> fieldViews = new ArrayList<>();

    /**
     * The form's adapter
     */
    private FormAdapter adapter;

    /**
     * The layout resource used for the divider between field entries
     */
    private final int dividerLayout;

    /**
     * Construct an instance of this class
     *
     * @param context the context under which the class is operating
     */
    public LinearFormLayout(final Context context) {
        this(context, null);
    }

    /**
     * Construct an instance of this class
     *
     * @param context the context under which the class is operating
     * @param attrs the attribute set to use
     */
    public LinearFormLayout(final Context context, final AttributeSet attrs) {
        // linearFormStyle as the default style lets a theme choose the divider layout without
        // per-view attributes.
        super(context, attrs, R.attr.linearFormStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearFormLayout, R.attr.linearFormStyle, 0);
        // Index 0 is the first attribute of the LinearFormLayout styleable. If it is not set, the
        // default form divider layout is used.
        dividerLayout = a.getResourceId(0, R.layout.docs_form_divider);
        // A TypedArray must be recycled once read.
        a.recycle();
    }

    @Override
    public Iterable<View> getViewsForFields() {
        // Returns the live list. It is cleared and refilled on every setAdapter.
        return fieldViews;
    }

    @Override
    public void setAdapter(final FormAdapter adapter) {
        this.adapter = adapter;

        updateChildren();
    }

    private void updateChildren() {
        // Clearing both keeps fieldViews in step with the child views. A null adapter leaves the
        // form empty.
        removeAllViews();
        fieldViews.clear();

        final LayoutInflater inflater = LayoutInflater.from(getContext());

        final int size = (adapter != null) ? adapter.getCount() : 0;

        boolean addDivider = false; //no divider required (or added) for the 1st entry

        for (int i = 0; i < size; i++) {
            if (adapter.isHidden(i)) {
                continue;
            }

            if (adapter.isSeparator(i)) {
                final View v = adapter.getValueView(i, this, inflater);
                addView(v);

                // A separator resets the flag, so no divider follows it directly. For example,
                // field, field, separator, field gives field, divider, field, separator, field.
                addDivider = false;
            }
            else {
                //add the divider between field entries (i.e. not before the 1st one, not between field+separator entries)
                if (addDivider) {
                    // With a root and no attach flag, inflate adds the divider straight to this
                    // layout.
                    inflater.inflate(dividerLayout, this);
                }

                // Inflated unattached so the value can be placed inside before the entry joins the
                // form.
                final ViewGroup entry = (ViewGroup) inflater.inflate(R.layout.docs_form_entry, this, false);

                final TextView label = (TextView) entry.findViewById(R.id.form_entry_label);
                label.setText(adapter.getLabel(i));

                final View value = adapter.getValueView(i, entry, inflater);
                // Every entry reuses this id, so it is unique only within its entry and must be
                // looked up from the entry, not the form.
                value.setId(R.id.form_entry_value);

                final String tag = adapter.getValueViewTag(i);

                if (tag != null) {
                    value.setTag(tag);
                }

                entry.addView(value);
                addView(entry);

                // Only field values are tracked. Separator views never are, so updateFieldValue
                // cannot reach them.
                fieldViews.add(value);

                addDivider = true;
            }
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
            // Tags are compared as strings. Untagged views never match, and a null viewTag matches
            // nothing.
            if ((v.getTag() != null) && StringUtils.equals(v.getTag().toString(), viewTag)) {
                handler.updateView(v);
                v.invalidate();
            }
        }
    }

    @Override
    public LinearFormLayout asView() {
        return this;
    }
}
