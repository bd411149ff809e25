/*
 * Delivers events to an Otto bus on the Android main thread. Calls already on the main thread post
 * at once. Calls from other threads queue the event and send a message to this handler, whose
 * handleMessage drains the queue in order. The posting flag marks a delivery in progress, so
 * posters skip sending another message then.
 */
package com.oracle.ccs.documents.android.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.squareup.otto.Bus;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class MainThreadBusPoster extends Handler implements BusPoster
{
    private final Bus bus;

    public MainThreadBusPoster(Bus bus)
    {
        // Binding to the main looper makes handleMessage, and so each queued bus.post, run on the
        // main thread.
        super(Looper.getMainLooper());
        this.bus = bus;
    }

    private static boolean isMainThread()
    {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private final ConcurrentLinkedQueue<Object> eventQueue = new ConcurrentLinkedQueue<>();
    private volatile boolean posting = false;

    @Override
    public void post(Object event)
    {
        if (isMainThread())
        {
            bus.post(event);
        }
        else
        {
            eventQueue.offer(event);
            if (!posting)
            {
                sendMessage(obtainMessage());
            }
        }
    }

    @Override
    public void handleMessage(Message message)
    {
        Object event;
        while ((event = this.eventQueue.poll()) != null)
        {
            posting = true;
            this.bus.post(event);
            posting = false;
        }
    }
}
