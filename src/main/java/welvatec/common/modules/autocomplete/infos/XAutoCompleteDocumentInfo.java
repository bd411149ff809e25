package welvatec.common.modules.autocomplete.infos;


/** DTO (public fields, gson) */
public class XAutoCompleteDocumentInfo extends XAutoCompleteInfo {

    private static final long serialVersionUID = 1L;

}
