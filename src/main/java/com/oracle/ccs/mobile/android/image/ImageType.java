/*
 * Categories of image a key can describe, from users to documents.
 */
package com.oracle.ccs.mobile.android.image;

/**
 * Supported Image Types
 * 
 */
public enum ImageType {
    USER,
    OUTSIDER,
    EXTERNAL,
    STUB,
    GROUP,
    DOCUMENT
}
