/*
 * InvalidRequestException subtype that can keep the rejected annotation string and its format so
 * that a handler can report them.
 */
package oracle.webcenter.sync.exception;

import oracle.webcenter.sync.data.AnnotationInfoFormat;

public class InvalidAnnotationInfoStringException extends InvalidRequestException {

    private static final long serialVersionUID = 1L;

    private String annotationInfo;
    private AnnotationInfoFormat annotationInfoFormat;

    /**
     * Passes no message or cause to the parent, while the message-and-cause constructor leaves
     * both fields null, so each instance holds one kind of detail or the other.
     */
    public InvalidAnnotationInfoStringException(String annotationInfo, AnnotationInfoFormat annotationInfoFormat) {
        this.annotationInfo = annotationInfo;
        this.annotationInfoFormat = annotationInfoFormat;
    }

    public String getAnnotationInfo() {
        return this.annotationInfo;
    }

    public AnnotationInfoFormat getAnnotationInfoFormat() {
        return this.annotationInfoFormat;
    }

    public InvalidAnnotationInfoStringException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
