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
 * The month folders ("yyyy-MM") of one type, images or videos, of all the user's services,
 * newest month first; the same month of two services come one after the other.
 */
public class CrossServiceEventIterator extends CrossServiceFileIterator {

    private final AbstractFile.TYPE type;

    public CrossServiceEventIterator(User user, AbstractFile.TYPE type) {
        super(user);
        this.type = type;
    }

    @Override
    protected Iterator<AbstractFile> createIterator(FileService fs) {
        // Each service's folders come sorted by name descending, which for "yyyy-MM" names is
        // newest first. The comparator below must match this order for the merge.
        return new FileIterator(fs.getAsSearchableFileProvider(), SearchCriteria.FILETYPE.equalTo(type),
                SortCriteria.Descending.NAME);
    }

    @Override
    protected Comparator<AbstractFile> createComparator() {
        return new Comparator<AbstractFile>() {
            @Override
            public int compare(AbstractFile file1, AbstractFile file2) {
                // Reversed name order, matching the descending sort of each stream.
                return file2.getName().compareTo(file1.getName());
            }
        };
    }
}
