/*
 * A SearchView that changes how Back is handled while its suggestion popup is showing, so the
 * first Back press can dismiss the keyboard.
 */
package com.oracle.ccs.mobile.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

public class CustomSearchView extends SearchView
{
    public CustomSearchView (Context context)
    {
	super (context);
    }
    
    public CustomSearchView (Context context, AttributeSet attrs)
    {
	super (context, attrs);
    }
    
    @Override
    public boolean dispatchKeyEventPreIme (KeyEvent event)
    {
	// Only Back with the suggestion popup showing is handled here. The down event, and an up event
	// that hides the keyboard, return false without reaching super. An up event that finds no
	// keyboard to hide falls through to super.
	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
	{
	    // Text field of the SearchView
	    AutoCompleteTextView mSearchText = (AutoCompleteTextView) this.findViewById(this.getResources().getIdentifier("android:id/search_src_text", null, null));

	    if (mSearchText.isPopupShowing())
	    {
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
		    InputMethodManager mgr = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    // findFocus must return a view here, because the window token comes from the focused
		    // child.
		    if (mgr.hideSoftInputFromWindow(this.findFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS))
		    {
			return false;
		    }
		}
		else if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
		    return false;
		}
	    }
	}

	return super.dispatchKeyEventPreIme (event);
    }



}
