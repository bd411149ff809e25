/*
 * Sync exception with a fixed message saying that no network connection is available.
 */
package com.oracle.ccs.documents.android.api;

import oracle.webcenter.sync.exception.SyncException;

public final class ConnectivityException
    extends SyncException
{
    public ConnectivityException () {
        super ("There is no available network connection.", null);
    }
}
