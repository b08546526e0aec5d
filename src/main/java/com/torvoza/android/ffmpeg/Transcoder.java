/*
 * Contract for converting one source media file into a destination file.
 */
package com.torvoza.android.ffmpeg;

import java.io.File;

public interface Transcoder {
  public void transcode(File src_3gpp, File dest) throws Exception;
}
