package com.oracle.ccs.documents.android.ui.form;

import android.view.View;
import android.view.ViewGroup;

/**
 * A form built from a FormAdapter. In both layouts here, setAdapter rebuilds every child view, so
 * views taken earlier from getViewsForFields are stale afterwards.
 */
public interface FormView {
    /**
     * Associate a new adapter with this form
     *
     * @param adapter the new adapter
     */
    public void setAdapter(final FormAdapter adapter);

    /**
     * Return the sub-set of child views that are used for field values (i.e.
     * excludes label views)
     *
     * @return the sub-set of child views that are used for field values
     */
    public Iterable<View> getViewsForFields();

    /**
     * Update the view for the specified tag using the provided handler
     *
     * @param viewTag the tag whose view is to be updated
     * @param handler the handler used to update the value view
     */
    public void updateFieldValue(final String viewTag, final ChangeHandler handler);

    /**
     * Return this form as a view
     *
     * @return this form as a view
     */
    public ViewGroup asView();

    /**
     * A handler for updating values views within Certain containers
     */
    public abstract class ChangeHandler {
        /**
         * Called once for each tracked value view whose tag string equals the requested tag. The
         * layout invalidates that view afterwards.
         */
        public abstract void updateView(final View view);
    }
}
