/*
 * Ten constants name flag, conversation, conference, document, download and upload categories.
 */
package com.oracle.ccs.mobile.android.notification;

enum HashType
{
    FLAG_FYI,
    FLAG_REPLY,
    FLAG_URGENT,
    FLAG_CLEARED,
    CONVERSATION,
    CONVERSATION_MEMBERSHIP,
    CONFERENCE,
    DOCUMENT,
    DOWNLOAD,
    UPLOAD
}
