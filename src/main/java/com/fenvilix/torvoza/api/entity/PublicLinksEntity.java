/*
 * Shows the session user's public links as a folder by resolving each stored FileId against the
 * user's services when the folder is iterated. createFileIterable hands out a lazy iterator, so
 * createList runs only on the first hasNext or next. It runs again for every new iterator, which
 * fits requiresFullRefresh returning true.
 */
package com.fenvilix.torvoza.api.entity;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.EntityBase;
import com.fenvilix.torvoza.api.FileService;
import com.fenvilix.torvoza.api.NoSuchFileException;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.User;
import com.fenvilix.torvoza.api.iterator.LazyInitiatorIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * "Sent links" folder: the user's files whose public link is on.
 */
public class PublicLinksEntity extends EntityBase {

    private String name = "Sent links";

    private final TorvozaAPI session;

    public PublicLinksEntity(TorvozaAPI session) {
        this.session = session;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public TorvozaAPI getSession() {
        return session;
    }

    /**
     * The list is rebuilt from the links every time.
     */
    @Override
    public boolean requiresFullRefresh() {
        return true;
    }

    /**
     * Looks each link's file up on its service; links whose service or file is gone are left out.
     */
    private List<AbstractFile> createList() throws Exception {
        User user = session.getUser();
        List<AbstractFile> files = new ArrayList<AbstractFile>();
        // The links are copied before the walk, so the loop does not iterate the user's own list.
        // Each link is checked against every service, and a service is used only when both its id
        // and its device id equal the link's.
        for (FileId fileId : new ArrayList<FileId>(user.listPublicLinks())) {
            for (FileService service : user.listServices()) {
                if (service.getId().equals(fileId.getServiceId())
                        && service.getDeviceId().equals(fileId.getDeviceId())) {
                    try {
                        files.add(service.getFileByFileId(fileId.getFileId()));
                    } catch (NoSuchFileException e) {
                        // A missing file is logged at INFO and skipped, so one stale link does not
                        // empty the whole list. Any other exception escapes to
                        // createInnerIterator.
                        TorvozaAPI.getLogger().log(Level.INFO, "Linked file is gone: " + fileId.getFileId());
                    }
                }
            }
        }
        return files;
    }

    @Override
    public Iterable<AbstractFile> createFileIterable() {
        return new Iterable<AbstractFile>() {

            @Override
            public Iterator<AbstractFile> iterator() {
                return new LazyInitiatorIterator<AbstractFile>() {

                    @Override
                    protected Iterator<AbstractFile> createInnerIterator() {
                        try {
                            return createList().iterator();
                        } catch (Exception e) {
                            TorvozaAPI.getLogger().log(Level.SEVERE, "", e);
                            // Returning null makes LazyInitiatorIterator use an empty iterator, so
                            // a failed lookup gives an empty folder after a SEVERE log entry.
                            return null;
                        }
                    }
                };
            }
        };
    }
}
