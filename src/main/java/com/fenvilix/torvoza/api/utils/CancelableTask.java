package com.fenvilix.torvoza.api.utils;

import com.fenvilix.torvoza.api.TorvozaAPI;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * A one-shot task whose end state (success, error or cancel) is decided by whichever path first
 * sets doneLock; observers are notified on start and on that end.
 */
public abstract class CancelableTask extends Observable<CancelableTask> implements Runnable {

    /**
     * Only set when runImpl fails before the task was canceled or finished.
     */
    private Exception e;
    private volatile boolean started = false;
    private volatile boolean canceled = false;
    private volatile boolean success = false;
    private AtomicBoolean doneLock = new AtomicBoolean(false);

    /**
     * Swallows every exception; a failure after cancel is logged at INFO since it is expected
     * then.
     */
    @Override
    public void run() {
        try {
            runUnsafe();
        } catch (Exception e) {
            Level level = Level.SEVERE;
            if (canceled) {
                level = Level.INFO;
            }
            TorvozaAPI.getLogger().log(level, "", e);
        }
    }

    public final void runUnsafe() throws Exception {
        // The first notification is sent before started is set, so observers see started() as
        // false on it.
        notifyObservers(this);
        started = true;
        try {
            if (!canceled) {
                runImpl();
            }
        } catch (Exception e) {
            // A failure after cancel, or after another path finished the task, is dropped silently
            // and falls through to the cancel check.
            if (!canceled && doneLock.compareAndSet(false, true)) {
                this.e = e;
                notifyObservers(this);
                throw e;
            }
        }
        // Success is only recorded if no cancel got the lock first.
        if (doneLock.compareAndSet(false, true)) {
            success = true;
            notifyObservers(this);
        }
        // Throws whenever a cancel took the lock, even if runImpl had already completed or cancel
        // has not yet set its flag, so callers of runUnsafe can tell the two apart.
        if (!success) {
            throw new CancellationException("Canceled while running!");
        }
    }

    /**
     * if Task isn't done cancel it and notify observers
     */
    public void cancel() {
        // Only the first of cancel, success or failure wins; a later cancel does nothing and
        // notifies nobody.
        if (doneLock.compareAndSet(false, true)) {
            canceled = true;
            cancelImpl();
            notifyObservers(this);
        }
    }

    /**
     * @return true if {@link CancelableTask#cancel()} called, on done event
     */
    public boolean canceled() {
        return canceled;
    }

    /**
     * @return true if task was finished successfully.
     */
    public boolean finishedSuccessfuly() {
        return success;
    }

    /**
     * @return true if task is running now, either when it finished or canceled return false.
     */
    public boolean running() {
        return !done();
    }

    /**
     * @return true if task is done or canceled, false otherwise.
     */
    public boolean done() {
        return doneLock.get();
    }

    /**
     * @return true if task started to run, false otherwise, use this method when you need to redo something just if the task already ran.
     */
    public boolean started() {
        return started;
    }

    /**
     * if there was an exception in task {@link CancelableTask#runImpl()} will set that exception and notify listeners.
     * adding listener after done event may lead to missing the on done event.
     *
     * @return the exception in task, null if no exception happen.
     */
    public Exception getError() {
        return e;
    }

    protected abstract void cancelImpl();

    protected abstract void runImpl() throws Exception;
}
