/*
 * Installs an ffmpeg executable in the app's files directory on first use, then hands the
 * transcode to the shared transcoder. Under a class lock, downloadIfNeeded copies the preset asset
 * and downloads an architecture-specific build to a temp file. The build is then marked executable
 * and moved into place. The static fields are shared by all threads and hold the found executable
 * and the last failure with its time.
 */
package com.torvoza.android.ffmpeg;

import android.content.Context;

import com.torvoza.android.util.Downloader;
import com.torvoza.android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Utility for downloading and using ffmpeg executable
 */
public class FfmpegUtil {

  /**
   * Set once the executable has been found or installed; volatile so the unlocked check in
   * downloadIfNeeded sees the value written under the lock.
   */
  private static volatile File ffmpegExec;
  private static volatile Exception error;
  private static volatile long errorTime = 0;
  
  /**
   * TranscoderSDK launches ffmpeg from this same path, so the two must stay in step.
   */
  static File getFfmpegExec(Context c) {
    return new File(c.getFilesDir().getPath(), "ffmpeg");
  }
  
  private static void downloadIfNeeded(Context c) throws Exception {
    if ((ffmpegExec == null) || !ffmpegExec.exists()) {
      synchronized (FfmpegUtil.class) {
        // a recent failure is rethrown instead of retrying the download for five minutes
        if ((error != null) && (System.currentTimeMillis() - errorTime < 300000)) {
          throw error;
        }
        error = null;
        if (ffmpegExec == null) {
          File f = getFfmpegExec(c);
          if (!f.exists()) {
            // The preset is copied only together with a fresh download; ffmpeg later reads it as
            // ./xce.ffpreset from the files directory.
            copyPresetFile(c);
            downloadFfmpegExecutable(c);
          }
          ffmpegExec = f;
        }
      }
    }
  }
  
  private static void copyPresetFile(Context c) throws IOException {
    String presetFile = "xce.ffpreset";
    String path = "presets/" + presetFile;
    
    InputStream in = null;
    FileOutputStream out = null;
    try {
      in = c.getAssets().open(path);
      File dstFile = new File(c.getFilesDir(), presetFile);
      out = new FileOutputStream(dstFile);
      IOUtils.copy(in, out);
    } finally {
      IOUtils.closeQuietly(in);
      IOUtils.closeQuietly(out);
    }
  }
  
  private static void downloadFfmpegExecutable(Context c) throws Exception {
    // Writing to a temp name keeps the final path absent until the file is complete and
    // executable.
    File ffmpegExecTemp = new File(c.getFilesDir(), "ffmpeg.exec.tmp");
    try {
      File ffmpegExecFinal = getFfmpegExec(c);
      downloadFfmpeg(ffmpegExecTemp);
      Process p = Runtime.getRuntime().exec("/system/bin/chmod 744 " + ffmpegExecTemp.getAbsolutePath());
      p.waitFor();
      FileUtils.moveFile(ffmpegExecTemp, ffmpegExecFinal);
    } catch (Exception e) {
      Log.e("Error moving ffmpeg.", e);
      // Any failure removes both files and records the exception with its time, which
      // downloadIfNeeded rethrows.
      getFfmpegExec(c).delete();
      ffmpegExecTemp.delete();
      error = e;
      errorTime = System.currentTimeMillis();
      throw e;
    }
  }

  private static void downloadFfmpeg(File ffmpegExecTemp) throws Exception {
    String arch = System.getProperty("os.arch");
    Log.i("Architecture: " + arch);
    String url = "https://downloads.example/install/android/ffmpeg.armv5";
    // The armv5 build is the default, armv7 is used when os.arch starts with armv7, and its NEON
    // variant when the CPU also lists neon.
    if (arch.startsWith("armv7")) {
      url = "https://downloads.example/install/android/ffmpeg.armv7";
      if (cpuHasNeon()) {
        url = "https://downloads.example/install/android/ffmpeg.armv7neon";
      }
    }
    Downloader ffmpegDownloader = new Downloader(url, ffmpegExecTemp);
    ffmpegDownloader.download();
  }

  /**
   * Splits each Features line of /proc/cpuinfo on single spaces and looks for the exact token
   * neon; a read error or no match gives false, which selects the plain armv7 build.
   */
  private static boolean cpuHasNeon() {
    BufferedReader in = null;
    try {
      in = new BufferedReader(new FileReader("/proc/cpuinfo"));
      String line;
      while ((line = in.readLine()) != null) {
        line = line.trim();
        if (line.startsWith("Features")) {
          for (String feat : line.split(" ")) {
            if (feat.equals("neon")) {
              return true;
            }
          }
        }
      }
    } catch (IOException e) {
      Log.e("Error reading architecture", e);
    } finally {
      IOUtils.closeQuietly(in);
    }
    return false;
  }

  /**
   * getInstance takes the single transcode permit, and only the following transcode call gives it
   * back, so the two calls must stay paired. The install check runs first, so a failed download
   * takes no permit.
   */
  public static void transcode(Context c, File src, File transcodeFile) throws Exception {
    downloadIfNeeded(c);
    Transcoder transcoder = TranscoderFactory.getInstance(c.getApplicationContext());
    transcoder.transcode(src, transcodeFile);
  }
  
}
