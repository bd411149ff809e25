package com.oracle.ccs.documents.android.ui.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the fields of a FormView by position. The layouts here walk positions 0 to getCount() -
 * 1 and skip hidden ones, so the count includes hidden entries. A separator has its value view
 * shown without a label. A non-null value tag is set on the value view, and updateFieldValue
 * matches views by that tag's string form. A null tag leaves the view untagged and unreachable by
 * tag.
 */
public interface FormAdapter {
    /**
     * The number of viewable items
     *
     * @return the number of viewable items
     */
    public int getCount();

    /**
     * Return true if there are no viewable items
     *
     * @return true if there are no viewable items
     */
    public boolean isEmpty();

    /**
     * Retrieve the underlying data backing field at the specified position
     *
     * @param position the position of the item/field to retrieve
     *
     * @return the underlying data backing field or null if there is no data
     */
    public Object getItem(final int position);

    /**
     * True if the field at the specified position should be omitted from display
     *
     * @param position the position of the item/field
     *
     * @return true if the field at the specified position should be omitted
     *         from display; otherwise false
     */
    public boolean isHidden(final int position);

    /**
     * True if the item at the specified position should be treated as an entry
     * separator (an entry which is drawn as a full-width divider)
     *
     * @param position the position of the item/field
     *
     * @return true if the item at the specified position should be treated as
     *         an entry separator; otherwise false
     */
    public boolean isSeparator(final int position);

    /**
     * Retrieve the associated textual label used to identify the data in the specified position
     *
     * @param position the position of the item/field
     *
     * @return the associated textual label used to identify the data in the specified position
     */
    public String getLabel(final int position);

    /**
     * Get the View that displays the data at the specified position in the data set.
     *
     * @param position the position of the item/field whose View is desired
     * @param parent the parent that this view will eventually be attached to
     * @param inflater the layout inflater; this is equivalent to calling
     *        (LayoutInflater.from(parent.getContext())) and can be passed in as
     *        an optimization
     *
     * @return a View corresponding to the data at the specified position
     */
    public View getValueView(final int position, final ViewGroup parent, final LayoutInflater inflater);

    /**
     * Retrieve the tag (if any) associated with the value view for the
     * specified position
     *
     * @param position the position of the item/field
     *
     * @return the tag (if any) associated with the value view for the
     *         specified position
     */
    public String getValueViewTag(final int position);
}
