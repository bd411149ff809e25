package com.oracle.ccs.mobile.android.application.build;

/**
 * The build variant the app was made as (BuildConfig.BUILD_TYPE).
 */
public enum BuildType {
    DEBUG,
    RELEASE
}
