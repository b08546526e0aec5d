/*
 * Defines the encoding choices for a transcode and how they travel in a Properties map. Each enum
 * constant carries a display name, its own index and the ffmpeg option text. getProperties stores
 * the enum objects themselves under each type's key. The static getters cast them back and fall
 * back to defaults when a key is missing.
 */
package com.torvoza.android.ffmpeg;

import android.text.TextUtils;

import java.util.Properties;

/**
 * TranscoderSDK Parameters
 * The following are the list of parameters to be passed to Tranocder SDK
 *
 */
public class TranscodeParameter {
  /**
   * MPEG4, MPEG_TS and M4V all use libx264 and differ only in the forced container (-f) and the
   * extension; NONE adds no option.
   */
  public enum VideoFormat {
    MPEG4 ("MPEG4", 0, ".mp4", " -vcodec libx264"),
    MPEG_TS ("MPEG-TS", 1, ".ts", " -vcodec libx264 -f mpegts"),
    M4V ("M4V", 2, ".m4v", " -vcodec libx264 -f m4v"),
    NONE ("NONE", 3, ".mp4", "");

    String name;
    int ordinal;
    String extension;

    /**
     * runFFmpeg appends this with no separator, so the leading space keeps it a separate token
     * when the options are split on whitespace.
     */
    String codecOption;
    
    private VideoFormat(String name, int ordinal, String extension,
        String codecOption) {
      this.name = name;
      this.ordinal = ordinal;
      this.extension = extension;
      this.codecOption = codecOption;
    }

    public String getName() {
      return name;
    }
    public int getOrdinal() {
      return ordinal;
    }
    public String getExtension() {
      return extension;
    }
    public String getCodecOption() {
      return codecOption;
    }

    public static String getKey() {
      return "VideoFormat_key";
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Bit Rate
   * ffmpeg -b 700k -i a.ts -acodec copy a.aac
   *
   */
  public enum BitRate{
    RATE_700KBPS  ("700 kbps", 0, 700, " -b 700k"),
    RATE_1MBPS  ("1 mbps", 1, 1000, " -b 1000k"),
    /**
     * NONE adds no -b option to the command.
     */
    NONE ("NONE", 2, 0, "");

    String name;
    int ordinal;
    int rate;

    String bitRateOption;

    private BitRate(String name, int ordinal, int rate, String bitRateOption) {
      this.name = name;
      this.ordinal = ordinal;
      this.rate = rate;
      this.bitRateOption = bitRateOption;
    }

    public String getName() {
      return name;
    }
    public int getOrdinal() {
      return ordinal;
    }
    public int getRate() {
      return rate;
    }
    public String getBitRateOption() {
      return bitRateOption;
    }
    public static String getKey() {
      return "BitRate_key";
    }

    @Override
    public String toString() {
      return name;
    }
  }

  public enum AudioFormat{
    /**
     * AAC and AAC_LC emit the same libfaac option and differ only in name and index.
     */
    AAC ("AAC", 0, " -acodec libfaac"),
    AAC_LC ("AAC-LC", 1, " -acodec libfaac"),
    NONE ("NONE", 2, "");

    String name;
    int ordinal;
    String codecOption;

    private AudioFormat(String name, int ordinal, String codecOption) {
      this.name = name;
      this.ordinal = ordinal;
      this.codecOption = codecOption;
    }

    public String getName() {
      return name;
    }
    public int getOrdinal() {
      return ordinal;
    }
    public String getCodecOption() {
      return codecOption;
    }
    public static String getKey() {
      return "AudioFormat_key";
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * the key of the vcodec preset file passed to ffmpeg with -fpre
   */
  public static final String VCODEC_PRESET_FILE = "vcodec-preset-file";
  public static final String ADDITIONAL_PARAMS_KEY = "Additional-params-key";
  
  /**
   * Values go in as enum objects rather than strings, so Properties.getProperty returns null for
   * them and the typed getters below must be used. Properties rejects null values, so every
   * argument here must be non-null.
   */
  public static Properties getProperties(
      VideoFormat vf, AudioFormat af, BitRate br, String addParams) {
    Properties p = new Properties();
    p.put(TranscodeParameter.VideoFormat.getKey(), vf);
    p.put(TranscodeParameter.AudioFormat.getKey(), af);
    p.put(TranscodeParameter.BitRate.getKey(), br);
    p.put(TranscodeParameter.ADDITIONAL_PARAMS_KEY, addParams);
    return p;
  }

  /**
   * A missing key gives MPEG4; a value of another type throws ClassCastException.
   */
  public static TranscodeParameter.VideoFormat getVideoFormat(Properties params) {
    TranscodeParameter.VideoFormat vf = (TranscodeParameter.VideoFormat) params
          .get(TranscodeParameter.VideoFormat.getKey());
      if (vf == null) {
        vf = TranscodeParameter.VideoFormat.MPEG4;
      }
    return vf;
  }

  public static TranscodeParameter.AudioFormat getAudioFormat(Properties params) {
    TranscodeParameter.AudioFormat af = (TranscodeParameter.AudioFormat) params
          .get(TranscodeParameter.AudioFormat.getKey());
      if (af == null) {
        af = TranscodeParameter.AudioFormat.AAC;
      }
    return af;
  }
  /**
   * Defaults to 700 kbps, the rate Transcoder3gpToMpeg4 also asks for.
   */
  public static TranscodeParameter.BitRate getBitRate(Properties params) {
    TranscodeParameter.BitRate br = (TranscodeParameter.BitRate) params
          .get(TranscodeParameter.BitRate.getKey());
      if (br == null) {
        br = TranscodeParameter.BitRate.RATE_700KBPS;
      }
    return br;
  }

  /**
   * Null becomes an empty string, so the result can always be appended.
   */
  public static String getAdditionalParams(Properties params) {
    String additionalParams = (String) params.get(TranscodeParameter.ADDITIONAL_PARAMS_KEY);
    if(additionalParams == null) {
      additionalParams = "";
    }
    return additionalParams;
  }
  
  /**
   * Read with getProperty because the name is stored as a String. Null or empty gives no option;
   * otherwise xce.ffpreset becomes " -fpre ./xce.ffpreset", a path relative to the directory
   * ffmpeg runs in.
   */
  public static String getVcodecPresetFileOption(Properties params) {
    String presetFileName = params.getProperty(TranscodeParameter.VCODEC_PRESET_FILE);
    if(TextUtils.isEmpty(presetFileName)) {
      return "";
    }
    
    StringBuilder ret = new StringBuilder();
    ret.append(" -fpre ./");
    ret.append(presetFileName);
    
    return ret.toString();
  }
}
