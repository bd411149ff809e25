package com.oracle.ccs.documents.android.util;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public final class ListViewUtil {
    /**
     * Precondition: the list has a choice mode set; otherwise getCheckedItemPositions returns
     * null. Entries whose flag is false are skipped, and so are null items. The cast to T is
     * unchecked, so a wrong T only fails where the caller uses the element.
     */
    public static <T> List<T> getListViewCheckedItems(final AbsListView listView) {
        final List<T> selectedItems = new ArrayList<>();
        final SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            if (checkedItemPositions.valueAt(i) == true) {
                final T item = (T) listView.getItemAtPosition(checkedItemPositions.keyAt(i));
                if (item != null) {
                    selectedItems.add(item);
                }
            }
        }
        return selectedItems;
    }

    /**
     * Makes taps on the row reach the enclosing AdapterView's item listeners. Long clicks are
     * forwarded only when interceptLongClick is set.
     */
    public final static void addForwardingOnClickListeners(final View listRow, final boolean interceptLongClick) {
        listRow.setOnClickListener(forwardToAdapterViewClickListener);
        if (interceptLongClick)
            listRow.setOnLongClickListener(forwardToAdapterViewLongClickListener);
    }

    /**
     * OnClickListener that forwards the event to the enclosing {@link AdapterView}'s OnItemClickListener
     */
    public final static View.OnClickListener forwardToAdapterViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The row must sit inside an AdapterView; otherwise parent is null and this throws.
            final AdapterView<?> parent = getParentOfType(view, AdapterView.class);
            final int pos = parent.getPositionForView(view);
            parent.performItemClick(view, pos, parent.getItemIdAtPosition(pos));
        }
    };

    /**
     * Forwards the LongClick event to the enclosing {@link AdapterView}'s {@link AdapterView.OnItemLongClickListener}
     * including the calling view
     */
    private final static View.OnLongClickListener forwardToAdapterViewLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View view) {
            final AdapterView<?> parent = getParentOfType(view, AdapterView.class);
            final AdapterView.OnItemLongClickListener longClickListener = parent.getOnItemLongClickListener();
            // With no long-click listener, returns false so the long click is not consumed.
            if (longClickListener != null) {
                final int pos = parent.getPositionForView(view);
                return longClickListener.onItemLongClick(parent, view, pos, parent.getItemIdAtPosition(pos));
            }
            return false;
        }
    };

    /**
     * Provides a way to retrieve a parent ViewGroup of a certain type V
     * @param child the view where we should start navigating
     * @param PClass the class type for which a parent view is to be found
     * @return the first parent view of given class PClass encountered or null if not found
     */
    public static <V extends ViewParent> V getParentOfType(final View child, final Class<V> PClass) {
        // The search starts at the parent, so the child itself never matches. Subclasses of PClass
        // also match.
        ViewParent current = child.getParent();
        while (current != null) {
            if (PClass.isAssignableFrom(current.getClass())) {
                return PClass.cast(current);
            } else {
                current = current.getParent();
            }
        }
        return null;
    }
}
