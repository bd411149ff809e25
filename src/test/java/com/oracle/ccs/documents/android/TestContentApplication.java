package com.oracle.ccs.documents.android;

import android.content.Context;

/**
 * The application for tests: the real start-up of {@link ContentApplication}, and a way to attach a
 * second instance as the system does before it installs the providers.
 */
public class TestContentApplication extends ContentApplication {

    public void attach(Context base) {
        attachBaseContext(base);
    }

    /** An application whose onCreate starts nothing, for tests of single classes. */
    public static class Bare extends TestContentApplication {
        @Override
        public void onCreate() {
        }
    }
}
