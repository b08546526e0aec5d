package com.fenvilix.torvoza.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvilix.torvoza.api.entity.PublicLinksEntity;
import com.fenvilix.torvoza.api.printing.Printer;
import com.fenvilix.torvoza.api.printing.PrintingOptions;
import com.torvoza.standin.TorvozaStandIn;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SharingJobsTest {

    private static final TorvozaStandIn SERVER = StandInFixture.SERVER;

    /**
     * Makes an account with password "pw" whose only device, "Cloud", serves the given folder, and
     * signs in to it; since that is the account's only device, callers take service 0 as that
     * folder.
     */
    private static TorvozaAPI owner(String name, File folder) throws Exception {
        String email = StandInFixture.email(name);
        SERVER.addDevice(SERVER.addAccount(email, "pw"), "Cloud", "xce:cloud", folder);
        return TorvozaAPI.login(email, "pw");
    }

    /**
     * Keeps the iteration order, so an equals check against a list asserts both which files come
     * back and in what order.
     */
    private static List<String> names(Iterable<AbstractFile> files) {
        List<String> names = new ArrayList<String>();
        for (AbstractFile file : files) {
            names.add(file.getName());
        }
        return names;
    }

    @Test
    public void enableListAndDisableAPublicLink() throws Exception {
        TorvozaAPI session = owner("links", StandInFixture.folder("a.txt", "b.txt"));
        // as the app does after signing in: loads the lists that the links update in place
        session.getUser().init();
        // Service 0 is the "Cloud" device that owner added, the account's only one.
        FileService service = session.getUser().listServices().get(0);
        OwnerFile a = (OwnerFile) service.getFileByPath("a.txt");
        OwnerFile b = (OwnerFile) service.getFileByPath("b.txt");
        // The returned URL is opened below with no session at all and must yield the file's bytes.
        String url = a.generatePublicLink();
        b.generatePublicLink();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals("content of a.txt".getBytes("UTF-8"), IOUtils.toByteArray(in));
        }
        // Both links show up, a.txt before b.txt, in the account's list of public links.
        assertEquals(List.of("a.txt", "b.txt"), names(new PublicLinksEntity(session).createFileIterable()));

        a.disablePublicLink();
        assertFalse(a.isPublicLinkEnabled());
        // Once the link is disabled, the same URL answers 404 rather than the content.
        assertEquals(404, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        // A session built from the token alone, so the list below comes from the server and not
        // from the lists that init loaded into the first session.
        TorvozaAPI fresh = TorvozaAPI.connect(session.getValtoken());
        assertEquals(List.of("b.txt"), names(new PublicLinksEntity(fresh).createFileIterable()));
    }

    @Test
    public void shareAFolderWithASecondAccountAndUnshareIt() throws Exception {
        // The trip folder gets two files; only trip itself is shared, so the album's root is that
        // folder.
        TorvozaAPI owner = owner("owner", StandInFixture.folder("trip/one.jpg", "trip/two.txt"));
        String guestEmail = StandInFixture.email("guest");
        // The guest and the other account have no devices; all they can see is what is shared with
        // them.
        SERVER.addAccount(guestEmail, "pw");
        String otherEmail = StandInFixture.email("other");
        SERVER.addAccount(otherEmail, "pw");

        OwnerFile trip = (OwnerFile) owner.getUser().listServices().get(0).getFileByPath("trip");
        // Sharing returns the album whose root equals the shared file, and the file then reports
        // that it is shared.
        Album album = trip.share(List.of(guestEmail), Album.Permission.VIEW_DOWNLOAD, "have a look");
        assertEquals(trip, album.getRoot());
        assertTrue(trip.isShared());

        TorvozaAPI guest = TorvozaAPI.login(guestEmail, "pw");
        List<Album> shared = guest.getUser().listSharedAlbums();
        assertEquals(1, shared.size());
        AbstractFile root = shared.get(0).getRoot();
        assertTrue(root instanceof SharedFile);
        assertEquals(List.of("one.jpg", "two.txt"), names(root.createFileIterable()));
        // Index 1 is two.txt, the order that the assertion just above checked.
        AbstractFile two = root.listAllFiles().get(1);
        try (InputStream in = new URL(two.getFileUrl()).openStream()) {
            assertArrayEquals("content of trip/two.txt".getBytes("UTF-8"), IOUtils.toByteArray(in));
        }
        // the share is read-only: its collaborator may not change it
        try {
            root.createFile("new", AbstractFile.TYPE.DIRECTORY);
            // Reached only if the call returned; an AssertionError is not caught by the catch
            // below, so it fails the test, while the expected exception is swallowed.
            throw new AssertionError("made a folder in a read-only share");
        } catch (InsufficientPermissiosException expected) {
        }
        try {
            two.removeFile();
            throw new AssertionError("removed a file of a read-only share");
        } catch (InsufficientPermissiosException expected) {
        }

        assertEquals(List.of(guestEmail), album.listAlbumShares());
        // saved through a newly listed album, whose shares were not listed before
        TorvozaAPI.connect(owner.getValtoken()).getUser().listOwnerAlbums().get(0)
                .saveShare(List.of(guestEmail, otherEmail), null);
        // Saving both emails grants access to the other account, which a fresh login confirms.
        assertEquals(1, TorvozaAPI.login(otherEmail, "pw").getUser().listSharedAlbums().size());

        // The guest leaves the album; the owner's album stays, and its fresh listing keeps only
        // the other account.
        shared.get(0).removeMe();
        assertTrue(TorvozaAPI.login(guestEmail, "pw").getUser().listSharedAlbums().isEmpty());
        assertEquals(List.of(otherEmail), TorvozaAPI.connect(owner.getValtoken()).getUser().listOwnerAlbums().get(0)
                .listAlbumShares());

        // Removing the album drops it for every collaborator; a second removal of the same album
        // must throw TorvozaException.
        album.remove();
        assertTrue(TorvozaAPI.login(otherEmail, "pw").getUser().listSharedAlbums().isEmpty());
        try {
            album.remove();
            throw new AssertionError("deleted twice");
        } catch (TorvozaException expected) {
        }
    }

    @Test
    public void aCollaboratorUploadsIntoTheGivenFolderOfAFullAccessShare() throws Exception {
        // A name ending in "/" makes the fixture create an empty folder, so trip has exactly one
        // child, day one.
        File folder = StandInFixture.folder("trip/day one/");
        TorvozaAPI owner = owner("uploads", folder);
        String guestEmail = StandInFixture.email("uploader");
        SERVER.addAccount(guestEmail, "pw");
        ((OwnerFile) owner.getUser().listServices().get(0).getFileByPath("trip"))
                .share(List.of(guestEmail), Album.Permission.FULL_ACCESS, null);

        // The collaborator's view of the share; day is its only entry, at index 0.
        SharedFile root = (SharedFile) TorvozaAPI.login(guestEmail, "pw").getUser().listSharedAlbums().get(0).getRoot();
        AbstractFile day = root.listAllFiles().get(0);
        File local = Files.createTempFile("upload", ".txt").toFile();
        Files.write(local.toPath(), "sent".getBytes("UTF-8"));
        // The upload runs in the background; the loop below polls its progress every 20 ms for at
        // most 10 seconds and then checks the result.
        UploadProgress upload = root.uploadFile(local, AbstractFile.TYPE.REGULAR, day);
        long end = System.currentTimeMillis() + 10000;
        while (!upload.done() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(upload.finishedSuccessfuly());
        // The file lands in the owner's own folder under trip/day one with the temp file's name,
        // which shows the upload went into the chosen subfolder.
        assertEquals("sent", new String(Files.readAllBytes(new File(folder, "trip/day one/" + local.getName()).toPath()), "UTF-8"));
    }

    @Test
    public void printAFileToThePrinterWithItsOptions() throws Exception {
        String email = StandInFixture.email("printing");
        // One account with two devices: the cloud folder holding letter.txt, and a printer whose
        // folder collects the jobs it receives.
        TorvozaStandIn.Account account = SERVER.addAccount(email, "pw");
        SERVER.addDevice(account, "Cloud", "xce:cloud", StandInFixture.folder("letter.txt"));
        File jobs = StandInFixture.folder();
        SERVER.addDevice(account, "Printer", "xce:printer", jobs);
        User user = TorvozaAPI.login(email, "pw").getUser();
        AbstractFile letter = user.listServices().get(0).getFileByPath("letter.txt");
        assertTrue(letter.isPrintable());

        Printer printer = user.getPrinters().iterator().next();
        // The JSON check below expects these options as numcopies 2, pagerange 1-3,
        // pageorientation landscape and grayscale 1.
        printer.print(letter, new PrintingOptions(2, "1-3", PrintingOptions.Orientation.Landscape, true, false, null));

        // A printed file leaves exactly two entries: a .json of the options and a copy of the
        // file's content.
        File[] kept = jobs.listFiles();
        assertEquals(2, kept.length);
        for (File job : kept) {
            String text = new String(Files.readAllBytes(job.toPath()), "UTF-8");
            if (job.getName().endsWith(".json")) {
                assertTrue(text, text.contains("\"numcopies\":\"2\"") && text.contains("\"pagerange\":\"1-3\"")
                        && text.contains("\"pageorientation\":\"landscape\"") && text.contains("\"grayscale\":\"1\""));
            } else {
                assertEquals("content of letter.txt", text);
            }
        }
    }
}
