/*
 * Holds just a Name string for one breadcrumb step.
 */
package welvatec.common.modules.document.infos;

import welvatec.core.info.XDTO;

/** DTO (public fields, gson) */
public class XBreadCrumbInfo extends XDTO {

    private static final long serialVersionUID = 1L;

    public String Name;
}
