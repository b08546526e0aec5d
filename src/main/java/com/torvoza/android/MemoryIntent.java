package com.torvoza.android;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class MemoryIntent<T extends Serializable> extends Intent {
    private static final String KEY = "KEY";
    private static final String MEMORY_KEY = "MEMORY_KEY";
    private T memoryInstance;
    /**
     * Static handoff slot; only the most recent instance is kept, with the stamp of its intent, so
     * a receiver takes it only for that intent and otherwise reads the extra.
     */
    private static Serializable MEMORY_INSTANCE;
    private static long MEMORY_STAMP;

    public MemoryIntent(Context packageContext, T t, Class<?> destinationClass) {
        super(packageContext, destinationClass);
        // Held in memory so the receiver gets the same object and need not deserialize it in the
        // same process.
        MEMORY_INSTANCE = t;
        MEMORY_STAMP = System.nanoTime();
        putExtra(MEMORY_KEY, MEMORY_STAMP);
        memoryInstance = t;
        putExtra(KEY, t);
    }

    public MemoryIntent(Intent other) {
        super(other);
        // Called in the constructor so a rebuilt intent takes the pending static instance at once.
        getInstance();
    }

    @SuppressWarnings("unchecked")
    public T getInstance() {
        if (memoryInstance != null) {
            return memoryInstance;
        }
        // The in-memory instance is handed over once; afterwards fall back to the extra
        if (isWaitingInSlot()) {
            // Cleared after being taken, so a second receiver gets the deserialized extra instead,
            // which may be a separate copy.
            memoryInstance = (T) MEMORY_INSTANCE;
            MEMORY_INSTANCE = null;
        } else {
            memoryInstance = (T) getSerializableExtra(KEY);
        }
        return memoryInstance;
    }

    /**
     * Updates the field, the extra and, while this intent's instance is still waiting there, the
     * static slot.
     */
    protected void setInstance(T t) {
        memoryInstance = t;
        putExtra(KEY, t);
        if (isWaitingInSlot()) {
            MEMORY_INSTANCE = t;
        }
    }

    /**
     * Whether the static slot still holds this intent's instance, not yet taken by a receiver.
     */
    private boolean isWaitingInSlot() {
        return MEMORY_INSTANCE != null && getLongExtra(MEMORY_KEY, 0) == MEMORY_STAMP;
    }
}
