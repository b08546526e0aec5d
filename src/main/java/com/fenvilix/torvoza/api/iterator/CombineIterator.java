package com.fenvilix.torvoza.api.iterator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Joins the neighbouring elements of a sorted iterator that compare equal into one element.
 *
 * @param <T> the joined element
 * @param <E> the elements of the sorted inner iterator
 */
public abstract class CombineIterator<T, E> implements Iterator<T> {

    private final Iterator<E> sortedInner;
    private Comparator<E> comparator;
    private E head;
    private boolean hasHead;

    public CombineIterator(Iterator<E> sortedInner) {
        this.sortedInner = sortedInner;
    }

    protected abstract Comparator<E> createComparator();

    /**
     * @param group one or more elements that compare equal
     */
    protected abstract T combine(List<E> group);

    @Override
    public boolean hasNext() {
        return hasHead || sortedInner.hasNext();
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // The comparator is made on the first next(), not in the constructor.
        if (comparator == null) {
            comparator = createComparator();
        }
        List<E> group = new ArrayList<E>();
        // The element held back by the previous call starts the new group.
        group.add(hasHead ? head : sortedInner.next());
        hasHead = false;
        head = null;
        while (sortedInner.hasNext()) {
            E item = sortedInner.next();
            // Each item is compared with the group's first element, and only neighbours are
            // joined. The inner iterator must be sorted so equal elements are adjacent, or they
            // end up in separate groups.
            if (comparator.compare(group.get(0), item) == 0) {
                group.add(item);
            } else {
                // The first non-matching element is held for the next call. That is why hasNext
                // also checks hasHead.
                head = item;
                hasHead = true;
                break;
            }
        }
        return combine(group);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
