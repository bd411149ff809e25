/*
 * Records where a user currently is: a conversation, a document or a hashtag, each set by its own
 * constructor together with a matching LocationType. equals and hashCode examine the entered
 * object in the same order, conversation then document then hashtag, so two locations holding
 * equal entries hash alike.
 */
package com.oracle.ccs.mobile;

import java.io.Serializable;

public class UserLocation implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
    
    public Conversation EnteredConversation;
    public Document EnteredDocument;
    public Hashtag EnteredHashtag;
    /**
     * Each constructor sets this together with exactly one Entered field.
     */
    public LocationType Type;
    
    public UserLocation(Conversation conversation) {
        this.EnteredConversation = conversation;
        this.Type= LocationType.CONVERSATION;
    }
    
    public UserLocation(Document document) {
        this.EnteredDocument= document;
        this.Type= LocationType.DOCUMENT;
    }

    public UserLocation(Hashtag hashtag) {
        this.EnteredHashtag = hashtag;
        this.Type = LocationType.HASHTAG;
    }

    /**
     * A hashtag location has no name here and returns null, and documents use their Name field
     * rather than a getter.
     */
    public String getName() {
        if(EnteredConversation!=null) {
            return EnteredConversation.getName();
        }
        if(EnteredDocument!=null) {
            return EnteredDocument.Name;
        }
        return null;
    }
    /**
     * Compares by conversation if one is set, otherwise by document, otherwise by hashtag. Type
     * is not compared. A location with no entry set equals nothing.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        if (!(other instanceof UserLocation)) {
            return false;
        }
        UserLocation otherLocation = (UserLocation)other;
        if (EnteredConversation!=null) {
            // Delegates to Conversation.equals, which receives null when the other location holds
            // no conversation.
            return this.EnteredConversation.equals(otherLocation.EnteredConversation);
        }
        if (EnteredDocument!=null) {
            return this.EnteredDocument.equals(otherLocation.EnteredDocument);
        }
        if (EnteredHashtag!=null) {
            return this.EnteredHashtag.equals(otherLocation.EnteredHashtag);
        }
        
        return false;
    }
    
    
    @Override
    public int hashCode() {
        if (EnteredConversation!=null) {
            return this.EnteredConversation.hashCode();
        }
        if (EnteredDocument!=null) {
            return this.EnteredDocument.hashCode();
        }
        if (EnteredHashtag!=null) {
            return this.EnteredHashtag.hashCode();
        }
        
        // When nothing is set, falls back to the identity hash.
        return super.hashCode();
    }

}
