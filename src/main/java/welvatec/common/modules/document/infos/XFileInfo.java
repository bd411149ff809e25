package welvatec.common.modules.document.infos;


/** DTO (public fields, gson) */
public class XFileInfo extends XDocumentInfo {

    private static final long serialVersionUID = 1L;

}
