package com.fenvilix.torvoza.api.entity;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.SearchCriteria;

/**
 * An entity whose files can be searched.
 */
public interface Searchable {

    /**
     * @return the files matching the criteria; each iterator() starts a fresh search
     */
    Iterable<AbstractFile> createSearch(SearchCriteria searchCriteria);
}
