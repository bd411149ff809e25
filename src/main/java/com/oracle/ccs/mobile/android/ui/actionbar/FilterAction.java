/*
 * Pairs an action id with either a literal label or a string resource id for its label. The label
 * constructor leaves the resource id at -1, while the resource constructor leaves the label null.
 */
package com.oracle.ccs.mobile.android.ui.actionbar;

public class FilterAction implements IGeminiAction
{
    private String mLabel;
    private int mID;
    private int mLabelResourceId = -1;
    
	public FilterAction(int id, String label)
	{
		mID = id;
		mLabel = label;
	}
	
    public FilterAction(int id, int labelResourceId)
    {
        mLabel = null;
        mID = id;
        mLabelResourceId = labelResourceId;
    }
	
    /**
     * {@inheritDoc} */
	@Override
	public int getLabelResourceId()
	{
		return mLabelResourceId;
	}

	/**
	 * {@inheritDoc} */
	@Override
	public String getLabel() 
	{
		return mLabel;
	}

	/**
	 * {@inheritDoc} */
	@Override
	public int getId()
	{
		return mID;
	}

}
