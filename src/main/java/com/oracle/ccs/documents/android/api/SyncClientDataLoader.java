package com.oracle.ccs.documents.android.api;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.oracle.ccs.documents.android.async.AsyncTaskLoader;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.exception.SyncException;

/**
 * Base data loader to run a {@link SyncClient} operation in the background thread in a {@link Loader} pattern (which survives activity changes such as rotations) and return the success/failure.
 */
public abstract class SyncClientDataLoader<D> extends AsyncTaskLoader<SyncClientDataLoader.Result<D>> {

    /** Logger. */
    protected static final Logger LOG = LogUtil.getLogger(SyncClientDataLoader.class);

    /**
     * Default error message id.
     * Never -1.
     */
    private final int defaultErrorMsg;

    /** Id of the server account to use. */
    private final String accountId;

    /**
     * Constructor.
     * <p/>The specific error message with be the generic version: {@link R.string#browse_error_generic}.
     * @param context Context to retrieve a loader manager for given activity/fragment at configuration/orientation changes.
     * @param accountId Id of the server account to use.
     */
    protected SyncClientDataLoader(Context context, String accountId) {
        this(context, accountId, R.string.browse_error_generic);
    }

    /** Constructor.
     * @param context Context to retrieve a loader manager for given activity/fragment at configuration/orientation changes.
     * @param accountId Id of the server account to use.
     * @param defaultErrorMsg Default user-friendly error message.
     *                        Never -1.
     */
    protected SyncClientDataLoader(Context context, String accountId, int defaultErrorMsg) {
        super(context);
        this.accountId = accountId;
        this.defaultErrorMsg = defaultErrorMsg;
    }

    /**
     * Sync and runtime exceptions never escape. Both become a Result carrying the failure, so
     * callbacks always get a Result.
     */
    @Override
    public final Result<D> loadInBackground() {
        long start = SystemClock.elapsedRealtime();
        try {
            // Runs before the client is fetched. A SyncException thrown here is reported the same
            // way as an operation failure.
            SyncClientManager.verifyConnectivity(getContext(), accountId);
            SyncClient client = SyncClientManager.getClient(accountId);
            D result = loadInBackground(client);
            return new Result<D>(result);
        } catch (SyncException e) {
            LOG.log(Level.WARNING, "Sync exception in " + this.getClass().getName(), e);
            // Unlike SyncClientAsyncTask, this broadcasts from the loader thread, and the failure
            // is still returned even for connection issues.
            SyncAsyncTaskFailure.handleNetworkConnectionOrServerIssue(e);
            return new Result<D>(handle(e));
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, "Runtime exception in " + this.getClass().getName(), e);
            // Runtime failures leave the connection state alone and always use the default
            // message.
            return new Result<D>(new SyncAsyncTaskFailure(defaultErrorMsg, e));
        }  finally{
            // Logged in finally so failed loads are timed too.
            long duration = SystemClock.elapsedRealtime() - start;
            LOG.log(Level.INFO, "[Performance] Loader " + this.getClass().getName() + " took "+duration+"ms");
        }
    }

    /**
     * Possible to delegate implementation of handling for possible generic exception cases potentially done by the operation.
     * @param e Exception.
     * @return exception to report to component queue caller or super's return to rely on generic error handling for most cases.
     */
    protected SyncAsyncTaskFailure handle(SyncException e) {
        // Uses the exception-specific message when one is known, otherwise defaultErrorMsg.
        return new SyncAsyncTaskFailure(e, defaultErrorMsg);
    }

    /**
     * This is the only method that occurs on a background thread.
     * This is where all the long running blocking work happens.
     * <p>Example of instantiation/use in code:
     * <pre>
     * getLoaderManager().initLoader(1, null, new SyncClientDataLoader.SimpleCallbacks<ItemRecord>() {
     *             public SyncClientDataLoader<ItemRecord> onCreateLoader(int id, Bundle args) {
     *                 return new SyncClientDataLoader<ItemRecord>(BrowseActivity.this, accountId) {
     *                     protected ItemRecord loadInBackground(SyncClient syncClient) throws SyncException {}
     *                 };
     *             }
     *      public void onLoadSuccess(ItemRecord data) {
     *                 //Update record if not null.
     *             }
     *                     });
     * </pre>
     * @return result of the operation or null if a failure occurred.
     */
    protected abstract D loadInBackground(SyncClient syncClient) throws SyncException;
    
    /**
     * Result data or error of the asynchronous data loader operation.
     */
    public static final class Result<D> {
        /** Operation result or null if {@link #error} is not null. */
        public final D data;
        
        /** Error or null in case of success. */
        public final SyncAsyncTaskFailure error;

        /**
         * Counts as success even when the loaded data is null.
         */
        private Result(D data) {
            this.data = data;
            this.error = null;
        }

        private Result(SyncAsyncTaskFailure error) {
            this.data = null;
            this.error = error;
        }

        /**
         * Success depends on error alone, never on data.
         */
        public boolean isSuccess() {
            return error == null;
        }
    }


    /**
     * Callbacks to invoke when the loader has finished.
     */
    public static abstract class Callbacks<D> implements LoaderManager.LoaderCallbacks<Result<D>> {

        @Override
        public abstract SyncClientDataLoader<D> onCreateLoader(int id, Bundle args);
        
        /** Invoked upon completion of the callback operation.
         * Provide success/failure in result object. */
        public abstract void onLoadFinished(Result<D> result);
        
        /**
         * Adapts the LoaderManager callback, so subclasses implement only the Result overload.
         */
        @Override
        public final void onLoadFinished(Loader<Result<D>> loader, Result<D> result) {
            onLoadFinished(result);
        }

        @Override
        public void onLoaderReset(Loader<Result<D>> loader) {
            // Override this method for any cleanup
        }
    }

    /**
     * Simple callbacks: successful loads go to onLoadSuccess, failed ones to onLoadFailure.
     */
    public static abstract class SimpleCallbacks<D> extends Callbacks<D> {
        /** Called when the data has been loaded successfully. Implement this. */
        public abstract void onLoadSuccess(D data);
        
        /**
         * Empty by default; subclasses override it as needed.
         */
        public void onLoadFailure(SyncAsyncTaskFailure failure) {
            // Empty.
        }
        
        @Override
        public final void onLoadFinished(Result<D> result) {
            // Only successful results reach onLoadSuccess. Null data is passed through as is.
            if (result.isSuccess()) {
                onLoadSuccess(result.data);
            } else {
                onLoadFailure(result.error);
            }
        }
        
    }
}
