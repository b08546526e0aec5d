package com.fenvilix.torvoza.api;

import java.util.ArrayList;
import java.util.List;

/**
 * represents a list of {@link AbstractFile}.
 * 
 * partial listing of files for directories with many files. when partial listing
 * occurs, the total count of files in the directory is knows and the boolean
 * flag hasMore is true until all files are retrieved.
 * 
 */
public class FilesList extends ArrayList<AbstractFile> {
    /**
     * Total in the whole folder as given at construction, not the number of entries held.
     */
    private int totalcount;
    private boolean more;

    /**
     * The list starts empty; pages are appended through addAll.
     */
    public FilesList(int totalcount) {
        this.totalcount = totalcount;
    }

    /**
     * Get the total count of files in the containing folder.
     * 
     * @return the total count of files in the containing folder.
     */
    public int getTotalcount() {
        return totalcount;
    }

    /**
     * returns true if there are more files to return from the server (part of
     * paging mechanism).
     * 
     * @return true if there are more files to return from the server
     */
    public boolean hasMore() {
        return more;
    }

    /**
     * The more flag is true when the page added entries and the list is still short of the total
     * count; an empty page, or reaching the total, ends the paging.
     */
    boolean addAll(List<AbstractFile> files) {
        more = super.addAll(files) && !(totalcount > 0 && size() >= totalcount);
        return more;
    }

    /**
     * return the file with the exact specified name.
     * 
     * @param filename
     *            the name of the file to return
     * @return the {@link AbstractFile} representing the filename, or null if none matches
     */
    public AbstractFile getFile(String filename) {
        // Exact, case-sensitive match; the first of several equal names wins.
        for (AbstractFile file : this) {
            if (file.getName().equals(filename))
                return file;
        }
        return null;
    }

}
