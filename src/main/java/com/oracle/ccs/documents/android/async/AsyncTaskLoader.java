package com.oracle.ccs.documents.android.async;

import android.content.Context;

/**
 * An AsyncTaskLoader that loads when started and keeps its result: a started loader delivers the
 * kept result, or loads when it has none or its content changed; a reset drops the result.
 *
 * @param <D> the loaded data
 */
public abstract class AsyncTaskLoader<D> extends androidx.loader.content.AsyncTaskLoader<D> {

    private D result;
    private boolean hasResult;

    protected AsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            return;
        }
        result = data;
        hasResult = true;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (hasResult) {
            deliverResult(result);
        }
        if (takeContentChanged() || !hasResult) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        result = null;
        hasResult = false;
    }
}
