package com.oracle.ccs.documents.android.item;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.oracle.ccs.mobile.util.GsonUtil;

import java.io.Serializable;

import oracle.webcenter.sync.data.Item;

/**
 * Specialized link back context for item annotations
 *
 */
public class ItemAnnotationLinkBackContext extends ItemLinkBackContext implements Serializable
{

	
	/**
	 * This flag indicates if a selected annotation must be highlighted when opened in the editor
	 * */
	@Expose
	@SerializedName("editorHighlight")
	private boolean editorHighlight;
	
	/**
	 * This flag indicates if the editor should be the focused element on the screen
	 * */
	@Expose
	@SerializedName("focusEditor")
    private boolean focusEditor;
	
	 /**
	  * Both flags default to true for items opened from an annotation; callers change them with
	  * the setters.
	  */
	 public ItemAnnotationLinkBackContext(Item item)
	    {
	    	super(item);
	    	
	    	//default values of these flags, can be overridden explicitly
	    	this.setEditorHighlight(true);
	    	this.setFocusEditor(true);
	    }
	
	 /**
	  * Returns null rather than throwing when the JSON cannot be parsed, so callers must check for
	  * null.
	  */
	 public static ItemAnnotationLinkBackContext getItemAnnotationLinkBackContextFromJson(String json)
	 {
		 try {
			 return GsonUtil.getGson().fromJson(json, ItemAnnotationLinkBackContext.class);
		 }
		 catch(Exception ex)
		 {
			 System.out.println("Error parsing json into ItemAnnotationLinkBackContext:" + ex);
		 }
		 
		 return null;
	 }


	public boolean isEditorHighlight() {
		return editorHighlight;
	}


	public void setEditorHighlight(boolean editorHighlight) {
		this.editorHighlight = editorHighlight;
	}


	public boolean isFocusEditor() {
		return focusEditor;
	}


	public void setFocusEditor(boolean focusEditor) {
		this.focusEditor = focusEditor;
	}
}
