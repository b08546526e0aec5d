/*
 * Tests removing an album share. setUp picks the user's first owner album, first listed album and
 * first service from TorvozaTestCase, and tearDown removes every owner album whose name starts
 * with you. testRemoveShare shares a file, removes the share, and expects a second removal to
 * throw TorvozaException.
 */
package com.fenvilix.torvoza.api;

import java.util.List;

public class ShareTest extends TorvozaTestCase {
	Album album;
	OwnerFile file;
	FileService service;
	Album share;
	String fileid = "UtgTr7zjxcEF6HNWdfsPITAaOWc";
	
	@Override
	public void setUp() throws Exception {
		super.setUp();
		share= user.listOwnerAlbums().get(0);
		album = user.listAlbums(true).get(0);
		service = user.listServices().get(0);

	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
		if (file != null) {
			file.removeFile();
		}
		// cleanup shares
		List<Album> sharesList = user.listOwnerAlbums();
		for (Album sh : sharesList) {
			if (sh.getName().startsWith("you")) {
				sh.remove();
			}
		}
	}

	public void testRemoveShare() throws Exception {
		Album album = fileToShare.share(emails);
		album.remove();
		try {
			// A second removal of the same share has to throw TorvozaException.
			album.remove();
			fail("should not be able to remove share twice");
		} catch (TorvozaException e) {}
	}

}
