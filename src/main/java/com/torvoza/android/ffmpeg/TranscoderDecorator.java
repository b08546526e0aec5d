/*
 * Forwards transcode to a wrapped transcoder so subclasses can override it and add work around the
 * call.
 */
package com.torvoza.android.ffmpeg;

import java.io.File;

public class TranscoderDecorator implements Transcoder {
  private Transcoder inner;
  
  public TranscoderDecorator(Transcoder inner) {
    this.inner = inner;
  }
  
  public void transcode(File src_3gpp, File dest) throws Exception {
    inner.transcode(src_3gpp, dest);
  }
  
}
