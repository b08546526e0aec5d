/*
 * Supplies the thumbnail URL of each album's root folder to the base image binder for the album
 * list adapter.
 */
package com.torvoza.android.sharing;

import com.fenvilix.torvoza.api.Album;
import com.torvoza.android.list2.ListDataAdapter;
import com.torvoza.android.util.ImageDownloadBinder;

public class AlbumImageDownloadBinder extends ImageDownloadBinder<Album> {

  public AlbumImageDownloadBinder(ListDataAdapter<Album> listAdapter) {
    super(listAdapter);
  }

  @Override
  protected String getImageUrl(Album album) {
    return album.getRoot().getThumbnailUrl();
  }


}
