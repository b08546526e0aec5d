/*
 * Presents a virtual "Collaboration" folder that joins files from the albums the user owns with
 * files from albums shared with them, skipping shared-printer albums. From owned albums it keeps
 * only OwnerFile entries, and from shared albums only SharedFile entries. The two lists are merged
 * and sorted by name, ignoring case. The list is built through createList only from inside the
 * iterator that createFileIterable returns. Any failure is logged and gives a null inner iterator
 * instead of an exception.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.iterator.LazyInitiatorIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * "Collaboration" shared files list folder.
 *
 */
public class AlbumsList extends EntityBase {
    /**
     * The default display name, which setName can replace.
     */
    private String name = "Collaboration";

    private final TorvozaAPI session;

    private AlbumsList(TorvozaAPI session) {
        this.session = session;
    }

    /**
     * Acts as the only way to build an instance, since the constructor is private.
     */
    public static AlbumsList createCollaborationList(TorvozaAPI session) {
        return new AlbumsList(session);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each call queries the server again for owned albums, then shared albums, and for every
     * album's files; nothing is cached here.
     */
    private List<AbstractFile> createList() throws IOException, TorvozaException {
        List<AbstractFile> ownerCollaborations = listOwnerCollaborations(session);
        List<AbstractFile> sharedCollaborations = listSharedCollaborations(session);
        return mergeCollaborations(ownerCollaborations, sharedCollaborations);
    }

    private List<AbstractFile> mergeCollaborations(List<AbstractFile> ownerCollaborations,
                                                   List<AbstractFile> sharedCollaborations) {
        ArrayList<AbstractFile> list = new ArrayList<AbstractFile>();
        list.addAll(ownerCollaborations);
        list.addAll(sharedCollaborations);
        // Compares names ignoring case, so "beta" and "Alpha" sort as "Alpha", "beta". The sort is
        // stable, so equal names keep owner entries ahead of shared ones.
        Collections.sort(list, new Comparator<AbstractFile>() {
            @Override
            public int compare(AbstractFile file1, AbstractFile file2) {
                return file1.getName().compareToIgnoreCase(file2.getName());
            }

        });
        return list;
    }

    private List<AbstractFile> listOwnerCollaborations(TorvozaAPI session) throws IOException, TorvozaException {
        List<AbstractFile> filesList = new ArrayList<AbstractFile>();
        List<Album> albums = session.getUser().listOwnerAlbums();
        for (Album album : albums) {
            // Shared-printer albums are skipped, so their files never appear here.
            if (album.getType() != Album.Type.SHARED_PRINTER) {
                FilesList albumFiles = album.listSharedAlbumFiles();
                filesList.addAll(albumFiles);
            }
        }

        // keep only owner files
        Iterator<AbstractFile> iterator = filesList.iterator();
        while (iterator.hasNext()) {
            AbstractFile abstractFile = iterator.next();
            // Drops every entry from owned albums that is not an OwnerFile.
            if (!(abstractFile instanceof OwnerFile)) {
                iterator.remove();
            }
        }
        return filesList;
    }

    private List<AbstractFile> listSharedCollaborations(TorvozaAPI session) throws IOException, TorvozaException {
        List<AbstractFile> filesList = new ArrayList<AbstractFile>();
        List<Album> albums = session.getUser().listSharedAlbums();
        for (Album album : albums) {
            if (album.getType() != Album.Type.SHARED_PRINTER) {
                FilesList albumFiles = album.listSharedAlbumFiles();
                filesList.addAll(albumFiles);
            }
        }

        // keep only shared files
        Iterator<AbstractFile> iterator = filesList.iterator();
        while (iterator.hasNext()) {
            AbstractFile abstractFile = iterator.next();
            // Drops every entry from shared albums that is not a SharedFile.
            if (!(abstractFile instanceof SharedFile)) {
                iterator.remove();
            }
        }
        return filesList;
    }

    @Override
    public TorvozaAPI getSession() {
        return session;
    }

    @Override
    public boolean requiresFullRefresh() {
        // Always true for this folder.
        return true;
    }

    @Override
    public Iterable<AbstractFile> createFileIterable() {
        return new Iterable<AbstractFile>() {

            @Override
            public Iterator<AbstractFile> iterator() {
                // Each call to iterator() returns a new LazyInitiatorIterator, and its
                // createInnerIterator builds a fresh list through createList.
                return new LazyInitiatorIterator<AbstractFile>() {

                    @Override
                    protected Iterator<AbstractFile> createInnerIterator() {
                        List<AbstractFile> list;
                        try {
                            list = createList();
                        } catch (Exception e) {
                            TorvozaAPI.getLogger().log(Level.SEVERE, "", e);
                            list = null;
                        }
                        return list != null ? list.iterator() : null;
                    }
                };
            }
        };
    }
}
