package com.oracle.ccs.mobile;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.oracle.ccs.mobile.android.application.GlobalContext;

/**
 * The app-wide Volley request queue for batched social server calls. It is dropped on logout
 * ({@link #setInstanceToNull()}) and made again on the next use.
 */
public final class VolleySingleton {

    private static VolleySingleton s_instance;

    private final RequestQueue m_requestQueue;

    private VolleySingleton() {
        m_requestQueue = Volley.newRequestQueue(GlobalContext.getContext());
    }

    public static synchronized VolleySingleton getInstance() {
        if (s_instance == null) {
            s_instance = new VolleySingleton();
        }
        return s_instance;
    }

    /** Stops the queue, dropping what is still queued, and forgets it. */
    public static synchronized void setInstanceToNull() {
        if (s_instance != null) {
            s_instance.m_requestQueue.stop();
            s_instance = null;
        }
    }

    public <T> void addToRequestQueue(Request<T> request) {
        m_requestQueue.add(request);
    }
}
