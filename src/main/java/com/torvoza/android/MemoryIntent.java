package com.torvoza.android;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class MemoryIntent<T extends Serializable> extends Intent {
    private static final String KEY = "KEY";
    private T memoryInstance;
    /**
     * Static handoff slot; only the most recent instance is kept, so building two intents before
     * either is read loses the first.
     */
    private static Serializable MEMORY_INSTANCE;

    public MemoryIntent(Context packageContext, T t, Class<?> destinationClass) {
        super(packageContext, destinationClass);
        // Held in memory so the receiver gets the same object and need not deserialize it in the
        // same process.
        MEMORY_INSTANCE = t;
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
        if (MEMORY_INSTANCE != null) {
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
     * Updates the field and the extra but not the static slot.
     */
    protected void setInstance(T t) {
        memoryInstance = t;
        putExtra(KEY, t);
    }
}
