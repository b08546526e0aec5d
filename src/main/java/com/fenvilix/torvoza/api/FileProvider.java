/*
 * Single paged listing call. Offset, count and both criteria may be null, as FileService's callers
 * pass them.
 */
package com.fenvilix.torvoza.api;

import java.io.IOException;

public interface FileProvider
{
    public FilesList listFiles(Integer offset, Integer maxcount, 
            SearchCriteria searchcrit, SortCriteria sortcrit) 
            throws IOException, TorvozaException;
}
