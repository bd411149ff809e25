/*
 * Adds no fields and reuses the inherited paging, text and sort settings.
 */
package welvatec.common.modules.search.infos;


/** DTO; arg XSearchModule.searchGroups */
public class XGroupSearchFilterInfo extends XAbstractSearchFilterInfo {

    private static final long serialVersionUID = 1L;

}
