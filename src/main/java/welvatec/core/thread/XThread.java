package welvatec.core.thread;

/**
 * A worker thread whose {@link #run()} calls {@link #execute()}; loops poll {@link #isRunning(long)}
 * until {@link #stopThread()}.
 */
public abstract class XThread extends Thread {

    private volatile boolean fRunning = true;

    private volatile boolean fSleeping;

    public abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } finally {
            fRunning = false;
        }
    }

    public boolean isRunning() {
        return fRunning;
    }

    /**
     * Waits {@code yieldMS} first (an interrupt ends the wait early).
     *
     * @return whether the thread should go on
     */
    public boolean isRunning(final long yieldMS) {
        if (fRunning && yieldMS > 0) {
            sleepQuietly(yieldMS);
        }
        return fRunning;
    }

    public boolean isSleeping() {
        return fSleeping;
    }

    public void stopThread() {
        fRunning = false;
        interrupt();
    }

    /** Sleeps; an interrupt only ends the sleep early. */
    public void sleep(final int ms) {
        sleepQuietly(ms);
    }

    private void sleepQuietly(final long ms) {
        fSleeping = true;
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // woken up early
        } finally {
            fSleeping = false;
        }
    }
}
