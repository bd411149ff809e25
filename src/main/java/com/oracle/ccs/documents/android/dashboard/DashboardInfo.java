/*
 * Serializable snapshot of the numbers the dashboard shows: flag, approval, workflow task and
 * favorite counts, the new-mentions state and the quota figures. Quota is stored as a plain long
 * array and converted to and from QuotaInfo on each access. Two booleans record whether the
 * approval and workflow tiles should be shown.
 */
package com.oracle.ccs.documents.android.dashboard;

import java.io.Serializable;

public class DashboardInfo implements Serializable
{
    private int flagCount = 0;
    private int favoriteConversationsCount = 0;
    private int approvalsCount = 0;
    private boolean hasUnreadMentions = false;
    private int favoriteDocsCount = 0;
    /**
     * Holds four zeros until setQuotaInfo stores a converted QuotaInfo; getQuotaInfo builds a new
     * QuotaInfo from this array on every call.
     */
    private long[] quotaInfo = new long[]{0,0,0,0};
    /**
     * Starts at -1, the value that means no workflow task conversations, as described at
     * getWorkflowTasksCount.
     */
    private int workflowTasksCount = -1;
    private boolean showApprovalTile;
    private boolean showWorkflowTile;
        	 
    public int getFlagCount()
    {
        return flagCount;
    }
    
    public void setFlagCount(int flagCount)
    {
        this.flagCount = flagCount;
    }
    
    public boolean hasNewMentions()
    {
        return hasUnreadMentions;
    }    
    
    public void setHasNewMentions(boolean hasNewMentions)
    {
        this.hasUnreadMentions = hasNewMentions;
    }
    
    public int getApprovalsCount()
    {
    	return approvalsCount;
    }
    
    public void setApprovalsCount(int approvalsCount)
    {
    	// Setting any approvals count, even 0, also marks the approval tile as shown, and nothing
    	// in this class turns it off again.
    	this.showApprovalTile = true;
    	
        this.approvalsCount = approvalsCount;
    }
    
    // -1 means the user has no workflow task conversations, while 0, 1, 2, ... is the number of
    // workflow task conversations.
    public int getWorkflowTasksCount()
    {
    	return workflowTasksCount;
    }
    
    public void setWorkflowTasksCount(int workflowTasksCount)
    {
        this.workflowTasksCount = workflowTasksCount;
    }    
    
    public int getFavoriteConversationsCount()
    {
        return favoriteConversationsCount;
    }    
    
    public void setFavoriteConversationsCount(int favoriteConversationsCount)
    {
        this.favoriteConversationsCount = favoriteConversationsCount;
    }
    
    public int getFavoriteDocsCount()
    {
        return favoriteDocsCount;
    }    
    
    public void setFavoriteDocsCount(int favoriteDocsCount)
    {
        this.favoriteDocsCount = favoriteDocsCount;
    }    
    
    public QuotaInfo getQuotaInfo()
    {
        return new QuotaInfo(quotaInfo);
    }
    
    public void setQuotaInfo(QuotaInfo quotaInfo)
    {
        this.quotaInfo = quotaInfo.toLongArray();
    }
    
    public boolean showApprovalTile()
    {
    	return showApprovalTile;
    }

    public boolean showWorkflowTile() 
    {
    	return showWorkflowTile;
	}

	/**
	 * A one-way switch: the workflow tile flag can be turned on but never back off.
	 */
	public void setShowWorkflowTile() 
	{
		this.showWorkflowTile = true;
	}
}
