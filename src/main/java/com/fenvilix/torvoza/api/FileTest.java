/*
 * Checks that removing, listing, paging, sharing, renaming and moving files give the expected
 * results, using the inherited fixture files and directories. Static fields tie the steps
 * together. The static initializer runs once and finds an owner file. Each setUp shares that file
 * and records the album. A rename or move test stores the file it changed. tearDown then reverts
 * those changes and resets the fields. Because the fields are static they outlive a single test,
 * so each one must be cleared after use or the next tearDown would act on it again.
 */
package com.fenvilix.torvoza.api;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Integration tests for file operations; they run against live services and the fixtures inherited
 * from TorvozaTestCase.
 */
public class FileTest extends TorvozaTestCase {

    /**
     * Found once by the static initializer and shared again by every setUp call.
     */
    private static OwnerFile ownerFile = null;
    /**
     * Set only when a move succeeds; tearDown moves it back and clears it.
     */
    private static AbstractFile fileToMoveBack;
    static ArrayList<AbstractFile> filesToRemove = new ArrayList<AbstractFile>();
    private static AbstractFile filetoRenameBack = null;
    /**
     * Collects the album created in each setUp so that tearDown can delete it.
     */
    static ArrayList<Album> albums = new ArrayList<Album>();

    static {
        // Any failure here, including get(0) finding no match for "file1", ends in fail, so class
        // initialization fails and no test in the class runs.
        try {
            TorvozaAPI session = TorvozaAPI.login(sharingUser, password);
            FileService service = session.getUser().getServiceByName("Shared");
            ownerFile = (OwnerFile) service.searchAllFiles(SearchCriteria.NAME
                    .fileNameContains("file1")).get(0);
            ArrayList<String> emails = new ArrayList<String>();

            emails.add("share.tester@example.com");
        } catch (Exception e) {
            fail(e.getMessage());
        }
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
        // Every test starts with one new album for ownerFile in albums, whether or not the test
        // uses it.
        albums.add(ownerFile.share(emails));
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
        for (AbstractFile removeFile : filesToRemove) {
            // Null entries are skipped, so a list that holds null does not stop cleanup.
            if (removeFile != null) {
                removeFile.removeFile();
            }
        }
        if (filetoRenameBack != null) {
            filetoRenameBack.rename("file to rename");
            // Resetting to null keeps the next test's tearDown from renaming the file a second
            // time.
            filetoRenameBack = null;
        }
        if (fileToMoveBack != null) {
            // Restores the fixture to directoryWithFilesToCopy under its original name, which
            // fileToRename and fileToMove tests expect to find there again.
            fileToMoveBack.move(directoryWithFilesToCopy, "file to move");
            fileToMoveBack = null;
        }
        for (Album album : albums) {
            // A failed removal is logged at SEVERE and does not fail the test, so the remaining
            // albums are still removed.
            try {
                album.remove();
            } catch (TorvozaException e) {
                TorvozaAPI.getLogger().log(Level.SEVERE, "", e);
            }
        }
        // Clearing keeps the next tearDown from removing albums that are already gone.
        albums.clear();
    }

    public void testRemoveFile() throws Exception {
        AbstractFile toRemove = javaService.createFile(directoryToBeEmptyBetweenTests, null,
                "file to remove", AbstractFile.TYPE.REGULAR);
        toRemove.removeFile();
        // A search of the whole service that finds no name match shows the file is gone.
        assertEquals(0, javaService.searchAllFiles(
                SearchCriteria.NAME.fileNameContains("file to remove")).size());
    }

    /**
     * The second removal must throw TorvozaException; a silent success fails the test.
     */
    public void testRemoveFileThatDoesntExist() throws Exception {
        AbstractFile toRemove = javaService.createFile(directoryToBeEmptyBetweenTests, null,
                "file to remove", AbstractFile.TYPE.REGULAR);
        toRemove.removeFile();
        try {
            toRemove.removeFile();
            // fail throws an assertion error, not TorvozaException, so the catch below does not
            // swallow it and the test fails if the second removal succeeds.
            fail("Cannot delete same file twice");
        } catch (TorvozaException e) {
            // expected
        }
    }

    public void testRemoveEmptyDir() throws Exception {
        AbstractFile toRemove = javaService.createFile(directoryToBeEmptyBetweenTests, null,
                "dir to remove", AbstractFile.TYPE.DIRECTORY);
        toRemove.removeFile();
        assertEquals(0, javaService.searchAllFiles(
                SearchCriteria.NAME.fileNameContains("dir to remove")).size());
    }

    public void testRemoveFullDir() throws Exception {
        AbstractFile toRemove = javaService.createFile(directoryToBeEmptyBetweenTests, null,
                "dir to remove", AbstractFile.TYPE.DIRECTORY);
        // Copying a file in first makes the directory non-empty, so the removal covers a directory
        // with contents.
        fileToCopy.copyFile(toRemove);
        toRemove.removeFile();
        assertEquals(0, javaService.searchAllFiles(
                SearchCriteria.NAME.fileNameContains("dir to remove")).size());
    }

    public void testListAllFiles() throws Exception {
        // Expects the manyFiles fixture to hold exactly 1000 entries;
        // testListAllFilesForLargeDirectory makes the same check.
        assertEquals(1000, manyFiles.listAllFiles().size());
    }

    public void testListAllFilesForEmptyDirectory() throws Exception {
        assertEquals(0, emptyFolder.listAllFiles().size());
    }

    public void testListAllFilesForOneFileDirectory() throws Exception {
        assertEquals(1, oneFileFolder.listAllFiles().size());
    }

    public void testListAllFilesForLargeDirectory() throws Exception {
        assertEquals(1000, manyFiles.listAllFiles().size());
    }

    public void testPagingFilesForLargeDirectory() throws Exception {
        FilesList l = manyFiles.listFiles(0, 5, null, null);
        assertEquals(5, l.size());
    }

    public void testPagingFilesForLargeDirectoryToGetAllFiles() throws Exception {
        // Example, if each page returns 100 entries and the list's total count is 1000:
        // FilesList.addAll keeps hasMore true while size stays below 1000, page 9 brings size to
        // 1000, hasMore turns false and the loop stops.
        FilesList results = manyFiles.listFiles(0, 100, null, null);
        int page = 0;
        do {
            FilesList listFiles = manyFiles.listFiles(++page, 100, null, null);
            results.addAll(listFiles);
        } while (results.hasMore());
        assertEquals(1000, results.size());
    }

    public void testShareFile() throws Exception {
        // Removing every owner album also removes the one setUp just created, so tearDown's later
        // remove of it may raise TorvozaException, which tearDown only logs.
        List<Album> albums = user.listOwnerAlbums();
        for (Album a : albums) {
            a.remove();
        }
        Album a = fileToShare.share(emails);
        albums = user.listOwnerAlbums();
        // The check depends on how Album defines equality, since a is compared with a freshly
        // listed album.
        assertTrue(albums.contains(a));
    }

    public void testShareDir() throws Exception {
        Album a = directoryToShare.share(emails);
        List<Album> albums = user.listOwnerAlbums();
        assertTrue(albums.contains(a));
    }

    public void testFileToRename() throws Exception {
        // The renamed file is kept so that tearDown can rename it back.
        filetoRenameBack = fileToRename.rename("file to rename back");
        AbstractFile f = javaService.searchAllFiles(
                SearchCriteria.NAME.fileNameContains("file to rename back")).get(0);
        // Comparing ids confirms that the search hit is the renamed file itself and not another
        // file with a matching name.
        assertEquals(filetoRenameBack.getId(), f.getId());
    }

    public void testFileToRenameToNameAlreadyExist() throws Exception {
        try {
            // Expects a clash with the existing fixture named "file already exist"; the catch
            // clears the field so tearDown makes no rename.
            filetoRenameBack = fileToRename.rename("file already exist");
            fail("cannot rename a file to an existing name");
        } catch (TorvozaException e) {
            // O.K
            filetoRenameBack = null;
        }
    }

    public void testMoveFile() throws Exception {
        fileToMoveBack = fileToMove.move(directoryToBeEmptyBetweenTests, "file to move back");
        AbstractFile f = javaService.searchAllFiles(
                SearchCriteria.NAME.fileNameContains("file to move back")).get(0);
        assertEquals(fileToMoveBack.getId(), f.getId());
        // Checks that the file now has the target directory as its parent, not only its new name.
        assertEquals(fileToMoveBack.getParentId(), directoryToBeEmptyBetweenTests.getId());
    }

    public void testMoveFileToDifferentService() throws Exception {
        try {
            // A move to a directory on another service must throw; the catch clears the field so
            // tearDown does not try to move the file back.
            fileToMoveBack = fileToMove.move(javaDirectoryOnDotNetService, "file to move back");
            fail("Copy should have faild");
        } catch (TorvozaException e) {
            System.out.println(e.getMessage());
            fileToMoveBack = null;
        }
    }

}
