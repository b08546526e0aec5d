/*
 * Drives the signed-in app through its media screens against a fixture server whose account has
 * two devices, Cloud and PC, each backed by a local folder. Each test builds the folders, signs in
 * through AppHost, then follows one screen after another with host.follow and reads the list each
 * screen loaded with AppHost.loaded. The order of taps matters, since a screen can only be
 * followed after the tap that starts it. The tests cover the home photo gallery, photos and videos
 * grouped by month, the music tabs, song playback with its queue and notification, and which
 * videos may play and how.
 */
package com.torvoza.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Gallery;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.StandInFixture;
import com.fenvilix.torvoza.api.media.CrossServiceEvent;
import com.torvoza.android.AppHost;
import com.torvoza.android.Library;
import com.torvoza.android.R;
import com.torvoza.android.content.SimpleImageViewer;
import com.torvoza.android.files.Files;
import com.torvoza.android.files.MediaActivity;
import com.torvoza.android.files.VideoEventsActivity;
import com.torvoza.standin.TorvozaStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * One host per test instance; signIn, follow and open all go through it, so the helpers and
     * the test bodies act on the same chain of screens.
     */
    private final AppHost host = new AppHost();

    /** Signs in to an account with a cloud device and a PC device holding these folders. */
    private Library signIn(File cloud, File pc) {
        // Cloud is added before PC, and the tests treat Cloud as device row 0 and PC as row 1 (see
        // deviceFiles); both devices belong to one account whose password is pw.
        String email = StandInFixture.email("media");
        TorvozaStandIn.Account account = StandInFixture.SERVER.addAccount(email, "pw");
        StandInFixture.SERVER.addDevice(account, "Cloud", "xce:cloud", cloud);
        StandInFixture.SERVER.addDevice(account, "PC", "xce:pppc", pc);
        return host.signIn(email);
    }

    /**
     * Keeps list order, so comparing the result to a List also checks the order the screen used.
     */
    private static List<String> names(List<AbstractFile> files) {
        return files.stream().map(AbstractFile::getName).collect(Collectors.toList());
    }

    @Test
    public void theHomeGalleryShowsTheNewestPhotosOfAllServicesAndOpensOne() throws Exception {
        // The expected order shows the part after @ setting each file's date: new.png (2024)
        // first, middle.jpg from PC (2022) next, old.jpg (2020) last; notes.txt is no image and is
        // left out, so exactly 3 items are awaited.
        Library library = signIn(StandInFixture.folder("old.jpg@2020-01-05", "new.png@2024-03-01", "notes.txt"),
                StandInFixture.folder("middle.jpg@2022-07-09"));
        Gallery gallery = (Gallery) library.findViewById(R.id.gallery);
        // Polls until the gallery is shown with all 3 items, so the reads below see the finished
        // list rather than a partly filled one.
        AppHost.waitUntil(() -> gallery.getVisibility() == View.VISIBLE && gallery.getAdapter().getCount() == 3);
        assertEquals("new.png", ((AbstractFile) gallery.getAdapter().getItem(0)).getName());
        assertEquals("middle.jpg", ((AbstractFile) gallery.getAdapter().getItem(1)).getName());
        assertEquals("old.jpg", ((AbstractFile) gallery.getAdapter().getItem(2)).getName());

        // Clicking position 1 (middle.jpg) must open the viewer with that same file selected in
        // its own gallery, not the first one.
        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
        SimpleImageViewer viewer = host.follow(SimpleImageViewer.class);
        Gallery images = (Gallery) viewer.findViewById(R.id.gallery);
        assertEquals("middle.jpg", ((AbstractFile) images.getSelectedItem()).getName());
    }

    @Test
    public void photosAndVideosAreListedByMonthAcrossServicesAndAMonthOpensItsFiles() throws Exception {
        // Photos fall into March 2024 (a.jpg from Cloud, c.png from PC) and November 2023 (b.jpg);
        // clip.mp4 and film.3gp are videos and appear only on the videos screen, as March 2024 and
        // January 2022.
        Library library = signIn(StandInFixture.folder("a.jpg@2024-03-01", "b.jpg@2023-11-20", "clip.mp4@2024-03-09"),
                StandInFixture.folder("c.png@2024-03-15", "film.3gp@2022-01-02"));
        library.findViewById(R.id.photos_image).performClick();
        MediaActivity photos = host.follow(MediaActivity.class);
        List<CrossServiceEvent> months = AppHost.loaded(photos);
        // Two month rows, newest first; the March row groups two photos taken from two different
        // services.
        assertEquals(2, months.size());
        assertEquals("March, 2024|", AppHost.rowText(photos, 0));
        assertEquals("November, 2023|", AppHost.rowText(photos, 1));
        assertEquals(2, months.get(0).getEvents().size());

        // Opening the March row lists just its photos under the month as title; containsAll is
        // used because the order of a.jpg and c.png within the month is not asserted.
        AppHost.tap(photos, 0, false);
        Files march = host.follow(Files.class);
        assertEquals("March, 2024", ((android.widget.TextView) march.findViewById(R.id.title)).getText().toString());
        List<String> files = names(AppHost.loaded(march));
        assertEquals(2, files.size());
        assertTrue(files.containsAll(List.of("a.jpg", "c.png")));

        // The videos screen is reached from the same Library screen, which stays usable after the
        // photo screens were opened.
        library.findViewById(R.id.videos_image).performClick();
        VideoEventsActivity videos = host.follow(VideoEventsActivity.class);
        assertEquals(2, AppHost.loaded(videos).size());
        assertEquals("March, 2024|", AppHost.rowText(videos, 0));
        assertEquals("January, 2022|", AppHost.rowText(videos, 1));
    }

    /** A tab's content, started with the tab's intent as the tab host starts it. */
    private Activity tab(com.torvoza.android.music.MusicActivity music, android.content.Intent content) {
        return host.open(content);
    }

    @Test
    public void musicTabsListSongsArtistsAlbumsAndGenresOfAllServices() throws Exception {
        // The expected lists read the text after = as artist|album|genre; s1 and s3 sit on Cloud,
        // s2 on PC, and cover.jpg is no song and is left out of every tab.
        Library library = signIn(StandInFixture.folder("s1.mp3=Alpha|Greatest|Rock", "s3.mp3=Beta|Other|Jazz", "cover.jpg"),
                StandInFixture.folder("s2.mp3=Alpha|Greatest|Rock"));
        library.findViewById(R.id.music_image).performClick();
        com.torvoza.android.music.MusicActivity music = host.follow(com.torvoza.android.music.MusicActivity.class);

        // Each tab intent is built on the session carried by MusicActivity's intent, so every tab
        // queries the same signed-in account.
        com.fenvilix.torvoza.api.TorvozaAPI session = music.getIntent().getSession();
        // Songs are merged across both services and sorted by name.
        assertEquals(List.of("s1.mp3", "s2.mp3", "s3.mp3"),
                names(AppHost.loaded(tab(music, new com.torvoza.android.music.SongsActivity.Intent(music, session)))));
        Activity artists = tab(music, new com.torvoza.android.music.ArtistsActivity.Intent(music, session));
        // Artists and genres keep one entry per service holding them, so Alpha and Rock, found on
        // both Cloud and PC, appear twice; albums are merged, so Greatest appears once.
        assertEquals(List.of("Alpha", "Alpha", "Beta"), names(AppHost.loaded(artists)));
        Activity albums = tab(music, new com.torvoza.android.music.AlbumsActivity.Intent(music, session));
        assertEquals(List.of("Greatest", "Other"), names(AppHost.loaded(albums)));
        Activity genres = tab(music, new com.torvoza.android.music.GenresActivity.Intent(music, session));
        assertEquals(List.of("Jazz", "Rock", "Rock"), names(AppHost.loaded(genres)));

        // Album row 0 is Greatest, whose songs come from both services: s1 from Cloud and s2 from
        // PC.
        AppHost.tap(albums, 0, false);
        Files greatest = host.follow(Files.class);
        assertEquals(List.of("s1.mp3", "s2.mp3"), names(AppHost.loaded(greatest)));
        AppHost.tap(artists, 2, false);
        // The predicate excludes the Files screen followed for the album, so the list read next
        // belongs to artist row 2, Beta, whose only song is s3.
        Files beta = host.follow(Files.class, screen -> screen != greatest);
        assertEquals(List.of("s3.mp3"), names(AppHost.loaded(beta)));
        AppHost.tap(genres, 0, false);
        // Genre row 0 is Jazz; again the previous Files screen is excluded, and its only song is
        // s3.
        Files jazz = host.follow(Files.class, screen -> screen != beta);
        assertEquals(List.of("s3.mp3"), names(AppHost.loaded(jazz)));
    }

    /**
     * Opens one device's Files screen, row 0 for Cloud and row 1 for PC in the order signIn added
     * them; each loaded call waits for a list before the next tap uses it.
     */
    private Files deviceFiles(Library library, int device) {
        library.findViewById(R.id.files_image).performClick();
        com.torvoza.android.files.Devices devices = host.follow(com.torvoza.android.files.Devices.class);
        AppHost.loaded(devices);
        AppHost.tap(devices, device, false);
        Files files = host.follow(Files.class);
        AppHost.loaded(files);
        return files;
    }

    @Test
    public void aSongPlaysWithItsQueueAndNotificationPausesWhenAudioTurnsNoisyAndIsRefusedOffTheLan() throws Exception {
        // Every new player reads this flag through the media info below: delay 0 lets preparation
        // finish by itself, while -1 leaves the player preparing until the test fires an event at
        // it; every source reports 60000 ms.
        java.util.concurrent.atomic.AtomicBoolean stalls = new java.util.concurrent.atomic.AtomicBoolean();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, stalls.get() ? -1 : 0));
        // Collects each MediaPlayer's shadow as it is created, so the last element is the player
        // of the most recently chosen song.
        List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Library library = signIn(StandInFixture.folder("a.mp3=Alpha|One|Rock", "b.mp3=Alpha|One|Rock"),
                StandInFixture.folder("c.mp3=Beta|Two|Pop"));
        library.findViewById(R.id.music_image).performClick();
        com.torvoza.android.music.MusicActivity music = host.follow(com.torvoza.android.music.MusicActivity.class);
        // The songs tab is opened directly with MusicActivity's session; a.mp3 and b.mp3 come from
        // Cloud, c.mp3 from PC.
        Activity songs = host.open(new com.torvoza.android.music.SongsActivity.Intent(music, music.getIntent().getSession()));
        assertEquals(List.of("a.mp3", "b.mp3", "c.mp3"), names(AppHost.loaded(songs)));

        // Playing the first song opens PlaybackActivity; the play button becomes enabled once the
        // player is ready, which the wait below relies on.
        AppHost.tap(songs, 0, false);
        com.torvoza.android.music.PlaybackActivity playback = host.follow(com.torvoza.android.music.PlaybackActivity.class);
        android.widget.ImageView play = (android.widget.ImageView) playback.findViewById(R.id.play);
        AppHost.waitUntil(() -> play.isEnabled());
        assertEquals("a.mp3", ((android.widget.TextView) playback.findViewById(R.id.title)).getText().toString());
        // a.mp3 is first in the queue, so next is enabled and previous is not.
        assertTrue(playback.findViewById(R.id.next).isEnabled());
        assertTrue(!playback.findViewById(R.id.prev).isEnabled());
        // While playing, the button shows the pause drawable, and a notification is posted under
        // the id R.string.now_paying.
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                playback.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getNotification(R.string.now_paying) != null);

        // The becoming-noisy broadcast, which Android sends when audio output is about to change,
        // must pause playback and turn the button back to the play drawable.
        playback.sendBroadcast(new android.content.Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.waitUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.play);

        // a song that fails while it is being prepared stops the loading
        stalls.set(true);
        // b.mp3 is started while stalls is set, so its new player stays preparing until the error
        // below reaches it.
        AppHost.tap(songs, 1, false);
        com.torvoza.android.music.MusicService service = AppHost.service(com.torvoza.android.music.MusicService.class);
        // Waiting for isPreparing first makes sure the last entry in players is b.mp3's player
        // before its error listener is invoked.
        AppHost.waitUntil(service::isPreparing);
        players.get(players.size() - 1).invokeErrorListener(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AppHost.waitUntil(() -> !service.isPreparing());

        // c.mp3 is on the PC device; playing it is refused with the premium license dialog instead
        // of playback.
        AppHost.tap(songs, 2, false);
        AppHost.waitUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && playback.getString(R.string.premium_license_required_owner).equals(
                        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    /**
     * Registers an activity for exactly this intent in the package manager so the app finds a
     * handler for that URI and type; the test reads the started intent with getNextStartedActivity
     * rather than running that activity.
     */
    private static void installApp(android.content.Intent handled) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "org.example.player";
        info.activityInfo.name = "org.example.player.Main";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(handled, info);
    }

    /**
     * Text of the list item at index in the latest alert dialog.
     */
    private static String dialogItem(int index) {
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(index).toString();
    }

    @Test
    public void videosPlayOnlyWithALicenceAsStreamFlashOriginalOrOptimized() throws Exception {
        // Cloud holds four videos and PC one; the Cloud list comes back sorted by name, so rows 0
        // to 3 are flash.flv, flash.mp4, plain.mp4 and streamed.mp4.
        File cloud = StandInFixture.folder("flash.mp4", "flash.flv", "plain.mp4", "streamed.mp4");
        Library library = signIn(cloud, StandInFixture.folder("pc.mp4"));
        com.fenvilix.torvoza.api.TorvozaAPI session = library.getIntent().getSession();
        // streamed.mp4's content is uploaded through UploadProgress before any screen opens; the
        // later tap on row 3 shows it then plays from its stream URL.
        AbstractFile streamed = session.getUser().listServices().get(0).getFileByPath("streamed.mp4");
        new com.fenvilix.torvoza.api.UploadProgress(streamed.getApiURL(), session, new File(cloud, "streamed.mp4"),
                streamed, "video/mp4", "st").upload();

        // The PC video is refused with the license dialog, and no activity is started for it.
        Files pc = deviceFiles(library, 1);
        AppHost.tap(pc, 0, false);
        assertEquals(pc.getString(R.string.premium_license_required_owner),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shadowOf(pc).getNextStartedActivity() == null);

        Files files = deviceFiles(library, 0);
        List<AbstractFile> videos = AppHost.loaded(files);
        assertEquals(List.of("flash.flv", "flash.mp4", "plain.mp4", "streamed.mp4"), names(videos));

        // A viewer is registered for streamed.mp4's stream URL as video/mpeg4, so tapping row 3
        // must start an intent carrying that URL.
        installApp(new android.content.Intent(android.content.Intent.ACTION_VIEW)
                .setDataAndType(android.net.Uri.parse(videos.get(3).getStreamUrl()), "video/mpeg4"));
        AppHost.tap(files, 3, false);
        android.content.Intent stream = shadowOf(files).getNextStartedActivity();
        assertEquals(videos.get(3).getStreamUrl(), stream.getDataString());

        // Tapping plain.mp4 offers a choice; item 0 requests the optimized version, which shows
        // the sent toast and leaves a feature command on the server naming the file's id.
        AppHost.tap(files, 2, false);
        assertEquals("Request the optimized version", dialogItem(0));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        AppHost.waitUntil(() -> files.getString(R.string.transcode_request_sent).equals(AppHost.toast()));
        assertTrue(StandInFixture.SERVER.featureCommands.stream().anyMatch(c -> videos.get(2).getId().equals(c.get("fileid"))));

        // With a viewer now registered for plain.mp4's filename URL as video/mp4, item 1 of the
        // same dialog opens the original file by that URL.
        installApp(new android.content.Intent(android.content.Intent.ACTION_VIEW)
                .setDataAndType(android.net.Uri.parse(videos.get(2).getFilenameUrl()), "video/mp4"));
        AppHost.tap(files, 2, false);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals(videos.get(2).getFilenameUrl(), shadowOf(files).getNextStartedActivity().getDataString());

        // Once a package with this name and a version is installed, tapping flash.mp4 at row 1
        // opens FlvPlayer on the file's FLV URL.
        android.content.pm.PackageInfo flash = new android.content.pm.PackageInfo();
        flash.packageName = "com.adobe.flashplayer";
        flash.versionName = "11";
        shadowOf(files.getPackageManager()).installPackage(flash);
        AppHost.tap(files, 1, false);
        com.torvoza.android.content.FlvPlayer player = host.follow(com.torvoza.android.content.FlvPlayer.class);
        assertTrue(player.getIntent().getDataString().equals(videos.get(1).getFlvUrl()));
    }
}
