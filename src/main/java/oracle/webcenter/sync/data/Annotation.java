/*
 * Holds one annotation as a serializable object. The resource id and annotation id are fixed by
 * the constructor; every other field starts unset (null, 0 or false) and is filled through its
 * setter, with no checks. annotationInfo holds the parsed position, whose compareWith orders
 * annotations on a page, while isNewerThan orders them by create date.
 */
package oracle.webcenter.sync.data;

import java.util.Calendar;

/**
 * An annotation on a page of a file revision, with its position, creator and linked conversation
 * message.
 */
public class Annotation extends SyncDTO {
    private static final long serialVersionUID = 1L;

    /**
     * The identity pair is final and has no setter, so an annotation moved to another resource
     * needs a new object.
     */
    private final ResourceId resourceId;
    private final String annotationId;
    /**
     * Null until set; AnnotationInfo.toString turns it back into the text the server uses, and
     * createAnnotationInfo reads that text into the right subclass.
     */
    private AnnotationInfo annotationInfo;
    private User annotationCreator;
    private String annotationCreatorFullName;
    private String annotationCreatorLoginName;
    private Calendar annotationCreateDate;
    private long annotationFlags;
    private String conversationId;
    private String messageID;
    /**
     * Stays 0 when never set, so 0 also means "no page given".
     */
    private int pageNumber;
    private String renditionName;
    private String languageValue;
    private String languageVariationSetID;
    private String objectId;
    private String revisionId;

    /**
     * Neither id is checked here, so null ids are kept as given and come back from the getters.
     */
    public Annotation(ResourceId resourceId, String annotationId) {
        this.resourceId = resourceId;
        this.annotationId = annotationId;
    }

    public ResourceId getResourceId() {
        return resourceId;
    }

    public String getAnnotationId() {
        return annotationId;
    }

    public AnnotationInfo getAnnotationInfo() {
        return annotationInfo;
    }

    public void setAnnotationInfo(AnnotationInfo annotationInfo) {
        this.annotationInfo = annotationInfo;
    }

    public User getAnnotationCreator() {
        return annotationCreator;
    }

    public void setAnnotationCreator(User annotationCreator) {
        this.annotationCreator = annotationCreator;
    }

    public String getAnnotationCreatorFullName() {
        return annotationCreatorFullName;
    }

    public void setAnnotationCreatorFullName(String annotationCreatorFullName) {
        this.annotationCreatorFullName = annotationCreatorFullName;
    }

    public String getAnnotationCreatorLoginName() {
        return annotationCreatorLoginName;
    }

    public void setAnnotationCreatorLoginName(String annotationCreatorLoginName) {
        this.annotationCreatorLoginName = annotationCreatorLoginName;
    }

    public Calendar getAnnotationCreateDate() {
        return annotationCreateDate;
    }

    public void setAnnotationCreateDate(Calendar annotationCreateDate) {
        this.annotationCreateDate = annotationCreateDate;
    }

    public long getAnnotationFlags() {
        return annotationFlags;
    }

    public void setAnnotationFlags(long annotationFlags) {
        this.annotationFlags = annotationFlags;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getRenditionName() {
        return renditionName;
    }

    public void setRenditionName(String renditionName) {
        this.renditionName = renditionName;
    }

    public String getLanguageValue() {
        return languageValue;
    }

    public void setLanguageValue(String languageValue) {
        this.languageValue = languageValue;
    }

    public String getLanguageVariationSetID() {
        return languageVariationSetID;
    }

    public void setLanguageVariationSetID(String languageVariationSetID) {
        this.languageVariationSetID = languageVariationSetID;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getRevisionId() {
        return revisionId;
    }

    public void setRevisionId(String revisionId) {
        this.revisionId = revisionId;
    }

    /**
     * True when this annotation was created after the other; one without a create date is never
     * newer, and any dated one is newer than an undated one.
     */
    public boolean isNewerThan(Annotation other) {
        // An undated annotation returns false even against a null other, so two undated
        // annotations are never newer than each other.
        if (annotationCreateDate == null) {
            return false;
        }
        // A null other counts as older. For 10:00 against 09:00, after gives true; equal dates
        // give false in both directions.
        return other == null || other.annotationCreateDate == null || annotationCreateDate.after(other.annotationCreateDate);
    }
}
