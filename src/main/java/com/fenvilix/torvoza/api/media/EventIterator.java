/*
 * Turns the month folders from a CrossServiceEventIterator into CrossServiceEvent objects.
 * CombineIterator groups neighbouring folders whose names are equal, and each group is passed on
 * together with the session.
 */
package com.fenvilix.torvoza.api.media;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.iterator.CombineIterator;

import java.util.Comparator;
import java.util.List;

/**
 * Joins the month folders of the same name from several services into one event.
 */
public class EventIterator extends CombineIterator<CrossServiceEvent, AbstractFile> {

    private final TorvozaAPI session;

    public EventIterator(TorvozaAPI session, CrossServiceEventIterator it) {
        super(it);
        this.session = session;
    }

    @Override
    protected Comparator<AbstractFile> createComparator() {
        return new Comparator<AbstractFile>() {
            @Override
            public int compare(AbstractFile file1, AbstractFile file2) {
                // Only a result of zero matters for grouping, so this ascending order does not
                // clash with the descending source order. Two same-named folders from two services
                // become one event holding both.
                return file1.getName().compareTo(file2.getName());
            }
        };
    }

    @Override
    protected CrossServiceEvent combine(List<AbstractFile> events) {
        return new CrossServiceEvent(session, events);
    }
}
