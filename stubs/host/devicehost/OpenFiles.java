// Stands in for the device's kernel view of open files: the path a FileDescriptor was opened on,
// read from /proc/self/fd (the JVM runs with --add-opens java.base/java.io, which lets its number be
// read).
package devicehost;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

final class OpenFiles {
    private OpenFiles() {
    }

    /** The file fd is open on, or null when it can't be told. */
    static String pathOf(FileDescriptor fd) {
        try {
            Field number = FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
