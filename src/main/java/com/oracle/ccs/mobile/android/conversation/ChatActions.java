package com.oracle.ccs.mobile.android.conversation;

/**
 * Object to convey the user rights for a selected entity.
 */
public class ChatActions {
    /**
     * Scope to comment.
     */
    public boolean Commentable = false;
    
    /**
     * Scope to star.
     */
    public boolean Starable = false;

    /**
     * Scope to flag.
     */
    public boolean Flaggable = false;

    /**
     * Scope to like.
     */
    public boolean Likeable = false;

    /**
     * Scope to edit.
     */
    public boolean Editable = false;
    /**
     * Scope to remove.
     */
    public boolean Removable = false;

    /**
     * Scope to download.
     */
    public boolean Downloadable = false;

    /**
     * Scope to share.
     */
    public boolean Shareable = false;

    /**
     * Scope to see conversation participants.
     */
    public boolean HasParticipants = false;

    /**
     * Scope to mark as read.
     */
    public boolean Markable = false;

    /**
     * Scope to unmark as read.
     */
    public boolean Unmarkable = false;
    
    /**
     * Denotes whether the file is a cloud service document
     */
    public boolean IsCloudServiceDoc = false;
}
