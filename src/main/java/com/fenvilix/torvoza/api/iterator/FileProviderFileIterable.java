package com.fenvilix.torvoza.api.iterator;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.FileProvider;

import java.util.Iterator;

/**
 * All the files of a provider; each iterator() reads them anew, page by page.
 */
public class FileProviderFileIterable implements Iterable<AbstractFile> {

    private final FileProvider provider;

    public FileProviderFileIterable(FileProvider provider) {
        this.provider = provider;
    }

    @Override
    public Iterator<AbstractFile> iterator() {
        // Passes null search and sort criteria. Each call starts a new read from page 0.
        return new FileIterator(provider, null, null);
    }
}
