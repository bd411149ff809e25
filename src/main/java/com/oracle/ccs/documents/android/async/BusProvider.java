/*
 * Holds the app-wide Otto bus and a poster for it, and runs background work whose outcome is
 * delivered as an event through that poster.
 */
package com.oracle.ccs.documents.android.async;

import com.squareup.otto.Bus;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class BusProvider {
	private static final Bus busSingleton = new Bus();
	private static final BusPoster mainThreadPoster = new MainThreadBusPoster(busSingleton);
	
	private static final Executor defaultExecutor = Executors.newCachedThreadPool();
	
	/**
     * Gets the singleton event bus.
     */
    public static Bus eventBus() {
        return busSingleton;
    }

    /**
     * Gets the singleton main thread poster.
     */
    public static BusPoster mainThreadPoster() {
        return mainThreadPoster;
    }
    
   /**
    * After the task runs, the Runnable object itself is posted as the event, so subscribers
    * receive the task instance and can read any results it stored.
    */
   public static void executeForEvent(final Executor executor, final Runnable task) {
       executor.execute(new Runnable() {
			public void run() {
				task.run();
				mainThreadPoster.post(task);
			}
       });
   }

  public static void executeForEvent(final Runnable task) {
      executeForEvent(defaultExecutor, task);
  }
   
  /**
   * Only a non-null result is posted; an exception from call is swallowed, so a failed task
   * produces no event at all.
   */
  public static void executeForEvent(final Executor executor, final Callable<?> task) {
      executor.execute(new Runnable() {
			public void run() {
				try {
					Object result = task.call();
					if (result != null) {
						mainThreadPoster.post(result);
					}
				}
				catch(Exception e) {
					// Do nothing.
				}
			}
      });
  }

 public static void executeForEvent(final Callable<?> task) {
     executeForEvent(defaultExecutor, task);
 }
    
    private BusProvider(){}
}
