/*
 * Shows several albums of the same name from different services as one read-only album. It keeps
 * the grouped entries and answers listFiles by querying each one in turn and joining the results;
 * every other operation returns a fixed value or throws. Changes and service-specific queries
 * throw the checked TorvozaException. Calls that would need a single device, service or URL throw
 * an unchecked RuntimeException.
 */
package com.torvoza.android.music;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.Album;
import com.fenvilix.torvoza.api.Device;
import com.fenvilix.torvoza.api.FileService;
import com.fenvilix.torvoza.api.FilesList;
import com.fenvilix.torvoza.api.OwnerFile;
import com.fenvilix.torvoza.api.TorvozaException;
import com.fenvilix.torvoza.api.Progress;
import com.fenvilix.torvoza.api.SearchCriteria;
import com.fenvilix.torvoza.api.SortCriteria;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

public class JointAlbum extends OwnerFile {

    /**
     * Grouped entries in the order received; the first one supplies the displayed name and images.
     */
    private List<AbstractFile> combinedElements;
    
    protected JointAlbum(List<AbstractFile> es) {
        // es must not be empty, because get(0) on an empty list throws IndexOutOfBoundsException.
        // Only the session, name, preview and thumbnail come from the first entry; the type is
        // fixed to ALBUM and the other arguments are empty strings, zeros or nulls.
        super(es.get(0).getSession(),
              es.get(0).getName(), "", "", null, null, "", 0l, 0l, 0l, es.get(0).getPreview(), es.get(0).getThumbnail(), TYPE.ALBUM, "", "", 0l, 0l, 0l, 0l, "", "", "", "");
        
        this.combinedElements = es;
    }

    @Override
    public boolean isPhysicalContainer() {
        // Reports false because it does not exist on any service as a real folder.
        return false;
    }

    @Override
    public AbstractFile createFile(File file, String origin) throws IOException, TorvozaException {
        // Creating, renaming, moving, copying and removing all throw the checked exception, so the
        // combined album cannot be changed.
        throw new TorvozaException("Feature not supported");
    }

    @Override
    public AbstractFile createFolder(String foldername, String origin) throws IOException, TorvozaException {
        throw new TorvozaException("Feature not supported");
    }

    @Override
    public boolean requiresFullRefresh() {
        return false;
    }

    @Override
    public void removeFile() throws IOException, TorvozaException {
        throw new TorvozaException("Feature not supported");
    }

    @Override
    protected AbstractFile createFile(String fid, String filename, TYPE type) throws IOException, TorvozaException {
        throw new TorvozaException("Feature not supported");
    }

    @Override
    public AbstractFile createFile(String filename, TYPE type) throws IOException, TorvozaException {
        throw new TorvozaException("Feature not supported");
    }

    @Override
    public String copyFile(AbstractFile file) throws IOException, TorvozaException {
        throw new TorvozaException("Feature not supported");
    }

    @Override
    protected String getFilesServiceUrl() {
        // This and the other device, service and URL getters throw unchecked, so any caller that
        // reaches them fails at once.
        throw new RuntimeException("Should not be invoked");
    }

    @Override
    public AbstractFile rename(String newname) throws IOException,
            TorvozaException {
        throw new TorvozaException("Feature not supported");
    }

    @Override
    public AbstractFile move(AbstractFile file, String cwd) throws IOException,
            TorvozaException {
        throw new TorvozaException("Feature not supported");
    }

    @Override
    public AbstractFile move(AbstractFile file) throws IOException,
            TorvozaException {
        throw new TorvozaException("Feature not supported");
    }

    @Override
    public String getDeviceId() {
        throw new RuntimeException("Should not be invoked");
    }

    @Override
    public String getServiceId() {
        throw new RuntimeException("Should not be invoked");
    }

    @Override
    public Progress getProgress(String progressId) throws IOException,
            TorvozaException {
        throw new TorvozaException("Feature not supported");
    }

    @Override
    public FilesList listAllFiles() throws IOException, TorvozaException {
        throw new TorvozaException("Feature not supported");
    }
    
    @Override
    public FilesList listFiles(Integer startIndex, Integer count,
            SearchCriteria searchCriteria, SortCriteria sortCriteria)
            throws IOException, TorvozaException {

        // Every element gets the same startIndex and count, so paging applies to each element
        // separately: with two albums, startIndex 0 and count 20 can return up to 40 files, the
        // first album's files before the second's.
        final FilesList files = new FilesList(0);
        for (AbstractFile file : combinedElements) {
            // searchCriteria and sortCriteria apply within each element only, and the joined list
            // is not sorted again; an exception from any element ends the loop, and nothing
            // collected so far is returned.
            FilesList listFiles = file.listFiles(startIndex, count, searchCriteria, sortCriteria);
            files.addAll(listFiles);
        }
        
        return files;
    }

    @Override
    public URL getApiURL() {
        throw new RuntimeException("Should not be invoked");
    }

    @Override
    protected Device getDevice() {
        throw new RuntimeException("Should not be invoked");
    }

    @Override
    public FileService getService() {
        throw new RuntimeException("Should not be invoked");
    }

    @Override
    protected List<Album> listAlbums() throws IOException, TorvozaException {
        throw new TorvozaException("Feature not supported");
    }

    @Override
    public boolean isPublicLinkEnabled() {
        return false;
    }

}
