/*
 * Adapts the generic image download binder to files by using each file's thumbnail URL as its
 * image address.
 */
package com.torvoza.android.files;

import com.fenvilix.torvoza.api.AbstractFile;
import com.torvoza.android.list2.ListDataAdapter;
import com.torvoza.android.util.ImageDownloadBinder;

public class FileImageDownloadBinder extends ImageDownloadBinder<AbstractFile> {
	public FileImageDownloadBinder(ListDataAdapter<AbstractFile> adapter) {
		super(adapter);
	}
	@Override
	protected String getImageUrl(AbstractFile entity) {
		return entity.getThumbnailUrl();
	}
}
