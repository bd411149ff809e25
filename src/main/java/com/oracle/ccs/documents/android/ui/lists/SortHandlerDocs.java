package com.oracle.ccs.documents.android.ui.lists;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.application.PreferenceKeys;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.rest.OrderByParam;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.Validate;

/**
 * The sort is an OrderByParam. It is kept in session preferences under sortPreferenceKey and in
 * the instance Bundle, both as its toString and read back through OrderByParam.valueOf, so the two
 * must round-trip.
 */
public abstract class SortHandlerDocs extends SortHandler {

    private int sortFieldsArrayId = R.array.sort_fields;
    private int sortLabelsArrayId = R.array.sort_labels;    
    
    private String sortPreferenceKey;

    private static final String EXTRA_SORT_ORDER = "extra.sort_order";
    
    /**
     * A saved preference wins over defaultOrderParam. A null orderByKey means the default is
     * always used.
     */
    public SortHandlerDocs(Context context, OrderByParam defaultOrderParam, String orderByKey) {
        super(context);
        sortPreferenceKey = orderByKey;
        
        if (!this.reloadSortPreference()) {
            this.sort = defaultOrderParam;
        }
    }

    /**
    * Saves the current sort order into the bundle.
    * 
    * {@inheritDoc}
    */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null sort is stored as a null string.
        outState.putString(EXTRA_SORT_ORDER, sort != null ? sort.toString() : null);
    }

    /**
    * Reloads the sort preference; falls back to the sort order saved in the bundle.
    * 
    * {@inheritDoc}
    */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        boolean sortReloaded = this.reloadSortPreference();
        
        // The saved preference takes priority. The Bundle is used only when no preference was
        // reloaded.
        if (savedInstanceState != null && !sortReloaded) {
            sort = OrderByParam.valueOf(
                    savedInstanceState.getString(EXTRA_SORT_ORDER)
                    );
        }
    }

    
    /**
     * Initializes the names and fields for all the sort fields from the given string array resources.
     * <p/>
     * See the following arrays R.array.sort_labels and R.array.sort_fields for an example
     * implementation of how these arrays can be initialized.
     * 
     * @param fieldsArrayId
     * @param labelsArrayId
     * @param sortFields This list will be appended to the R.array.sort_fields
     * @param sortLabels This list will be appended to the R.array.sort_labels
     */
    protected void initSortFields(int fieldsArrayId, int labelsArrayId, List<OrderByParam> sortFields, List<String> sortLabels) {
        Resources r = context.getResources();
        String[] sortFieldsStr = r.getStringArray(fieldsArrayId);
        String[] sortLabelsStr = r.getStringArray(labelsArrayId);
        // The two arrays pair by index, so sort_labels[2] labels sort_fields[2]. A length mismatch
        // makes Validate.isTrue throw IllegalArgumentException.
        Validate.isTrue(sortFieldsStr.length == sortLabelsStr.length);

        for (int i = 0; i < sortFieldsStr.length; i++) {
            // Entries are appended after whatever the lists already hold.
            sortFields.add(OrderByParam.valueOf(sortFieldsStr[i]));
            sortLabels.add(sortLabelsStr[i]);
        }
    }
    
    /**
     * Initializes the names and fields for all the sort fields from the array resources set by setSortFields.
     * <p/>
     * See the following arrays R.array.sort_labels and R.array.sort_fields for an example
     * implementation of how these arrays can be initialized.
     * 
     * @param sortFields Sort fields to be appended to this list
     * @param sortLabels Sort labels that are user-readable
     */
    protected void initSortFields(List<OrderByParam> sortFields, List<String> sortLabels) {
        initSortFields(sortFieldsArrayId, sortLabelsArrayId, sortFields, sortLabels);
    }
    
    /**
     * This is implemented to allow specific instances of SortHandlerDocs to be further notified of local changes to
     * this sort.
     * @param newSort The new sort selected by the user to sort the adapter by.
     */
    protected void onSortChanged(OrderByParam newSort) {
        // nothing to do
    }

    /**
     * Returns the preferences key that is used to store and retrieve the sort value.
     * @return the preferences key, or null if the sort is not persisted
     */
    protected String getSortPreferenceKey() {
        return sortPreferenceKey;
    }
    
    @Override
    public boolean reloadSortPreference() {
        String sortPrefKey = getSortPreferenceKey();

        // A null key means the sort is not persisted, so nothing is reloaded.
        if (sortPrefKey != null) {
            SharedPreferences sharedPref = PreferenceKeys.getSessionPreferences(context);
            OrderByParam sortOrder = OrderByParam.valueOf(
                    sharedPref.getString(sortPrefKey, null)
                    );
            // A null result from valueOf counts as no saved sort, and the current sort is kept.
            if (sortOrder != null) {
                this.sort = sortOrder;
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    public final Object getSort() {
        return this.sort;
    }
    
    public final void setSort(OrderByParam newSort) {
        // ObjectUtils.equals treats two nulls as equal. An unchanged sort writes no preference and
        // skips onSortChanged.
        if (ObjectUtils.equals(this.sort, newSort)) {
            // don't mark things dirty if there is no real change
            return;
        }
        
        this.sort = newSort;
        
        String sortPreferenceKey = getSortPreferenceKey();
        if(sortPreferenceKey!=null) {
            // Written with apply, so the write is asynchronous. The application context is used
            // here, not this.context.
            PreferenceKeys.getSessionPreferences(ContentApplication.appCtx()).edit()
            .putString(sortPreferenceKey, newSort.toString())
            .apply();
        }
        
        // Runs after this.sort is updated, so getSort already returns newSort inside
        // onSortChanged.
        this.onSortChanged(newSort);
    }
    
    @Override
    public void setSortFields(int sortFieldsArrayId, int sortLabelsArrayId) {
        // Takes effect the next time the dialog is built.
        this.sortFieldsArrayId = sortFieldsArrayId;
        this.sortLabelsArrayId = sortLabelsArrayId;
    }
    
    @Override
    public void createAndShowSortDialog() {
        
        List<OrderByParam> sorts = new ArrayList<OrderByParam>();
        List<String> labels = new ArrayList<String>();  
        
        this.initSortFields(sorts, labels);
        Validate.isTrue(sorts.size() == labels.size()); // sanity check that initSortFields appended correct number of each
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context, 
                R.layout.docs_sort_dialog_list_item,
                R.id.dialog_list_item,
                labels
                );
        
        // indexOf uses equals. A sort not in the list gives -1, and the dialog then shows no item
        // checked.
        int checkedItem = sorts.indexOf(this.getSort());

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The item index maps straight into sorts, because labels and sorts were filled in
                // parallel.
                dialog.dismiss();
                setSort(sorts.get(item));
            }
        };
        
        new AlertDialog.Builder(context)
        .setTitle(R.string.sort_dialog_title)
        .setSingleChoiceItems(adapter, checkedItem, clickListener)
        .show();
        
    }

}
