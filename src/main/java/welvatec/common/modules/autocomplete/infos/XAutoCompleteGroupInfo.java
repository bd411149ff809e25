package welvatec.common.modules.autocomplete.infos;


/** DTO (public fields, gson) */
public class XAutoCompleteGroupInfo extends XAutoCompleteInfo {

    private static final long serialVersionUID = 1L;

}
