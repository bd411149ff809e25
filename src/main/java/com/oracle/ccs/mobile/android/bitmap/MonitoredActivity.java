package com.oracle.ccs.mobile.android.bitmap;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that tells listeners when it is destroyed, so that work it started in the
 * background can drop what it shows in it (see {@link BitmapUtil#startBackgroundJob}).
 */
public class MonitoredActivity extends Activity {

    /** Told when the activity is destroyed. */
    public interface LifeCycleListener {
        void onActivityDestroyed(MonitoredActivity activity);
    }

    private final List<LifeCycleListener> m_listeners = new ArrayList<>();

    public void addLifeCycleListener(LifeCycleListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        m_listeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener : new ArrayList<>(m_listeners)) {
            listener.onActivityDestroyed(this);
        }
    }
}
