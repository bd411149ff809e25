package com.oracle.ccs.mobile.android.folder.util;

import java.util.List;

import welvatec.common.modules.document.infos.XBreadCrumbInfo;

/**
 * Helper class for constructing String representations of a Folder breadCrumb tree.
 *
 */
public final class BreadCrumbBuilder {

	private BreadCrumbBuilder(){
		//should never be instantiated
	}
	
    /**
     * Builds display String representation of folder bread crumb list, skipping the first item.  Functions like:
     * <pre>UserFolder > Documents > resume.pdf</pre>
     * Longer lists are shortened to the first item, "...", and the last two items.
     * 
     * @param breadCrumbList list of breadcrumb items
     * @return display String representation of folder bread crumb list
     */
    public static String getBreadCrumb(final List<XBreadCrumbInfo> breadCrumbList) {
        if (breadCrumbList == null) {
            return null;
        }
        // The first item is always dropped; a list with no other items gives an empty String.
        if (breadCrumbList.size() < 2) {
            return "";
        }
        List<XBreadCrumbInfo> crumbs = breadCrumbList.subList(1, breadCrumbList.size());
        StringBuilder breadCrumbBuffer = new StringBuilder(50);
        int size = crumbs.size();
        // For example, A, B, C, D, E drops A and leaves four crumbs, giving "B > ... > D > E".
        // Three or fewer crumbs are all joined.
        if (size > 3) {
            breadCrumbBuffer.append(crumbs.get(0).Name);
            breadCrumbBuffer.append(" > ... > ");
            breadCrumbBuffer.append(crumbs.get(size - 2).Name).append(" > ");
        } else {
            for (int i = 0; i < size - 1; i++) {
                breadCrumbBuffer.append(crumbs.get(i).Name).append(" > ");
            }
        }
        breadCrumbBuffer.append(crumbs.get(size - 1).Name);
        return breadCrumbBuffer.toString();
    }
}
