/*
 * Supplies values, visibility and value views for the summary rows of an item properties form,
 * keyed by the Field at each position of the fields array from BaseDetailsSummaryAdapter. Row
 * values come from item, which updateItem swaps for a newer one. Tags and folder paths arrive
 * later through setTags and setFolderPaths, which also push the new values into rows already on
 * screen. The Location row uses a PathWidget instead of plain text.
 */
package com.oracle.ccs.documents.android.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.ccs.documents.android.ui.form.FormView;
import com.oracle.ccs.documents.android.ui.form.LinearFormLayout;
import com.oracle.ccs.documents.android.util.UserUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.User;

public abstract class AbstractItemSummaryAdapter
        extends
            BaseDetailsSummaryAdapter {

    /**
     * Null until setFolderPaths runs; the Location widget stays empty until then.
     */
    private List<Folder> folderPaths;
    private String tags;
    /**
     * Once setTags has run, the Tags row shows tags instead of item.getTags(), even after
     * updateItem.
     */
    private boolean tagsUpdated = false;
    private RequestContext requestContext;

    protected Item item;
    protected boolean isTagsEnabled;
    protected boolean isLocationEnabled;
    
    protected AbstractItemSummaryAdapter(final LinearFormLayout fr, final Context c, RequestContext rc, Item item, boolean isTagsEnabled, boolean isLocationEnabled) {
        super(c, fr);
        this.requestContext = rc;
        this.item = item;
        this.isTagsEnabled = isTagsEnabled;
        this.isLocationEnabled = isLocationEnabled;
    }
    
    public void updateItem(Item item) {
        this.item = item;
    }

	@Override
	public boolean isHidden(int pos) {

        // Example: an item in trash hides Owner, LastModified and LastModifiedBy and shows Deleted
        // and DeletedBy; outside trash it is the reverse. DividerAssetDetails is always hidden,
        // and every other field is shown.
        switch (fields[pos]) {
        	case DividerAssetDetails:
        		return true;
            case Name:
            case Description:    
                break;

            case Location:
            	break;
            	
            case Tags:
            	break;
            	
            // hide unwanted date fields based on whether the file is in trash or not
            case Owner:
            case LastModified:
            case LastModifiedBy:
                return item.isInTrash() ? true
                        : false;
            case Deleted:
            case DeletedBy:
                return !item.isInTrash() ? true
                        : false;
            case Created:
            case CreatedBy:                
                break;

            default:
                break;

        }

        return false;
	}

	@Override
	public String getItem(int pos) {
		
		// Deleted and DeletedBy reuse the modified time and modifier; any field not listed here
		// throws IllegalArgumentException.
		switch (fields[pos]) {
        case Owner:
            return toString(item.getOwnedBy());

        case LastModified:
            return getCalendarAsString(item.getModifiedTime());

        case LastModifiedBy:
            return toString(item.getModifiedBy());

        case Deleted:
            return getCalendarAsString(item.getModifiedTime());

        case DeletedBy:
            return toString(item.getModifiedBy());

        case Name:
            return item.getName();

        case Description:
            return item.getDescription();

        case Tags:
        	if(tagsUpdated) {
        		return tags;
        	}
        	return item.getTags(); 
                
        case Created:
            return getCalendarAsString(item.getCreatedTime());

        case CreatedBy:
            return toString(item.getCreatedBy());

        case Location:
        	//not used here.. getValueView is to be used in this case
        	return "";
        	
        default:
            throw new IllegalArgumentException();
		}
	}

    @Override
    public TextView getValueView(int pos, ViewGroup parent, LayoutInflater inflater) {
        Field field = fields[pos];
        switch (field) {

            case LastModified:
            case Deleted:
            case Created:
                // Date rows start from the base view; Created shows the created time, LastModified
                // and Deleted the modified time.
                TextView textView = super.getValueView(pos, parent, inflater);
                setDateTextViews(textView, field == Field.Created ? item.getCreatedTime() : item.getModifiedTime());
                return textView;

                
            case Location:
            	// The widget is returned even without paths, so setFolderPaths can fill it in
            	// later.
            	final PathWidget view = (PathWidget) inflater.inflate(R.layout.docs_item_details_properties_tab_path_widget, parent, false);
            	if((folderPaths != null) && (view != null)) {
            		view.setPath(folderPaths, requestContext);
            	}
            	return view;

            default:
                return super.getValueView(pos, parent, inflater);
        }
    }

    @Override
    public String getValueViewTag(
            final int pos) {
        final Field field = fields[pos];

        // Only Location and Tags get a view tag, the two rows whose values arrive after the form
        // is built.
        switch (field) {
            case Location:
            case Tags:
                return field.name();

            default:
                return null;
        }
    }
    
    public void setTags(String tags) { 
    	// Sets the flag so getItem prefers these tags, then updates the row already on screen.
    	this.tags = tags;
    	this.tagsUpdated = true;
    	updateFieldTextValue(Field.Tags, tags);
    }
    
    public void setFolderPaths(final List<Folder> folderPaths) {
    	this.folderPaths = folderPaths;
    	// The handler fills the existing Location row if it is a PathWidget and paths are known.
    	linearFormLayout.updateFieldValue(Field.Location.toString(), new FormView.ChangeHandler() {

			@Override
			public void updateView(View v) {
	        	if (v instanceof PathWidget) {
	        		PathWidget widget = (PathWidget) v;
	            	if((folderPaths != null) && (widget != null)) {
	            		widget.setPath(folderPaths, requestContext);
	            	}
	        	}
				
			}
    		
    	});
    }

    
    protected String toString(User user) {
        // Users are formatted by UserUtil with this adapter's resources.
        return UserUtil.getUserMetadataString(getResources(), user);
    }
}
