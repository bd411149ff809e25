package com.oracle.ccs.documents.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Marks a field's label as selected while the field has the focus, so the label's color state list
 * can highlight it. The label is the TextView whose android:labelFor names the field.
 */
public final class LabelFocusListener implements View.OnFocusChangeListener {

    private LabelFocusListener() {
    }

    /** Sets the listener on each field. */
    public static void install(TextView... fields) {
        LabelFocusListener listener = new LabelFocusListener();
        for (TextView field : fields) {
            if (field != null) {
                field.setOnFocusChangeListener(listener);
            }
        }
    }

    @Override
    public void onFocusChange(View field, boolean hasFocus) {
        TextView label = findLabel(field.getRootView(), field.getId());
        if (label != null) {
            label.setSelected(hasFocus);
        }
    }

    private static TextView findLabel(View view, int fieldId) {
        if (fieldId == View.NO_ID) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getLabelFor() == fieldId) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView label = findLabel(group.getChildAt(i), fieldId);
                if (label != null) {
                    return label;
                }
            }
        }
        return null;
    }
}
