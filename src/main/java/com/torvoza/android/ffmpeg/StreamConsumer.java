package com.torvoza.android.ffmpeg;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Drains one output stream of the ffmpeg process on its own thread. A process whose pipe is not
 * read can block once the pipe buffer fills.
 */
public class StreamConsumer implements Runnable {
    
  interface Handler {
    void handle(String s);
    void handle(Exception e);
  }

  /**
   * handler for the input
   */
  Handler h;

  /**
   * the input stream
   */
  InputStream is;

  /**
   * creates a new <code>StreamConsumer</code> to work on a stream of input
   *
   * @param   is  the stream of input got by a <code>Process</code> used to
   *              start the ffmpeg program
   * @param   h   the handler for each line of text in the stream of input
   */
  public StreamConsumer(InputStream is, Handler h) {
    this.is = is;
    this.h = h;
  }

  /**
   * keeps consume the stream of input
   */
  public void run() {
    // handle the stream of input
    DataInputStream   din = new DataInputStream(is);
    // readLine drops the line ending, so each line reaches the handler with a newline added back.
    // After a read error the stream is still closed.
    try {
      String  line;
      // handle lines one by one
      while ( (line = din.readLine()) != null) {
        // handle
        h.handle(line + "\n");
      }
    } catch (IOException ex) {
      // error
      h.handle(ex);
    }

    // close the stream
    try {
      is.close();
    } catch (IOException ex) {
      // error
      h.handle(ex);
    }
  }

}
