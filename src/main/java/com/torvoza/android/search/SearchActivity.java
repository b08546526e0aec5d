/*
 * Turns a search request into a file listing handled by Files. It merges the APP_DATA bundle into
 * this activity's intent. It then swaps the intent's entity for a decorator named after the query,
 * whose files come from a name-contains search on the original Searchable entity. The swap is done
 * before super.onCreateSpecific runs.
 */
package com.torvoza.android.search;

import android.app.SearchManager;
import android.os.Bundle;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.Entity;
import com.fenvilix.torvoza.api.EntityDecorator;
import com.fenvilix.torvoza.api.TorvozaException;
import com.fenvilix.torvoza.api.SearchCriteria;
import com.fenvilix.torvoza.api.entity.Searchable;
import com.torvoza.android.files.Files;

import java.io.File;
import java.io.IOException;

public class SearchActivity extends Files {

  @Override
  protected void onCreateSpecific(Bundle savedInstanceState) {
    assert android.content.Intent.ACTION_SEARCH.equals(getIntent().getAction());
    // Here we create "local" intent to keep all intent data clients rely on in one place

    Bundle bundleExtra = getIntent().getBundleExtra(SearchManager.APP_DATA);
    // Merges the extras supplied with the search into the intent itself, so the getEntity calls
    // below read from them.
    getIntent().putExtras(bundleExtra);

    assert getIntent().getEntity() != null;
    assert getIntent().getEntity() instanceof Searchable;
    final String query = getIntent().getStringExtra(SearchManager.QUERY);

    Entity searchEntity = createSearchEntity(query);
    getIntent().setEntity(searchEntity);

    super.onCreateSpecific(savedInstanceState);
  }

  /**
   * The decorator reports the query as its name and is not a physical container. Creating a file
   * or folder in it throws a TorvozaException.
   */
  private Entity createSearchEntity(final String query) {
    return new EntityDecorator(getIntent().getEntity()) {
      @Override
      public String getName() {
        return query;
      }

      @Override
      public Iterable<AbstractFile> createFileIterable() {
        // This cast relies on the Searchable assertion above; with assertions disabled, a
        // non-searchable entity fails here with a ClassCastException.
        Searchable searchable = (Searchable) getInner();
        return searchable.createSearch(SearchCriteria.NAME.fileNameContains(query));
      }

      @Override
      public boolean isPhysicalContainer() {
        return false;
      }

      @Override
      public AbstractFile createFile(File file, String origin) throws IOException,
          TorvozaException {
        throw new TorvozaException("Feature not supported");
      }

      @Override
      public AbstractFile createFolder(String name, String origin) throws IOException,
          TorvozaException {
        throw new TorvozaException("Feature not supported");
      }
    };
  }

}
