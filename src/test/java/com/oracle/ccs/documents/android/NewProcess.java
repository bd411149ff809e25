package com.oracle.ccs.documents.android;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test's app starts as Android starts it, in a new process. Robolectric creates a new application for each
 * test but keeps the classes' static fields, and {@link LocalBroadcastManager} keeps its one instance there: that
 * instance would still hand an earlier test's application and receivers every broadcast of the new app.
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }
}
