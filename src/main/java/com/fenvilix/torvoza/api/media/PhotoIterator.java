/*
 * Merges each online service's image stream, each fetched sorted by date descending, into one
 * stream ordered by modification time, newest first.
 */
package com.fenvilix.torvoza.api.media;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.FileService;
import com.fenvilix.torvoza.api.SearchCriteria;
import com.fenvilix.torvoza.api.SortCriteria;
import com.fenvilix.torvoza.api.User;
import com.fenvilix.torvoza.api.iterator.CrossServiceFileIterator;
import com.fenvilix.torvoza.api.iterator.FileIterator;

import java.util.Comparator;
import java.util.Iterator;

/**
 * The images of all the user's services, newest first.
 */
public class PhotoIterator extends CrossServiceFileIterator {

    public PhotoIterator(User user) {
        super(user);
    }

    @Override
    protected Iterator<AbstractFile> createIterator(FileService fs) {
        return new FileIterator(fs.getAsSearchableFileProvider(), SearchCriteria.MEDIATYPE.IMAGE,
                SortCriteria.Descending.DATE);
    }

    @Override
    protected Comparator<AbstractFile> createComparator() {
        return new Comparator<AbstractFile>() {
            @Override
            public int compare(AbstractFile file1, AbstractFile file2) {
                // The arguments are swapped to get descending order. With times 200 and 100,
                // comparing the 200-file to the 100-file gives a negative result, so the newer
                // file comes first. On equal times the earlier service's file wins.
                return Long.compare(file2.getModificationTime(), file1.getModificationTime());
            }
        };
    }
}
