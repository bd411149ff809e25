/*
 * Pairs an XObjectInfo search result with its matching sync-data Item.
 */
package com.oracle.ccs.mobile.android.search;

import oracle.webcenter.sync.data.Item;

import welvatec.common.modules.object.infos.XObjectInfo;

public class XDocumentSearchResultInfo extends XObjectInfo {
    
    public Item Item;
}
