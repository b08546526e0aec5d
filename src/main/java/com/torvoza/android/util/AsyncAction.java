package com.torvoza.android.util;

/**
 * Runnable whose outcome is delivered through {@link #onResult(Object)}.
 */
public abstract class AsyncAction<T> implements Runnable {

    /**
     * Performs the work and is expected to report its outcome through onResult.
     */
    public abstract void run();
    
    protected abstract void onResult(T result);
}
