/*
 * Runs ffmpeg as a child process and reports its progress to a listener. transcode resets the
 * per-run state, and runFFmpeg builds the arguments from the Properties and starts the process in
 * the files directory. Two StreamConsumer threads then feed stdout and stderr lines to
 * handleOutput while transcode blocks on waitFor. handleOutput batches text for the listener,
 * reads the total duration once, then turns each time= value into a percent. The fields hold one
 * run's state, so runs must not overlap; exit status 0 means SUCCESS.
 */
package com.torvoza.android.ffmpeg;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class TranscoderSDK {
  public final static boolean ENABLE_LOG = true;
  public final static boolean ENABLE_DEBUG = true;
  
  private static final String TAG = "TranscoderSDK";
  /**
   * Output is buffered to at least this many characters before it is logged and posted, to cut the
   * number of calls.
   */
  private static final int MAX_OUT_LINE = 80;
  
  private static final String FFMPEG_EXEC = "ffmpeg";
  private static final String INPUT_FILE_OPT = " -i ";
  private static final String YES_OVERWRITE_FILE_OPT = " -y ";

  private static TranscoderSDK sInstance = null;
  
  /**
   * Set by the constructor to filesDir/ffmpeg, the path FfmpegUtil installs to.
   */
  private static String sFFmpegPath = null;
  private Context mContext = null;

  private StringBuffer mOutLine; // for reducing logcat out
  private long mDuration = 0;
  private long mTime = 0;
  
  private ITranscodeOutput mStatusListener = null;
  private Process mFFmpegExe = null;
  
  private static final String DURATION_PREFIX = "Duration: ";
  private static String sDurationForm = "00:00:00.00";
  private static int sDurationFormLen = sDurationForm.length();
  private static final String TIME_PREFIX = "time=";

  private TranscoderSDK(Context context) {
    mContext = context;
  
    sFFmpegPath = mContext.getFilesDir().getPath() + "/ffmpeg";
  }
  
  /**
   * The first context passed creates the instance; later calls get it only with that same context
   * object, and null otherwise.
   */
  public static TranscoderSDK getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new TranscoderSDK(context);
    }
    return (sInstance.mContext == context) ? sInstance : null;
  }
  
  /**
   * transcodes the source file into the destination file with ffmpeg
   * @param src_3gpp
   * @param dest
   * @param params
   * @param listener
   * @return
   */
  public enResult transcode(File src_3gpp, File dest, Properties params, ITranscodeOutput listener) {
    log("Transcode", Log.DEBUG);
    // Per-run state is reset here, so a second call before the first ends would overwrite the
    // first run's listener, buffer and process handle.
    mOutLine = new StringBuffer(MAX_OUT_LINE);
    enResult res;
    boolean startRes;

    mStatusListener = listener;
    mDuration = 0;
    mTime = 0;
    
      String srcFname = src_3gpp.getPath();
      String destFname = dest.getPath();
      startRes = runFFmpeg(srcFname, destFname, params);
      if (!startRes) {
        res = enResult.FAILURE;
      } else {
        // Starts at 1 so an exception while waiting yields FAILURE.
        int retVal = 1;
        try {
          // wait to finish transcoding
          mFFmpegExe.waitFor();
          retVal = mFFmpegExe.exitValue();
        } catch (Exception e) {
          e.printStackTrace();
          handleException(e);
        } finally {
          killFFmpeg();
        }
        res = (retVal == 0) ? enResult.SUCCESS : enResult.FAILURE;
        log("Transcode result=" + res, Log.DEBUG);
      }
      return res;
  }

  public static enum enResult {
    SUCCESS,
    FAILURE
  }

  public synchronized void killTranscode() {
    log("killTranscode", Log.DEBUG);
    killFFmpeg();
  }

  private boolean runFFmpeg(
      String srcFile,
      String destFile,
      Properties params
      ) {
    StringBuilder options = new StringBuilder();
    options.append(TranscodeParameter.getAdditionalParams(params));
    options.append(" ");
    options.append(TranscodeParameter.getVideoFormat(params).getCodecOption());
    options.append(TranscodeParameter.getVcodecPresetFileOption(params));
    options.append(TranscodeParameter.getAudioFormat(params).getCodecOption());
    options.append(TranscodeParameter.getBitRate(params).getBitRateOption());

    // With Transcoder3gpToMpeg4's properties this reads ffmpeg -i src -r 30 -s 320x240 -ab 16000
    // -vcodec libx264 -fpre ./xce.ffpreset -acodec libfaac -b 700k -y dest. It is only logged and
    // passed to the listener.
    String commandStr = sFFmpegPath + INPUT_FILE_OPT + srcFile + " " + options + YES_OVERWRITE_FILE_OPT + destFile;
    // Each path is one argument of its own, so a space in it does not split it.
    List<String> command = new ArrayList<String>();
    command.add(sFFmpegPath);
    command.add(INPUT_FILE_OPT.trim());
    command.add(srcFile);
    // When every option is empty, the split yields one empty string, which the length check drops.
    for (String option : options.toString().trim().split("\\s+")) {
      if (option.length() > 0) {
        command.add(option);
      }
    }
    command.add(YES_OVERWRITE_FILE_OPT.trim());
    command.add(destFile);
  
    log("runFFmpeg: " + commandStr, Log.DEBUG);
  
    // Every listener call is synchronized on the listener because the calling thread and both
    // reader threads report through it; the listener must therefore be non-null.
    synchronized(mStatusListener) {
      mStatusListener.commandLine(commandStr);
    }
    boolean ret = true;
    try {
      // The working directory is the files directory, so the relative ./xce.ffpreset path resolves
      // to the copied preset.
      Process p = Runtime.getRuntime().exec(command.toArray(new String[0]), null, mContext.getFilesDir());
      (new Thread(new StreamConsumer(p.getInputStream(), new OutputHandler()))).start();
      (new Thread(new StreamConsumer(p.getErrorStream(), new OutputHandler()))).start();
      // The reader threads drain both pipes, so ffmpeg does not stall on a full output buffer.
      mFFmpegExe = p;
    } catch (IOException e) {
      log("Failure", Log.DEBUG);
      handleException(e);
      ret = false;
    }
  
    return ret;
  }

  /**
   * handles the lines and errors of the ffmpeg process output
   */
  class OutputHandler implements StreamConsumer.Handler {
    public void handle(String s) {
      TranscoderSDK.this.handleOutput(s);
    }
    public void handle(Exception e) {
      TranscoderSDK.this.handleException(e);
    }
  }

  private void handleOutput(String s) {
    mOutLine.append(s);
    // Once the buffer reaches 80 characters, all of it, possibly several lines, is posted and
    // cleared.
    if (mOutLine.length() >= MAX_OUT_LINE) {
      String str = mOutLine.toString();
      log(str, Log.INFO);
      synchronized(mStatusListener) {
        mStatusListener.postOutput(str);
      }
      mOutLine.setLength(0);
    }
    
    // The duration is searched for until one parses to a non-zero value; only then are time=
    // values read, since a percent needs the total.
    if (mDuration == 0) {
      int index = s.indexOf(DURATION_PREFIX);
      if (0 <= index) {
        handleDuration(s, index);
      }
    } else {
      int index = s.indexOf(TIME_PREFIX);
      if (0 <= index) {
        handleProgressTime(s, index);
      }
    }
  }

  private void handleException(Exception e) {
    String msg = "Exception: " + e.getMessage();
    log(msg, Log.DEBUG);
    synchronized(mStatusListener) {
      mStatusListener.postException(msg);
    }
  }

  private void handleDuration(String msg, int start) {
    // Takes the prefix plus the 11-character field, e.g. "Duration: 00:01:23.45".
    String s = msg.substring(start, start + DURATION_PREFIX.length() + sDurationFormLen);
    
    synchronized(mStatusListener) {
      mStatusListener.totalDuration(s);
    }
    
    mDuration = getDuration(s);
  }

  private void handleProgressTime(String msg, int start) {
    String s = msg.substring(start, start + TIME_PREFIX.length() + sDurationFormLen);
    synchronized(mStatusListener) {
      mStatusListener.convertedTime(s);
    }
    
    mTime = getDuration(s);
    
    if (0 < mDuration) {
        // E.g. time=00:00:41.50 against a duration of 83000 ms gives round(100 * 41000 / 83000) =
        // 49.
        int percent = (int) Math.round(100.0 * mTime / mDuration);
      synchronized(mStatusListener) {
        mStatusListener.progressPercent(percent);
      }
    }
  }

  /**
   * Returns milliseconds and ignores hundredths. The first '0' is taken as the first hour digit;
   * the digit after it gives hours, offsets 3-4 give minutes and 6-7 seconds, each added only if
   * both are digits. E.g. in "Duration: 00:01:23.45" that '0' is at 10, giving 60000 + 23000 =
   * 83000. The result is 0 if the '0' is at index 0 or fewer than 11 characters remain from it.
   */
  private static long getDuration(String s) {
    long res = 0;
    int index = s.indexOf('0');
    if (0 < index && index <= s.length() - sDurationFormLen) {
      char c2 = s.charAt(index+1);
      if ('0' <= c2 && c2 <= '9') {
        long hours = c2 - '0';
        res += 60 * 60 * 1000 * hours;
      }
      char c1 = s.charAt(index+3);
      c2 = s.charAt(index+4);
      if ('0' <= c1 && c1 <= '9' && '0' <= c2 && c2 <= '9') {
        long minutes = (c1 - '0') * 10 + (c2 - '0');
        res += 60 * 1000 * minutes;
      }
      c1 = s.charAt(index+6);
      c2 = s.charAt(index+7);
      if ('0' <= c1 && c1 <= '9' && '0' <= c2 && c2 <= '9') {
        long seconds = (c1 - '0') * 10 + (c2 - '0');
        res += 1000 * seconds;
      }
    }
    return res;
  }
  
  private void killFFmpeg() {
    if (mFFmpegExe != null) {
      mFFmpegExe.destroy();
      mFFmpegExe = null;
    }
  }

  /**
   * ERROR goes to Log.e, DEBUG to Log.d and any other level to Log.i; DEBUG is dropped only when
   * ENABLE_DEBUG is false.
   */
  private void log(String msg, int msgType) {
    if (!ENABLE_LOG) {
      return;
    }
    if (!ENABLE_DEBUG) {
      if (msgType == Log.DEBUG) {
        return;
      }
    }
  
    switch (msgType) {
      case Log.DEBUG:
        Log.d(TAG, msg);
        break;
      case Log.ERROR:
        Log.e(TAG, msg);
        break;
      default:
        Log.i(TAG, msg);
    }
  }

  public interface ITranscodeOutput {
    void postOutput(String output);
    void commandLine(String commandLine);
    void totalDuration(String totalDuration);
    void convertedTime(String convertedTime);
    void progressPercent(int percent);
    void postException(String exception);
  }

}
