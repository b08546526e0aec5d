package com.fenvilix.torvoza.api.iterator;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.FileProvider;
import com.fenvilix.torvoza.api.FilesList;
import com.fenvilix.torvoza.api.IndexOutOfRangeException;
import com.fenvilix.torvoza.api.SearchCriteria;
import com.fenvilix.torvoza.api.SortCriteria;
import com.fenvilix.torvoza.api.TorvozaAPI;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;

/**
 * Reads a {@link FileProvider} page by page (page index 0, 1, 2, ...), fetching a page only when
 * the previous one is used up. It ends on an empty page, once the total count is reached, when
 * the provider has no more, or when the page index is out of range; any other error is logged and
 * ends it too.
 */
public class FileIterator implements Iterator<AbstractFile> {

    /**
     * Items asked for per page.
     */
    static final int PAGE_SIZE = 32;

    private final FileProvider provider;
    private final SearchCriteria searchcrit;
    private final SortCriteria sortcrit;
    private Iterator<AbstractFile> page;
    private int pageIndex;
    private int fetched;
    private boolean lastPage;

    public FileIterator(FileProvider provider, SearchCriteria searchcrit, SortCriteria sortcrit) {
        this.provider = provider;
        this.searchcrit = searchcrit;
        this.sortcrit = sortcrit;
    }

    @Override
    public boolean hasNext() {
        // Fetches pages until one has items or the last page is reached. After this, page is never
        // null.
        while ((page == null || !page.hasNext()) && !lastPage) {
            fetchPage();
        }
        return page.hasNext();
    }

    private void fetchPage() {
        FilesList files;
        try {
            // pageIndex moves on even when the call fails.
            files = provider.listFiles(pageIndex++, PAGE_SIZE, searchcrit, sortcrit);
        } catch (IndexOutOfRangeException e) {
            // An out-of-range index is the normal end, so it is not logged.
            files = new FilesList(0);
        } catch (Exception e) {
            TorvozaAPI.getLogger().log(Level.SEVERE, "Failed listing files", e);
            files = new FilesList(0);
        }
        fetched += files.size();
        // A total count of 0 or less counts as unknown. For example, a total of 70 ends after the
        // third page: 32 + 32 + 6 fetched.
        lastPage = files.isEmpty() || !files.hasMore()
                || (files.getTotalcount() > 0 && fetched >= files.getTotalcount());
        page = files.iterator();
    }

    @Override
    public AbstractFile next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return page.next();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
