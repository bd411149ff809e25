/*
 * Base tile for the dashboard grid. It holds an id, a Type the list adapter uses to pick a view, a
 * label resolved once from a string resource, a column span and a position.
 */
package com.oracle.ccs.documents.android.dashboard;

import com.oracle.ccs.mobile.android.application.GlobalContext;

/**
 * Represents items that appear on the dashboard
 *
 */
public class AbstractDashboardItem
{
    /**
     * The adapter gives QUOTA, MENTIONS and HEADER their own views and shares one quick link view
     * between both favorites values; every other value gets the simple count view.
     */
    public enum Type
    {
        APPROVALS,
        FLAGS,
        FAVORITE_DOCS,
        FAVORITE_CONVERSATIONS,
        MENTIONS,
        WORKFLOW_TASKS,
        QUOTA,
        HEADER;    
    }
    
    private int id;
    private Type type;
    private String label;    
    private int position;
    private int colSpan = 1;

    
    AbstractDashboardItem(int inItemId, int inItemLabelResourceId,Type type)
    {
        id = inItemId;
        
        // The label is resolved eagerly through the global context, which must already be set when
        // any tile is built.
        this.label = GlobalContext.getContext().getString(inItemLabelResourceId);
        this.type = type;
        // -1 marks a tile that has no position assigned yet.
        this.position = -1;
    }
    
    public int getId()
    {
        return id;
    }

    public int getColSpan()
    {
        return colSpan;
    }

    public void setColSpan(int colSpan)
    {
        this.colSpan = colSpan;
    }
    
    public String getLabel()
    {
        return label;
    }
    
    public Type getType()
    {
        return type;
    }    
    
    public int getPosition()
    {
    	return position;
    }
    
    public void setPosition(int position)
    {
    	this.position = position;
    }
}
