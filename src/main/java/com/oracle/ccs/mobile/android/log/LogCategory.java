/*
 * Lists the logger names the application configures. LogUtil passes each constant's category
 * string to Logger.getLogger, so these strings must match the names that code logs under.
 */
package com.oracle.ccs.mobile.android.log;

public enum LogCategory
    {
        OSN("osn"),
        PERF("Performance"),
        OSN_API("osn-api"),
        CAAS_SDK("caas-sdk"),
        OSN_TEST("osn-test");
        
        public static final String LOG_PREFIX = "";
        
        
        private LogCategory(String category)
        {
            this.category = category;
        }
        
        private String category;
        
        public String getCategory() { return this.category; }
    }
