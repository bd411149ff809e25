/*
 * Invalid-request exception that tags a rejected name with a category from InvalidNameCauseEnum.
 * Constructors that take no category set INVALID_NAME_UNKNOWN, so the category is null only when
 * the three-argument form is given null.
 */
package oracle.webcenter.sync.exception;

public class InvalidNameException extends InvalidRequestException {

    public enum InvalidNameCauseEnum {
        INVALID_NAME_TOO_LONG,
        INVALID_NAME_INVALID_CHARS,
        INVALID_NAME_START_WITH_SPACE,
        INVALID_NAME_END_WITH_SPACE,
        INVALID_NAME_SPACE_IN_MIDDLE,
        INVALID_NAME_INTERNAL_WORD,
        INVALID_NAME_EMPTY,
        INVALID_NAME_UNKNOWN
    }
    private static final long serialVersionUID = 1L;
    
    private InvalidNameCauseEnum issue;
    
    public InvalidNameException() {
        this.issue = InvalidNameCauseEnum.INVALID_NAME_UNKNOWN;
    }

    public InvalidNameException(String reason, Throwable cause) {
        super(reason, cause);
        this.issue = InvalidNameCauseEnum.INVALID_NAME_UNKNOWN;
    }    
    
    public InvalidNameException(String reason, InvalidNameCauseEnum issue, Throwable cause) {
        super(reason, cause);
        this.issue = issue;
    }
    
    public InvalidNameCauseEnum getInvalidNameIssue() {
        return this.issue;
    }
    
}
