/*
 * Base class for forms whose entries are fixed text values. Subclasses supply getCount, a string
 * per position from getItem, and a label string resource from getLabelRes. The defaults report no
 * hidden entries, no separators and no value tags. As a result each position renders as a label
 * plus a TextView inflated from docs_form_value that holds getItem's text.
 */
package com.oracle.ccs.documents.android.ui.form;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.webcenter.cloud.documents.android.R;

public abstract class StaticFormAdapter implements FormAdapter {
    protected final Context context;

    protected StaticFormAdapter(final Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return context;
    }

    protected final Resources getResources() {
        return context.getResources();
    }

    @Override
    public boolean isEmpty() {
        // Follows directly from the subclass count, so a form with a count of zero reports itself
        // empty.
        return getCount() == 0;
    }

    @Override
    public boolean isSeparator(final int position) {
        return false;
    }

    @Override
    public String getLabel(final int position) {
        // Label text is always resolved through getLabelRes, so subclasses return resource ids and
        // never raw strings.
        return context.getString(getLabelRes(position));
    }

    @Override
    public String getValueViewTag(final int position) {
        return null;
    }

    @Override
    public boolean isHidden(final int position) {
        return false;
    }

    @Override
    public TextView getValueView(final int position, final ViewGroup parent, final LayoutInflater inflater) {
        // Inflated without attaching to parent, because the calling layout adds the returned view
        // itself.
        final TextView value = (TextView) inflater.inflate(R.layout.docs_form_value, parent, false);
        value.setText(getItem(position));

        return value;
    }

    protected abstract int getLabelRes(final int position);

    @Override
    public abstract String getItem(final int position);
}
