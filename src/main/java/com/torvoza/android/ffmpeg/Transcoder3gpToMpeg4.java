/*
 * Converts a file through TranscoderSDK with one fixed profile: MPEG4 video via libx264, AAC-LC
 * audio and 700 kbps. It also sets 30 frames per second, 320x240 size, a 16000 audio bit rate and
 * the xce.ffpreset video preset. The profile is built once per instance and reused for every call,
 * and the Listener only forwards each SDK callback to the log.
 */
package com.torvoza.android.ffmpeg;

import android.content.Context;

import com.torvoza.android.util.Log;

import java.io.File;
import java.util.Properties;

class Transcoder3gpToMpeg4 implements Transcoder {
  private Context context;
  private Properties properties;
  private TranscoderSDK.ITranscodeOutput listener = new Listener();
  
  Transcoder3gpToMpeg4(Context c) {
    this.context = c;

    properties = TranscodeParameter.getProperties(TranscodeParameter.VideoFormat.MPEG4,
        TranscodeParameter.AudioFormat.AAC_LC, TranscodeParameter.BitRate.RATE_700KBPS,
        "-r 30 -s 320x240 -ab 16000"
        );
    properties.put(TranscodeParameter.VCODEC_PRESET_FILE, "xce.ffpreset");
  }

  public void transcode(File src_3gpp, File dest) throws Exception {
    // The destination exists before ffmpeg starts; the command carries -y, so ffmpeg overwrites
    // it.
    dest.createNewFile();
    // TranscoderSDK.getInstance hands back its instance only for the context it was first created
    // with, so this relies on receiving that same context.
    TranscoderSDK.enResult result = TranscoderSDK.getInstance(context).transcode(src_3gpp, dest, properties, listener);

    if (result.equals(TranscoderSDK.enResult.FAILURE)) {
      throw new Exception("Failed transcoding file: " + src_3gpp.getAbsolutePath());
    }
  }
  
  public class Listener implements TranscoderSDK.ITranscodeOutput {
    public void postOutput(String output) {
      Log.i("Transcode output: " + output);
    }
    public void commandLine(String commandLine) {
      Log.i("Transcode commande line: " + commandLine);
    }
    public void totalDuration(String totalDuration) {
      Log.i("Transcode total duration: " + totalDuration);
    }
    public void convertedTime(String convertedTime) {
      Log.i("Transcode converted time: " + convertedTime);
    }
    public void progressPercent(int percent) {
      Log.i("Transcode process percent: " + percent);
    }
    public void postException(String exception) {
      Log.e("Transcoding threw exception: " + exception);
    }
  }
}
