/*
 * Wraps an entity so its file listing yields only audio files. Each new iterator filters the
 * wrapped entity's iterator through isAccepted.
 */
package com.torvoza.android.music;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.Entity;
import com.fenvilix.torvoza.api.EntityDecorator;
import com.fenvilix.torvoza.api.iterator.FilterIterator;
import com.fenvilix.torvoza.api.media.MimeType;

import java.util.Iterator;

public class SongOnlyEntityFilter extends EntityDecorator {

	public SongOnlyEntityFilter(Entity wrappedEntity) {
		super(wrappedEntity);
	}

	@Override
	public Iterable<AbstractFile> createFileIterable() {

		final Iterable<AbstractFile> superIterable = super.createFileIterable();

		return new Iterable<AbstractFile>() {
			@Override
			public Iterator<AbstractFile> iterator() {
				return new FilterIterator<AbstractFile>(superIterable.iterator()) {
					@Override
					protected boolean isAccepted(AbstractFile fileOrDir) {
						// Directories are rejected before their MIME type is read; other files
						// pass only if their MIME type is audio.
						return fileOrDir.isDirectory(true) ? false : new MimeType(fileOrDir.getMimetype()).isAudio();
					}
				};
			}
		};

	}

}
