package com.fenvilix.torvoza.api;

import com.torvoza.standin.TorvozaStandIn;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Starts the Torvoza service's stand-in once for all tests, on a free port of this machine, points
 * the library at it, and fills temporary folders for its devices.
 */
public class StandInFixture {

    public static final TorvozaStandIn SERVER;
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();

    static {
        // a stand-in already running, named on the command line, is used as it is
        if (System.getProperty("torvoza.service.root") != null && System.getProperty("standin.fixture") == null) {
            SERVER = null;
        } else {
            try {
                // Port 0 lets the system pick a free port.
                SERVER = new TorvozaStandIn("2.0").start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            SERVER.setProperties();
            System.setProperty("standin.fixture", "started");
        }
    }

    /** A new account's email, unique in this run. */
    public static String email(String name) {
        return name + ACCOUNTS.incrementAndGet() + "@example.com";
    }

    /**
     * A temporary folder holding the named files: an image for .jpg/.png, a song tagged
     * "artist|album|genre" for "name.mp3=artist|album|genre", a few bytes for anything else. A
     * name ending in "/" is a folder; "name@2024-05-31" dates the file.
     */
    public static File folder(String... names) throws Exception {
        File dir = Files.createTempDirectory("standin").toFile();
        for (String dated : names) {
            // The date suffix is cut first, so "a.txt@2024-05-31" writes a file named a.txt.
            String name = dated.split("@")[0];
            String[] parts = name.split("=");
            File file = new File(dir, parts[0]);
            // Parents are made first so nested names such as "trip/one.jpg" work.
            file.getParentFile().mkdirs();
            // A name ending in "/" is always made a folder, whatever else it ends with.
            if (name.endsWith("/")) {
                file.mkdirs();
            } else if (name.endsWith(".jpg") || name.endsWith(".png")) {
                BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                image.setRGB(1, 1, 0xff0000);
                ImageIO.write(image, name.endsWith(".jpg") ? "jpg" : "png", file);
            } else if (parts[0].endsWith(".mp3")) {
                // An .mp3 name needs "=artist|album|genre" with three parts, or the array access
                // throws.
                song(file, parts[1].split("\\|"));
            } else {
                Files.write(file.toPath(), ("content of " + name).getBytes("UTF-8"));
            }
            if (dated.contains("@")) {
                // The date is taken as midnight in this machine's time zone.
                file.setLastModified(java.time.LocalDate.parse(dated.split("@")[1])
                        .atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
            }
        }
        return dir;
    }

    /** Writes an MP3 of silent frames with an ID3 tag of artist, album and genre. */
    private static void song(File file, String[] tags) throws Exception {
        // MPEG-1 Layer III, 128 kbit/s, 44.1 kHz: 417-byte frames
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        // 20 copies of the frame, 8340 bytes in all, are written before the tag library reads the
        // file.
        byte[] data = new byte[frame.length * 20];
        for (int i = 0; i < 20; i++) {
            System.arraycopy(frame, 0, data, i * frame.length, frame.length);
        }
        Files.write(file.toPath(), data);
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.ARTIST, tags[0]);
        tag.setField(FieldKey.ALBUM, tags[1]);
        tag.setField(FieldKey.GENRE, tags[2]);
        tag.setField(FieldKey.TITLE, file.getName());
        audio.commit();
    }
}
