/*
 * Holds the state shared by paged data managers: page size, cache expiry, fetch-progress flags, a
 * connection State with an optional error message, and an observable that notifies registered
 * DataSetObservers. Subclasses provide storage and fetching through get, size, ensureItemAvailable
 * and refresh. checkForNetworkConnection maps the subclass's ConnectionState onto State. When the
 * connection is lost, it also clears the data and invalidates the observers.
 */
package com.oracle.ccs.documents.android.ui.lists;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.format.DateUtils;

import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.Serializable;

/**
 * Stripped down data manager for use mainly with RecyclerViews but not limited
 * in applicability only to those Views.
 */
public abstract class AbstractDataManager implements Serializable {
    /**
     * Five minutes, which is 300000 ms; the two-argument-free constructor uses this together with
     * a page size of 20.
     */
    public static final long DEFAULT_EXPIRY_TIME = 5 * DateUtils.MINUTE_IN_MILLIS;
    public static final int DEFAULT_PAGE_SIZE = 20;
    private String errorMessage;

    public enum State {
        INITIAL, CONNECTED, NO_NETWORK, LOCAL, ERROR, CREDENTIALS_ERROR;
    }

    private State state = State.INITIAL;

    private final Context appContext;
    protected int pageSize;

    protected boolean endOfFetch = false;
    protected boolean isFirstFetchDone = false;
    protected final long expiry;
    /**
     * Zero means no retrieval has been recorded; clear(boolean) resets it to zero.
     */
    protected long timeRetrievedMillis = 0;

    protected final RecyclerViewDataManagerObservable dataSetObservable = new RecyclerViewDataManagerObservable();

    protected AbstractDataManager(final Context context, final int pageSize, final long expiry) {
        // Only the application context is kept, so the manager never holds on to the context it
        // was given, such as an activity.
        this.appContext = context.getApplicationContext();
        this.pageSize = pageSize;
        this.expiry = expiry;
    }

    protected AbstractDataManager(final Context context) {
        this(context, DEFAULT_PAGE_SIZE, DEFAULT_EXPIRY_TIME);
    }

    protected Context getContext() {
        return appContext;
    }

    public abstract Object get(final int position);

    public void registerDataSetObserver(final DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(final DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }

    public void notifyDataSetInvalidated() {
        dataSetObservable.notifyInvalidated();
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(final int pageSize) {
        this.pageSize = pageSize;
    }

    public long getExpiry() {
        return expiry;
    }

    public long getTimeRetrievedMillis() {
        return timeRetrievedMillis;
    }

    public boolean isFirstFetchDone() {
        return this.isFirstFetchDone;
    }

    public boolean isFetchDone() {
        return endOfFetch;
    }

    protected void setFetchDone(final boolean done) {
        endOfFetch = done;
    }

    public abstract int size();

    public void endAnyExecutingTasks() {
    }

    public abstract boolean ensureItemAvailable(int visibleEntry);

    public abstract int getIndexForPreview(Object preview);

    public abstract boolean contains(Object item);

    /**
     * Resets with endOfFetch false, so more data may be fetched, and then notifies observers. The
     * one-argument overload sends no notification, so its callers must notify themselves.
     */
    public void clear() {
        clear(false);

        notifyDataSetChanged();
    }

    public void clear(final boolean endOfFetch) {
        this.endOfFetch = endOfFetch;
        timeRetrievedMillis = 0L;
    }

    protected abstract ConnectionState getServerConnectionState();

    protected abstract boolean isServerConnected();

    /**
     * DISCONNECTED and NETWORK_UNAVAILABLE each set an error state with a message and call
     * clear(true), so isFetchDone reports true. They then invalidate observers. CONNECTED sets the
     * state and drops any previous message. Any value not listed leaves both state and message
     * unchanged.
     */
    protected void checkForNetworkConnection() {
        final ConnectionState cs = getServerConnectionState();

        switch (cs) {
            case DISCONNECTED:
                setState(State.ERROR, getContext().getString(R.string.no_connection_server_unavailable));
                clear(true);

                notifyDataSetInvalidated();
                break;

            case NETWORK_UNAVAILABLE:
                setState(State.NO_NETWORK, getContext().getString(R.string.no_connection_no_internet));
                clear(true);

                notifyDataSetInvalidated();
                break;

            case CONNECTED:
                setState(State.CONNECTED);
                break;
        }
    }

    public State getState() {
        return state;
    }

    /**
     * Clears the message, so getErrorMessage returns null after a state set without one.
     */
    protected void setState(final State state) {
        this.state = state;
        this.errorMessage = null;
    }

    protected void setState(final State state, final String errorMessage) {
        this.state = state;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public abstract void refresh(final boolean backFromPreview);

    public void refresh() {
        refresh(false);
    }

    /**
     * Adds a count of registered observers, read from the protected observer list inherited from
     * Observable.
     */
    public final class RecyclerViewDataManagerObservable extends DataSetObservable {
        protected RecyclerViewDataManagerObservable() {
        }

        public int size() {
            return mObservers.size();
        }
    }
}
