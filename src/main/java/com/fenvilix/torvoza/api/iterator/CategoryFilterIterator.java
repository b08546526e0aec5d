/*
 * Narrows a file iterator to one category by calling category.equals on each file. A null category
 * given here makes the first test throw, while a file whose category is null is simply rejected.
 */
package com.fenvilix.torvoza.api.iterator;

import com.fenvilix.torvoza.api.AbstractFile;

import java.util.Iterator;

/**
 * Hands on only the files of one category.
 */
public class CategoryFilterIterator extends FilterIterator<AbstractFile> {

    private final AbstractFile.Category category;

    public CategoryFilterIterator(Iterator<AbstractFile> it, AbstractFile.Category category) {
        super(it);
        this.category = category;
    }

    @Override
    protected boolean isAccepted(AbstractFile file) {
        return category.equals(file.getCategory());
    }
}
