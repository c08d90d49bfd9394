/*
 * Constants for the editor's folder layout on external storage, plus two enums naming the four
 * kinds of edit. Every directory string ends with a separator, so names can be appended directly:
 * tempAudioFile is tempDir plus "temp.mp3".
 */
package iscon.dev.musicvideoeditor.vedioedit.helper;

import android.os.Environment;

import java.io.File;

public interface StoragePaths {
    public enum EditMode {
        cut, printsrceen, mergevedio, mergemusic

    }

    public enum EditType {

        vediocut, printsrceen, mergevedio, mergemusic
    }

    /**
     * Evaluated once, when the interface is first loaded, from the external storage directory at
     * that moment; createDirs makes this folder before the others.
     */
    public static final String rootDir = Environment.getExternalStorageDirectory() + File.separator + "-MusicVideoEditor"
            + File.separator;
    public static final String cutDir = rootDir + "clip"
            + File.separator;
    public static final String mergeMusicDir = rootDir + "mergesound"
            + File.separator;
    public static final String mergeVideoDir = rootDir + "mergevideo"
            + File.separator;
    public static final String captureDir = rootDir
            + "capture" + File.separator;
    public static final String tempDir = rootDir + "temp"
            + File.separator;
    public static final String tempAudioFile = tempDir
            + "temp.mp3";
    public static final String tempVideoFile = tempDir
            + "tempvideo";

}
