package com.fenvilix.torvoza.api.iterator;

import java.util.Collections;
import java.util.Iterator;

/**
 * Creates its inner iterator on first use, so that building it costs nothing; a null inner
 * iterator is an empty one.
 */
public abstract class LazyInitiatorIterator<T> implements Iterator<T> {

    private Iterator<T> inner;

    protected abstract Iterator<T> createInnerIterator();

    private Iterator<T> inner() {
        if (inner == null) {
            Iterator<T> created = createInnerIterator();
            // The result is kept, so createInnerIterator runs only once, even when it returned
            // null.
            inner = created != null ? created : Collections.<T>emptyIterator();
        }
        return inner;
    }

    @Override
    public boolean hasNext() {
        return inner().hasNext();
    }

    @Override
    public T next() {
        return inner().next();
    }

    @Override
    public void remove() {
        // remove is passed on. What it does is up to the inner iterator.
        inner().remove();
    }
}
