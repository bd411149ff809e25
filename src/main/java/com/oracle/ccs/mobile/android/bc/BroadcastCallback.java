/*
 * Shows each server broadcast message to the user. OSNIntentGenerator wraps the message text in an
 * intent, which is started as an activity from the application context held in BaseCallback.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;
import android.content.Intent;

import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;

import welvatec.client.modules.broadcast.XBroadcastModuleClientEvents;

public final class BroadcastCallback extends BaseCallback implements XBroadcastModuleClientEvents {

    public BroadcastCallback(Application application) {
        super(application);
    }

    @Override
    public void notifyBroadcast(final String message) {

        Intent messageIntent =
                OSNIntentGenerator.buildIntentForSystemMessageDialog(message);

        m_context.startActivity(messageIntent);
    }

}
