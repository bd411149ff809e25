package com.oracle.ccs.mobile.android.bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stops bitmap decoding work that an activity started on its own threads.
 */
public final class BitmapManager {

    /** The threads an activity decodes on; held weakly. */
    public static class ThreadSet implements Iterable<Thread> {
        private final Set<Thread> m_threads = Collections.newSetFromMap(new WeakHashMap<Thread, Boolean>());

        public synchronized void add(Thread thread) {
            m_threads.add(thread);
        }

        @Override
        public synchronized Iterator<Thread> iterator() {
            return new java.util.ArrayList<>(m_threads).iterator();
        }
    }

    private static final BitmapManager s_instance = new BitmapManager();

    private BitmapManager() {
    }

    public static BitmapManager instance() {
        return s_instance;
    }

    /** Interrupts every thread of the set that is still running. */
    public void cancelThreadDecoding(ThreadSet threads) {
        for (Thread thread : threads) {
            if (thread.isAlive()) {
                thread.interrupt();
            }
        }
    }
}
