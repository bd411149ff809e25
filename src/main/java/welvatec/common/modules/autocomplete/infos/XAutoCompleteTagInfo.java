package welvatec.common.modules.autocomplete.infos;


/** DTO (public fields, gson) */
public class XAutoCompleteTagInfo extends XAutoCompleteInfo {

    private static final long serialVersionUID = 1L;

}
