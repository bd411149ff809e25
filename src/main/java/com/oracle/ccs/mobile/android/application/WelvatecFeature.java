package com.oracle.ccs.mobile.android.application;

/**
 * This enum defines known main features of Welvatec.
 */
public enum WelvatecFeature {
    /**
     * Google Cloud Messaging feature.
     */
    GCM,

    /**
     * Support navigation feature.
     */
    SUPPORT_NAVIGATION_ITEM
 }
