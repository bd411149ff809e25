package welvatec.common.modules.search.infos;


/** DTO (public fields, gson) */
public class XSearchResultMessageInfo extends XSearchResultInfo {

    private static final long serialVersionUID = 1L;

}
