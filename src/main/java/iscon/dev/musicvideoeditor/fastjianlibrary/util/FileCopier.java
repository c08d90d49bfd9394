/*
 * Copies one file's bytes into another, creating or overwriting the target.
 */
package iscon.dev.musicvideoeditor.fastjianlibrary.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopier {

    public void copyFile(File from, File to) throws IOException {
        FileInputStream in = new FileInputStream(from);
        FileOutputStream out = new FileOutputStream(to);
        byte[] buffer = new byte[8192];
        int n;
        // -1 means end of file; writing only n bytes keeps a short last read from adding stale
        // buffer bytes.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
    }
}
