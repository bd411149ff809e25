/*
 * Wraps an Otto bus so a set of subscribers can be detached and reattached together, only on the
 * main thread. register and unregister always update the remembered set but touch the bus only
 * while active. pause unregisters every remembered subscriber and resume registers them again. A
 * new instance starts inactive, so resume must be called before registered objects receive events.
 */
package com.oracle.ccs.documents.android.async;

import android.os.Looper;

import com.squareup.otto.Bus;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.Validate;

public final class ScopedBus implements BusPoster
{
    private final Bus bus;
    private final Set<Object> subscribers = new HashSet<>();
    /**
     * Makes pause and resume no-ops when repeated, so no object is registered or unregistered on
     * the bus twice in a row.
     */
    private boolean active = false;

    public ScopedBus(Bus bus)
    {
        this.bus = bus;
    }

    private static void validateIsMainThread()
    {
        Validate.isTrue(Looper.getMainLooper() == Looper.myLooper(), "Must be called only in main thread");
    }

    public ScopedBus()
    {
        this(BusProvider.eventBus());
    }

    public void register(Object object)
    {
        validateIsMainThread();
        this.subscribers.add(object);
        if (active)
        {
            this.bus.register(object);
        }
    }

    public void unregister(Object object)
    {
        validateIsMainThread();
        this.subscribers.remove(object);
        if (active)
        {
            this.bus.unregister(object);
        }
    }

    @Override
    public void post(Object object)
    {
        validateIsMainThread();
        this.bus.post(object);
    }

    public void pause()
    {
        validateIsMainThread();
        if (!active)
        {
            return;
        }
        active = false;
        for (Object arr : subscribers)
        {
            this.bus.unregister(arr);
        }
    }

    public void resume()
    {
        validateIsMainThread();
        if (active)
        {
            return;
        }
        active = true;
        for (Object arr : subscribers)
        {
            this.bus.register(arr);
        }
    }
}
