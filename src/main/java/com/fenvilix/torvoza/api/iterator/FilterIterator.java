/*
 * Wraps an iterator and reads ahead until isAccepted passes, holding that one match in nextItem
 * until next hands it out.
 */
package com.fenvilix.torvoza.api.iterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Hands on only the elements of the inner iterator that {@link #isAccepted} accepts.
 */
public abstract class FilterIterator<T> implements Iterator<T> {

    private final Iterator<T> inner;
    private T nextItem;
    private boolean hasNextItem;

    public FilterIterator(Iterator<T> inner) {
        this.inner = inner;
    }

    protected abstract boolean isAccepted(T t);

    @Override
    public boolean hasNext() {
        // Rejected elements are consumed and dropped. Repeated hasNext calls do not move on once a
        // match is held, because hasNextItem ends the loop.
        while (!hasNextItem && inner.hasNext()) {
            T candidate = inner.next();
            if (isAccepted(candidate)) {
                nextItem = candidate;
                hasNextItem = true;
            }
        }
        return hasNextItem;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        hasNextItem = false;
        T result = nextItem;
        // Clearing the held reference releases the element. Whether a match is held is tracked by
        // hasNextItem, not by nextItem, so null elements still pass through.
        nextItem = null;
        return result;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
