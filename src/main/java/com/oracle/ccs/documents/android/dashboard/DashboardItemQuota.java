/*
 * Two-column quota tile whose QuotaInfo the adapter draws as a line chart with space totals.
 */
package com.oracle.ccs.documents.android.dashboard;

public class DashboardItemQuota extends AbstractDashboardItem
{
    private QuotaInfo quotaInfo;
    
    DashboardItemQuota(int inItemId, int inItemLabelResourceId)
    {
        super(inItemId, inItemLabelResourceId, Type.QUOTA);
        this.setColSpan(2);
        // Stays null until setDocsQuotaInformation is called; the adapter reads its fields when
        // binding, so it must be set first.
        this.quotaInfo = null;
    }
    
    public QuotaInfo getDocsQuotaInformation()
    {
        return this.quotaInfo;
    }
    
    public void setDocsQuotaInformation(QuotaInfo quotaInfo)
    {
        this.quotaInfo = quotaInfo;
    }    
}
