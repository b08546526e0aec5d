package com.fenvilix.torvoza.api.iterator;

import com.fenvilix.torvoza.api.FileService;
import com.fenvilix.torvoza.api.User;
import com.fenvilix.torvoza.api.service.ServiceUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Walks one iterator per online file service of the user. With a comparator the sorted streams
 * are merged, ties going to the earlier service; without one they follow one another. The
 * services are listed on first use, not when the iterator is built.
 */
public abstract class CrossServiceIterator<T> implements Iterator<T> {

    private final User user;
    private List<Iterator<T>> iterators;
    private Comparator<T> comparator;
    /** The next element of each iterator, looked at ahead when merging. */
    private List<T> heads;
    private List<Boolean> hasHeads;
    private int current;

    public CrossServiceIterator(User user) {
        this.user = user;
    }

    protected abstract Iterator<T> createIterator(FileService fs);

    /**
     * @return the order of the services' streams, or null to walk them one after another
     */
    protected Comparator<T> createComparator() {
        return null;
    }

    private void init() {
        // Runs only once. Later calls keep the services listed on first use.
        if (iterators != null) {
            return;
        }
        iterators = new ArrayList<Iterator<T>>();
        for (FileService fs : ServiceUtil.getOnlineFileServices(user)) {
            iterators.add(createIterator(fs));
        }
        comparator = createComparator();
        if (comparator != null) {
            heads = new ArrayList<T>();
            hasHeads = new ArrayList<Boolean>();
            // Each stream's first element is read ahead so the merge can compare heads.
            for (Iterator<T> it : iterators) {
                boolean has = it.hasNext();
                heads.add(has ? it.next() : null);
                hasHeads.add(has);
            }
        }
    }

    @Override
    public boolean hasNext() {
        init();
        if (comparator != null) {
            // Merging ends when no stream has a head left.
            return hasHeads.contains(Boolean.TRUE);
        }
        // Without a comparator the streams are drained in service order. current only moves
        // forward, past used-up streams.
        while (current < iterators.size()) {
            if (iterators.get(current).hasNext()) {
                return true;
            }
            current++;
        }
        return false;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        if (comparator == null) {
            // hasNext has already moved current to a stream with an element.
            return iterators.get(current).next();
        }
        int smallest = -1;
        for (int i = 0; i < heads.size(); i++) {
            // Strict < keeps the earlier service on ties. For example, equal heads at services 0
            // and 2 yield service 0's first.
            if (hasHeads.get(i) && (smallest < 0 || comparator.compare(heads.get(i), heads.get(smallest)) < 0)) {
                smallest = i;
            }
        }
        T result = heads.get(smallest);
        Iterator<T> it = iterators.get(smallest);
        // Refills the taken stream's head so it joins the next comparison.
        boolean has = it.hasNext();
        heads.set(smallest, has ? it.next() : null);
        hasHeads.set(smallest, has);
        return result;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
