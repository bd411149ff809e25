/*
 * Describes an action by id, a literal label and a label resource id.
 */
package com.oracle.ccs.mobile.android.ui.actionbar;

public interface IGeminiAction 
{
	public int getId();
	public String getLabel();
	public int getLabelResourceId();
}
