package com.fenvilix.torvoza.api.iterator;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.User;

/**
 * Walks files across all the user's file services.
 */
public abstract class CrossServiceFileIterator extends CrossServiceIterator<AbstractFile> {

    /**
     * Subclasses supply the per-service file iterator and, optionally, the merge order.
     */
    public CrossServiceFileIterator(User user) {
        super(user);
    }
}
