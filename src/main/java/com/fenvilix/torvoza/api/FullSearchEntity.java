/*
 * A search-only entity with no storage of its own. Its name is empty, it is not a physical
 * container and it never asks for a full refresh. Creating a folder or file throws
 * TorvozaException, and createFileIterable returns null. Searching spreads the same criteria over
 * the services of the session's user through CrossServiceFileIterator.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.entity.Searchable;
import com.fenvilix.torvoza.api.iterator.CrossServiceFileIterator;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

public class FullSearchEntity implements Entity, Searchable {

    private final TorvozaAPI session;

    public FullSearchEntity(TorvozaAPI session) {
        this.session = session;
    }

    @Override
    public boolean requiresFullRefresh() {
        return false;
    }

    @Override
    public boolean isPhysicalContainer() {
        return false;
    }

    @Override
    public TorvozaAPI getSession() {
        return session;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public AbstractFile createFolder(String name, String id) throws IOException, TorvozaException {
        throw new TorvozaException("Feature not supported");
    }

    @Override
    public Iterable<AbstractFile> createFileIterable() {
        return null;
    }

    @Override
    public AbstractFile createFile(File file, String deviceUniqueId) throws IOException,
            TorvozaException {
        throw new TorvozaException("Feature not supported");
    }

    @Override
    public Iterable<AbstractFile> createSearch(final SearchCriteria searchCriteria) {
        return new Iterable<AbstractFile>() {

            public Iterator<AbstractFile> iterator() {
                // A new iterator, read from session.getUser() at that moment, is built on each
                // iterator() call, so the returned Iterable can be walked more than once.
                return new CrossServiceFileIterator(session.getUser()) {

                    @Override
                    protected Iterator<AbstractFile> createIterator(FileService service) {
                        // Each service runs its own search with the same criteria, and its results
                        // feed the cross-service iterator.
                        return service.createSearch(searchCriteria).iterator();
                    }

                };
            }

        };
    }

}
