/*
 * Declares static native methods backed by shared libraries, which the static initializer loads
 * when the class is first initialized. So a native method can run only after all nine libraries
 * have loaded, and a failed load surfaces as an UnsatisfiedLinkError.
 */
package video.cutter;

public class LibFfmpeg {
  public static native String getProgress();

  public static native String resetProgress();

  public static native int cancelProcess();

  public static native String getWHInfo(String filePath);

  public static native int cut(String inputPath, String outputPath, String startTime, String duration);

  public static native int cutWithCodec(String inputPath, String outputPath, String startTime, String duration);

  public static native int mergeAudio(String videoPath, String audioPath, String outputPath, String videoVolume, String musicVolume);

  public static native int concat(String[] inputPaths, String outputPath, String options);

  // Native libraries are loaded in dependency order.
  static {
    // Each name is mapped to a platform file name by System.mapLibraryName, such as
    // libavutil-54.so on Linux.
    System.loadLibrary("FraunhoferAAC");
    System.loadLibrary("mp3lame_3_99_5");
    System.loadLibrary("avutil-54");
    System.loadLibrary("swresample-1");
    System.loadLibrary("avcodec-56");
    System.loadLibrary("avformat-56");
    System.loadLibrary("swscale-3");
    System.loadLibrary("avfilter-5");
    System.loadLibrary("cutter-1");
  }
}
