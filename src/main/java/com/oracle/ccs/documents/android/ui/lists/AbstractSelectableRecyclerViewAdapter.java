package com.oracle.ccs.documents.android.ui.lists;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.ActionModeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter that keeps which rows are selected (multi-select); a row shows its state
 * through {@link #isSelected(int)} when it is bound.
 *
 * @param <VH> the view holder
 */
public abstract class AbstractSelectableRecyclerViewAdapter<VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<VH> implements ActionModeListener {

    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    /** @return the row's object */
    public abstract Object getItem(int position);

    public boolean isSelected(int position) {
        return selectedItems.get(position, false);
    }

    /** Selects the row or, when it is selected, deselects it. */
    public void toggleSelection(int position) {
        if (isSelected(position)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    public void clearSelection() {
        List<Integer> positions = getSelectedItems();
        selectedItems.clear();
        for (int position : positions) {
            notifyItemChanged(position);
        }
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /** @return the selected positions, in ascending order */
    public List<Integer> getSelectedItems() {
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }

    /** @return the objects of the selected rows, in row order */
    public List getCheckedItems() {
        List<Object> items = new ArrayList<>(selectedItems.size());
        for (int position : getSelectedItems()) {
            Object item = getItem(position);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void onActionModeStateChanged(boolean enabled) {
    }
}
