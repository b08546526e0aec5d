/*
 * Maps a filename to a MimeType using the platform's extension table.
 */
package com.torvoza.android.content;

import android.webkit.MimeTypeMap;

import com.fenvilix.torvoza.api.media.MimeType;

import org.apache.commons.io.FilenameUtils;

public class MimeTypeFactory implements com.fenvilix.torvoza.api.media.MimeTypeFactory {

	@Override
	public MimeType getMimeTypeFromFilename(String filename) {
		
		String mimetypeString = null;
		
		String extension = FilenameUtils.getExtension(filename);
		if(extension != null){
			// Lower-casing lets photo.JPG match the table's lowercase jpg entry; when nothing
			// matches, the MimeType is built from null.
			extension = extension.toLowerCase();
			mimetypeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}

		return new MimeType(mimetypeString);
	}

}
