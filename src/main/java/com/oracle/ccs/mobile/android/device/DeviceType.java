/*
 * Two device kinds whose toString returns a display label, "Phone" or "Tablet", instead of the
 * constant name.
 */
package com.oracle.ccs.mobile.android.device;

public enum DeviceType
{
    PHONE("Phone"), TABLET("Tablet");
    
    private String m_sId = null;
    
    DeviceType(String p_sId)
    {
        this.m_sId = p_sId;
    }
    
    public String toString()
    {
        return m_sId;
    }
    
}
