/*
 * Hands out one shared transcoder and lets only one transcode run at a time. getInstance lazily
 * builds Transcoder3gpToMpeg4 wrapped in TranscoderReleaser, then blocks until it takes the
 * semaphore's single permit. The wrapper's transcode returns that permit in a finally block, even
 * when transcoding throws.
 */
package com.torvoza.android.ffmpeg;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Semaphore;

public class TranscoderFactory {
  private static volatile Transcoder INSTANCE;
  private static volatile Semaphore EXEC_COUNT;
  
  public static Transcoder getInstance(Context applicationContext) {
    if (INSTANCE == null) {
      synchronized (TranscoderFactory.class) {
        if (INSTANCE == null) {
          INSTANCE = new TranscoderReleaser(new Transcoder3gpToMpeg4(applicationContext));
        }
      }
    }
    Semaphore execCount = getExecCount();
    // Uninterruptible, so a caller waits here for as long as another transcode holds the permit.
    execCount.acquireUninterruptibly();
    return INSTANCE;
  }
  
  private static Semaphore getExecCount() {
    if (EXEC_COUNT == null) {
      synchronized (TranscoderFactory.class) {
        if (EXEC_COUNT == null) {
          EXEC_COUNT = new Semaphore(1);
        }
      }
    }
    return EXEC_COUNT;
  }
  
  private static void releaseTranscoder() {
    EXEC_COUNT.release();
  }
  
  private static class TranscoderReleaser extends TranscoderDecorator {
    public TranscoderReleaser(Transcoder inner) {
      super(inner);
    }
    
    @Override
    public void transcode(File src_3gpp, File dest) throws Exception {
      try {
        super.transcode(src_3gpp, dest);
      } finally {
        TranscoderFactory.releaseTranscoder();
      }
    }
  }
}
