/*
 * Presents one month as a single folder built from the same-named month folders of several
 * services. The constructor copies the given list, and getName takes the first folder's name. The
 * file iterable chains each folder's own file iterable in list order, opening a folder's iterator
 * only when the one before it runs dry.
 */
package com.fenvilix.torvoza.api.media;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.EntityBase;
import com.fenvilix.torvoza.api.TorvozaAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One month of photos or videos: the month folders of that name on each service, whose files it
 * lists one folder after the other.
 */
public class CrossServiceEvent extends EntityBase {

    private final TorvozaAPI session;
    private final List<AbstractFile> events;

    /**
     * @param events one or more month folders of the same name
     */
    public CrossServiceEvent(TorvozaAPI session, List<AbstractFile> events) {
        this.session = session;
        // The copy keeps later changes to the caller's list out. getName needs at least one entry,
        // because an empty list makes events.get(0) throw.
        this.events = new ArrayList<AbstractFile>(events);
    }

    @Override
    public String getName() {
        return events.get(0).getName();
    }

    public List<AbstractFile> getEvents() {
        return Collections.unmodifiableList(events);
    }

    @Override
    public TorvozaAPI getSession() {
        return session;
    }

    @Override
    public boolean requiresFullRefresh() {
        return false;
    }

    @Override
    public Iterable<AbstractFile> createFileIterable() {
        return new Iterable<AbstractFile>() {
            @Override
            public Iterator<AbstractFile> iterator() {
                return new Iterator<AbstractFile>() {
                    private final Iterator<AbstractFile> folders = events.iterator();
                    private Iterator<AbstractFile> files = Collections.emptyIterator();

                    @Override
                    public boolean hasNext() {
                        // The loop skips empty folders. With folder A holding no files and folder
                        // B holding 3, the first hasNext replaces A's iterator with B's and
                        // returns true.
                        while (!files.hasNext() && folders.hasNext()) {
                            files = folders.next().createFileIterable().iterator();
                        }
                        return files.hasNext();
                    }

                    @Override
                    public AbstractFile next() {
                        // Calling hasNext first moves on to the next non-empty folder. When none
                        // is left, the call goes to the last iterator reached.
                        hasNext();
                        return files.next();
                    }
                };
            }
        };
    }
}
