package welvatec.common.modules.document.enums;

/** enum, serialized by constant name */
public enum XDocumentSearchOrder {
    SCORE_DESC
}
