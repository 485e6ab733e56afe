/*
 * Builds unique wav file paths inside an audio folder under the YSDK directory, creating that
 * folder on demand; each name joins the current millisecond time with a random UUID.
 */
package com.tormevex.etool.speech;

import com.youdao.ysdk.YSDK;

import java.io.File;
import java.util.UUID;

public class AudioPathUtil {
  private static final String AUDIO_DIR = "audio";
  private static final String FILE_SUFFIX_FAKE = ".wav";

  public static String getPath() {
    long name = System.currentTimeMillis();
    String sname = String.valueOf(UUID.randomUUID());
    File f = new File(getAudioDir(), name + sname + FILE_SUFFIX_FAKE);
    return f.getPath();
  }

  public static File getAudioDir() {
    File pcmDir = new File(YSDK.getDir(), AUDIO_DIR);
    if (pcmDir != null && !pcmDir.exists()) pcmDir.mkdirs();
    return pcmDir;
  }
}
