/*
 * Turns a file name into a File after checking access, and throws IOException naming the file when
 * a check fails.
 */
package FileChecker;

import java.io.File;
import java.io.IOException;

public class FileChecker_2 {
    public static File getReadable(String FileName) throws IOException {
        File res = new File(FileName);
        if(!res.exists()) {
            throw new IOException(FileName + " file doesn't exists!");
        }
        if(!res.canRead()) {
            throw new IOException(FileName + " file can't be read!");
        }
        return res;
    }

    public static File getWritable(String FileName) throws IOException {
        File res = new File(FileName);
        // File.canWrite is false for a file that does not exist, so the destination must already
        // exist.
        if(!res.canWrite()) {
            throw new IOException(FileName + " file can't be written!");
        }
        return res;
    }
}
