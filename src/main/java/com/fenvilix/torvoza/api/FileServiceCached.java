/*
 * Caches files by id as they pass through the listings and searches of a FileService.
 * getFileByFileId is answered from that cache before the server is asked. Every result is written
 * into the map, replacing any earlier entry with the same id, so the cache holds the most recently
 * seen copy. No code here removes entries.
 */
package com.fenvilix.torvoza.api;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FileServiceCached extends FileService
{

    /**
     * A plain HashMap keyed by file id, which grows with every distinct id seen.
     */
    private Map<String, AbstractFile> fileIdCach = new HashMap<String, AbstractFile>();

    public FileServiceCached(Device device, String service, int sclass,
            String type, String name, String version, boolean online,
            boolean onlan, int msgpending, URL apiurl, String space,
            String flags)
    {
        super(device, service, sclass, type, name, version, online, onlan,
                msgpending, apiurl, space, flags);
    }

    @Override
    protected FilesList listFiles(boolean returnAsWhole, String spaceid,
            OwnerFile parent, Integer pageoffset, Integer maxcount,
            SearchCriteria searchcrit, SortCriteria sortcrit)
            throws IOException, TorvozaException
    {
        // Every listFiles and listAllFiles overload in FileService routes through this method, so
        // paged listings, whole listings and getChiled all fill the cache.
        FilesList listFiles = super.listFiles(returnAsWhole, spaceid, parent,
                pageoffset, maxcount, searchcrit, sortcrit);
        
        for (AbstractFile abstractFile : listFiles)
        {
            fileIdCach.put(abstractFile.getId(), abstractFile);
        }
        
        return listFiles;
        
    }

    @Override
    public FilesList searchAllFiles(SearchCriteria searchCriteria)
            throws IOException, TorvozaException
    {
        FilesList filesList = super.searchAllFiles(searchCriteria);
        
        for (AbstractFile abstractFile : filesList)
        {
            fileIdCach.put(abstractFile.getId(), abstractFile);    
        }
        
        return filesList;
    }

    @Override
    public FilesList searchFiles(SearchCriteria searchCriteria,
            Integer pageoffset, Integer maxcount, SortCriteria sortCriteria)
            throws IOException, TorvozaException
    {
        FilesList filesList = super.searchFiles(searchCriteria, pageoffset, maxcount, sortCriteria);
        
        for (AbstractFile abstractFile : filesList)
        {
            fileIdCach.put(abstractFile.getId(), abstractFile);
        }
        
        return filesList;
    }

    @Override
    public AbstractFile getFileByFileId(String fileId) throws IOException,
            TorvozaException
    {
        // On a hit the stored object is returned with no request, so later server-side changes to
        // that file are not seen. On a miss the result is fetched and stored under the requested
        // id.
        AbstractFile abstractFile = fileIdCach.get(fileId);
        if (abstractFile == null)
        {
            abstractFile = super.getFileByFileId(fileId);
            fileIdCach.put(fileId, abstractFile);
        }
        
        return abstractFile;
        
    }

    @Override
    public AbstractFile getFileByPath(String path) throws IOException,
            TorvozaException
    {
        // Path lookups bypass the cache and do not fill it.
        return super.getFileByPath(path);
    }
    
    
}
