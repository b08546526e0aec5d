/*
 * Runs file operations for an account on SERVER whose one cloud device serves a local folder built
 * from the names in logIn. The tests cover paged listing, search and media views, lookup by id or
 * path, creating a folder and uploading into it, and rename, move, copy and remove. Each result is
 * checked both through the API and on the local disk. All tests share the folder and the service.
 * Only renameMoveCopyAndRemove changes entries made in logIn, and no assertion elsewhere depends
 * on those entries.
 */
package com.fenvilix.torvoza.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torvoza.standin.TorvozaStandIn;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileJobsTest {

    private static File folder;
    private static FileService service;

    @BeforeClass
    public static void logIn() throws Exception {
        // The 40 entries under many/ give a folder long enough for the listing test to span pages.
        // The other six add names with spaces, nested folders, an audio file, an empty folder and
        // a file to move. The part after = on the song entry supplies the tags from which the Rock
        // genre view is expected.
        String[] names = new String[46];
        for (int i = 0; i < 40; i++) {
            names[i] = String.format("many/file%02d.txt", i);
        }
        names[40] = "photo one.jpg";
        names[41] = "docs/report.pdf";
        names[42] = "docs/photo two.png";
        names[43] = "music/song.mp3=Artist|Album|Rock";
        names[44] = "empty/";
        names[45] = "move/old.pdf";
        folder = StandInFixture.folder(names);
        String email = StandInFixture.email("files");
        TorvozaStandIn.Account account = StandInFixture.SERVER.addAccount(email, "pw");
        StandInFixture.SERVER.addDevice(account, "Cloud", "xce:cloud", folder);
        // The account has one device, so the first listed service is that cloud device's file
        // service.
        service = TorvozaAPI.login(email, "pw").getUser().listServices().get(0);
    }

    private static List<String> names(Iterable<AbstractFile> files) {
        List<String> names = new ArrayList<String>();
        for (AbstractFile file : files) {
            names.add(file.getName());
        }
        return names;
    }

    /**
     * getFileByPath returns an AbstractFile; the cast gives the tests OwnerFile calls such as
     * getProgress.
     */
    private static OwnerFile child(String path) throws Exception {
        return (OwnerFile) service.getFileByPath(path);
    }

    @Test
    public void aFolderIsListedOverSeveralPages() throws Exception {
        List<String> root = names(service.createFileIterable());
        assertTrue(root.containsAll(List.of("many", "photo one.jpg", "docs", "music", "empty", "move")));

        List<String> many = names(child("many").createFileIterable());
        assertEquals(40, many.size());
        // Names come back sorted, file00 first and file39 last, even across page boundaries.
        assertEquals("file00.txt", many.get(0));
        assertEquals("file39.txt", many.get(39));
        assertEquals(40, child("many").listAllFiles().size());
        // a page with no "files" key is an empty page
        assertTrue(FileHandler.listFilesAsList("{\"totalcount\":40}", null, null).isEmpty());
    }

    @Test
    public void searchByNameAndMediaTypeAndMediaViews() throws Exception {
        // The trailing space in the search text matters; the two matches are photo one.jpg at the
        // root and photo two.png inside docs.
        assertEquals(2, names(service.createSearch(SearchCriteria.NAME.fileNameContains("photo "))).size());
        List<String> images = names(service.createSearch(SearchCriteria.MEDIATYPE.IMAGE));
        assertEquals(2, images.size());
        assertTrue(images.contains("photo two.png"));

        // A FILETYPE search for GENRE returns views rather than plain files: a single Rock entry
        // of type GENRE whose contents are song.mp3.
        FilesList genres = service.searchFiles(SearchCriteria.FILETYPE.equalTo(AbstractFile.TYPE.GENRE), 0, 10, null);
        assertEquals(1, genres.size());
        assertEquals("Rock", genres.get(0).getName());
        assertEquals(AbstractFile.TYPE.GENRE, genres.get(0).getType());
        assertEquals(List.of("song.mp3"), names(genres.get(0).createFileIterable()));
        // For the two image files, the test expects a single images-by-month view.
        assertEquals(1, service.searchFiles(SearchCriteria.FILETYPE.equalTo(AbstractFile.TYPE.IMAGES_BY_MONTH),
                0, 10, null).size());
    }

    @Test
    public void getAFileByIdOrPathAndFailForAMissingOne() throws Exception {
        // A path may start with ./.
        OwnerFile report = child("./docs/report.pdf");
        assertEquals(AbstractFile.Category.Pdf, report.getCategory());
        assertEquals(report.getId(), service.getFileByFileId(report.getId()).getId());
        // A missing id fails with NoSuchFileException, while a missing path fails with
        // FileDoesNotExistException.
        try {
            service.getFileByFileId("no-such-id");
            fail();
        } catch (NoSuchFileException expected) {
        }
        try {
            service.getFileByPath("docs/missing.pdf");
            fail();
        } catch (FileDoesNotExistException expected) {
        }
    }

    @Test
    public void createAFolderUploadAFileAndReadItBack() throws Exception {
        // The check is that a directory named "made here" shows up both in the API result and on
        // disk.
        AbstractFile made = service.createFolder("made here", "Android");
        assertTrue(made.isDirectory(false));
        assertTrue(new File(folder, "made here").isDirectory());

        File local = Files.createTempFile("upload", ".txt").toFile();
        Files.write(local.toPath(), "uploaded bytes".getBytes("UTF-8"));
        // Uploads synchronously into the new folder, then reads the bytes back through the
        // returned file URL to compare the content, not only the size.
        AbstractFile uploaded = service.uploadFileSync(local, AbstractFile.TYPE.REGULAR, made);
        assertEquals(local.length(), uploaded.getSize());
        try (InputStream in = new URL(uploaded.getFileUrl()).openStream()) {
            assertArrayEquals("uploaded bytes".getBytes("UTF-8"), IOUtils.toByteArray(in));
        }
        assertEquals(List.of(local.getName()), names(made.createFileIterable()));
    }

    @Test
    public void renameMoveCopyAndRemove() throws Exception {
        OwnerFile docs = child("docs");
        OwnerFile empty = child("empty");
        // Each step works on the file returned by the step before, because rename and move hand
        // back the file in its new state.
        AbstractFile renamed = child("move/old.pdf").rename("a b.pdf");
        assertEquals("a b.pdf", renamed.getName());
        assertTrue(new File(folder, "move/a b.pdf").exists());

        AbstractFile moved = renamed.move(empty);
        assertEquals(empty.getId(), moved.getParentId());
        assertTrue(new File(folder, "empty/a b.pdf").exists());

        // copyFile returns a progress id; the test expects that progress to be done when it is
        // read straight after the call.
        String progressId = moved.copyFile(docs);
        assertTrue(((OwnerFile) moved).getProgress(progressId).isDone());
        assertTrue(new File(folder, "docs/a b.pdf").exists());

        moved.removeFile();
        assertFalse(new File(folder, "empty/a b.pdf").exists());
        // Removing the same file a second time must fail with NoSuchFileException.
        try {
            moved.removeFile();
            fail("removed twice");
        } catch (NoSuchFileException expected) {
        }
    }
}
