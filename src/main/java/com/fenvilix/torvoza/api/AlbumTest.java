/*
 * Runs integration tests for albums against the live service, using users, emails and files
 * inherited from TorvozaTestCase. The static initializer runs once for the class: it clears every
 * album the sharing user owns, then shares three known items from that user's "Shared" service.
 * The tests then list albums and check file counts by album name. Albums made by a single test go
 * into the static albums list, which tearDown removes after each test.
 */
package com.fenvilix.torvoza.api;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests for Album class
 *
 */
public class AlbumTest extends TorvozaTestCase {

    /**
     * Holds only albums that a single test created; tearDown empties it after each test.
     */
    private static List<Album> albums = new ArrayList<Album>();
    private static List<AbstractFile> filesToRemove = new ArrayList<AbstractFile>();
    /**
     * Holds the "file2" match found in the static block.
     */
    private static OwnerFile ownerFile;

    static {
        try {
            // Shares fileToShare before logging in as the sharing user.
            fileToShare.share(emails);
            TorvozaAPI session = TorvozaAPI.login(sharingUser, password);
            // This local list shadows the static albums field: the three new albums serve every
            // test in the class, so they stay out of the list that tearDown removes after each test.
            List<Album> albums = session.getUser().listOwnerAlbums();
            // Removes every album this user already owns, so the album-owning setup starts from
            // none.
            for (Album ownedAlbum : albums) {
                ownedAlbum.remove();
            }
            // Each lookup takes the first search hit from the "Shared" service and throws if there
            // is none.
            OwnerFile ownerDir = (OwnerFile) session.getUser().getServiceByName("Shared").searchAllFiles(SearchCriteria.NAME.fileNameContains("dirwiththreefiles")).get(0);
            ownerFile = (OwnerFile) session.getUser().getServiceByName("Shared").searchAllFiles(SearchCriteria.NAME.fileNameContains("file2")).get(0);
            OwnerFile emptyDir = (OwnerFile) session.getUser().getServiceByName("Shared").searchAllFiles(SearchCriteria.NAME.fileNameContains("emptydir")).get(0);

            albums.add(ownerDir.share(emails));
            albums.add(ownerFile.share(emails));
            // Only emptydir is shared with FULL_ACCESS; the other two use the overload without a
            // permission.
            albums.add(emptyDir.share(emails, Album.Permission.FULL_ACCESS));
        } catch (Exception e) {
            e.printStackTrace();
            fail(e.getMessage());
        }
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        // Removes the albums that the test itself made, once.
        for (Album album : albums) {
            // Each test album is removed once, and then the list is cleared before the next test.
            album.remove();
        }
        albums.clear();
        for (AbstractFile file : filesToRemove) {
            file.removeFile();
        }
        super.tearDown();
    }

    /**
     * Passes as long as listing files for each owned album throws nothing.
     */
    public void testListOwnerAlbumFiles() throws Exception {
        List<Album> albums = user.listOwnerAlbums();
        for (Album album : albums) {
            album.listOwnerAlbumFiles(javaService);
        }
        assertTrue(true);
    }

    /**
     * Checks only albums with the three known names; any other shared album is listed but not
     * checked. dirwiththreefiles has one top-level entry, whose listAllFiles gives 3.
     */
    public void testListSharedAlbumFiles() throws Exception {
        List<Album> albums = user.listSharedAlbums();
        for (Album album : albums) {
            FilesList filesList = album.listSharedAlbumFiles();
            if (album.getName().equals("emptydir")) {
                assertEquals(1, filesList.size());
            } else if (album.getName().equals("dirwiththreefiles")) {
                assertEquals(1, filesList.size());
                assertEquals(3, filesList.get(0).listAllFiles().size());
            } else if (album.getName().equals("file2")) {
                assertEquals(1, filesList.size());
            }
        }
    }

    /**
     * After the copy into emptydir's root, the album should still show one top-level entry.
     */
    public void testCopyFileToSharedWithMe() throws Exception {
        List<Album> albums = user.listSharedAlbums();
        for (Album album : albums) {
            if (album.getName().equals("emptydir")) {
                String progressid = fileToCopy.copyFile(album.getRoot());
                Progress progress = fileToCopy.getSharedProgress(progressid);
                System.out.println(progress.getName());
                assertEquals(1, album.listSharedAlbumFiles().size());
            }
        }
    }

    public void testUploadFileToSharedWithMe() throws Exception {
        List<Album> albums = user.listSharedAlbums();
        for (Album album : albums) {
            if (album.getName().equals("emptydir")) {
                // Uploads an empty temp file into the shared root of the emptydir album.
                boolean copy = ((SharedFile) album.getRoot()).uploadFileSync(File.createTempFile("AboutStacks", ".pdf"), AbstractFile.TYPE.REGULAR);
                assertTrue(copy);
            }
        }
    }

    /**
     * Adds the album to the list so that tearDown removes it.
     */
    public void testNewAlbumHasRootFile() throws Exception {
        Album album = fileToShare.share(emails);
        albums.add(album);
        assertNotNull("Root file is not found in the album", album.getRoot());
    }
}
