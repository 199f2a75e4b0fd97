/*
 * Runs the whole program end to end. Config and key files are written into a temporary folder,
 * ConvManager.main is called, and the destination file is read back. Because main redirects
 * System.out, it is restored after each test.
 */
package ConvManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvManagerTest {
    @Rule
    public TemporaryFolder _dir = new TemporaryFolder();

    /**
     * This is captured when the test object is built, before main replaces it.
     */
    private final PrintStream _stdout = System.out;

    @After
    public void restoreOut() {
        // Without this, later tests would print into a log file in a folder that has already been
        // deleted.
        System.setOut(_stdout);
    }

    private String write(String Name, String Text) throws IOException {
        File file = new File(_dir.getRoot(), Name);
        Files.writeString(file.toPath(), Text);
        return file.getPath();
    }

    /**
     * Each coder works on 6 bytes of its window in blocks of 3, starting at offset Start.
     */
    private String coder(String Name, String Type, int Start, String Indexes) throws IOException {
        return write(Name, "exec_type=" + Type + "\nconv_block_size=6\ncode_block_size=3\nmatr_indexes="
                + Indexes + "\nstart=" + Start + "\n");
    }

    /** Reader, two coders on the windows [0, 6) and [6, 12) of each 12-byte block, one writer. */
    private String runTwoCoders(String Type, String Input, String Indexes) throws IOException {
        String src = write("src.txt", Input);
        String dst = write("dst.txt", "");
        String conv = write("conv.conf", "src=" + src + "\ndst=" + dst
                + "\nexecutors=VelvaTo.VelvaTo_2 " + write("read.key", "exec_type=READ\nconv_block_size=12\n") + " 1 2"
                + "\nexecutors=VelvaTo.VelvaTo_2 " + coder("c0.key", Type, 0, Indexes) + " 3"
                + "\nexecutors=VelvaTo.VelvaTo_2 " + coder("c6.key", Type, 6, Indexes) + " 3"
                + "\nexecutors=VelvaTo.VelvaTo_2 " + write("write.key", "exec_type=WRITE\n") + "\n");
        // The main config uses the keys -log and -conv, so log.txt lands in the temporary folder.
        ConvManager.main(new String[] {write("main.conf", "-log=" + _dir.getRoot() + "/log.txt\n-conv=" + conv + "\n")});
        return Files.readString(new File(dst).toPath());
    }

    @Test
    public void encodesThroughTwoCoders() throws IOException {
        // With indexes "2 0 1" each triple "abc" becomes "bca". The 43 bytes are three 12-byte
        // blocks plus "ABCDEFG"; its first six bytes become "BCAEFD" in coder 0, while coder 6
        // gets the lone "G" and leaves it unchanged.
        assertEquals("bcaefdhigkljnomqrptuswxvz0y231564897BCAEFDG",
                runTwoCoders("ENCODE", "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFG", "2 0 1"));
    }

    @Test
    public void decodesBackWhenTheLastBlockLeavesACoderEmpty() throws IOException {
        // The 39 bytes leave a last block of 3 bytes, all inside coder 0's window, so coder 6 has
        // nothing to decode.
        assertEquals("abcdefghijklmnopqrstuvwxyz0123456789ABC",
                runTwoCoders("DECODE", "bcaefdhigkljnomqrptuswxvz0y231564897BCA", "2 0 1"));
    }

    @Test
    public void logsABadKeyFile() throws IOException {
        // The repeated index 0 makes a key fail; main catches the IOException and logs the
        // message, so the run itself does not throw.
        runTwoCoders("ENCODE", "abc", "2 0 0");
        assertTrue(Files.readString(new File(_dir.getRoot(), "log.txt").toPath()).contains("Index repeats!"));
    }
}
