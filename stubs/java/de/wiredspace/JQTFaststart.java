/*
 * Stand-in for de.wiredspace.JQTFaststart, a qt-faststart port that no package registry serves.
 * Only the member the app calls is here: main(new String[] {in, out}) writes a copy of the MP4
 * file "in" to "out" with its movie header (moov) in front of the media data, so that it can be
 * played while it streams. The rewriting is done by the isoparser package. Failures throw.
 */
package de.wiredspace;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class JQTFaststart {

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            throw new IllegalArgumentException("Usage: JQTFaststart <input.mp4> <output.mp4>");
        }
        Movie movie = MovieCreator.build(args[0]);
        Container container = new DefaultMp4Builder().build(movie);
        try (FileOutputStream out = new FileOutputStream(args[1]); FileChannel channel = out.getChannel()) {
            container.writeContainer(channel);
        }
    }
}
