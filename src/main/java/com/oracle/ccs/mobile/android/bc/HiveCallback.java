/*
 * Registers for hive module events and drops every one of them. Each of the nine handlers is
 * empty. No cache, database or activity is touched when a hive changes, or when users enter or
 * exit it.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;

import welvatec.client.modules.hive.XHiveModuleClientEvents;
import welvatec.common.modules.hive.infos.XHiveInfo;
import welvatec.common.modules.user.infos.XUserInfo;

/**
 * Has no fields of its own; all state it could use comes from BaseCallback, and none of it is read
 * here.
 */
public final class HiveCallback
    extends BaseCallback
    implements XHiveModuleClientEvents
{
    public HiveCallback(Application application)
    {
        super(application);
    }

    /**
     * Name, update, state and configuration events get the same empty handling as the enter and
     * exit events below.
     */
    @Override
    public void notifyHiveNameChanged(XHiveInfo hive)
    {
        // Deliberately do nothing
    }

    @Override
    public void notifyHiveUpdated(XHiveInfo hive)
    {
        // Deliberately do nothing
    }

    @Override
    public void notifyHiveStateChanged(XHiveInfo hive)
    {
        // Deliberately do nothing
    }

    @Override
    public void notifyHiveConfigurationUpdated(XHiveInfo hive)
    {
        // Deliberately do nothing
    }

    @Override
    public void notifyHiveEntering(XHiveInfo hive, XUserInfo user)
    {
        // Deliberately do nothing
    }

    @Override
    public void notifyHiveEntered(XHiveInfo hive, XUserInfo user)
    {
        // Deliberately do nothing
    }

    @Override
    public void notifyHiveExiting(XHiveInfo hive, XUserInfo user)
    {
        // Deliberately do nothing
    }

    @Override
    public void notifyHiveExited(XHiveInfo hive, XUserInfo user)
    {
        // Deliberately do nothing
    }

    @Override
    public void notifyHiveExit(XHiveInfo hive)
    {
        // Deliberately do nothing
    }
}
