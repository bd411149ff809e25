package oracle.webcenter.sync.data;

/**
 * Possible kinds of preview for a file
 */
public enum PreviewTypeEnum {
    image,
    html5,
    /**
     * The state used while the preview kind is not known. PreviewTypeResponse starts in this
     * state.
     */
    unknown
}
