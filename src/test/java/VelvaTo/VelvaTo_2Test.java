/*
 * Tests VelvaTo_2 without a conveyor: it encodes a file and decodes it back, and it rejects bad
 * key files with exact error messages.
 */
package VelvaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VelvaTo_2Test {
    @Rule
    public TemporaryFolder _dir = new TemporaryFolder();

    private String write(String Name, String Text) throws IOException {
        File file = new File(_dir.getRoot(), Name);
        Files.writeString(file.toPath(), Text);
        return file.getPath();
    }

    private String keyError(String Key) throws IOException {
        String keyFile = write("bad.key", Key);
        // Each key gets a fresh VelvaTo_2, and the expected failure comes from setConfigFile.
        return assertThrows(IOException.class, () -> new VelvaTo_2().setConfigFile(keyFile)).getMessage();
    }

    @Test
    public void codesAFileAndBackDirectly() throws IOException {
        VelvaTo_2 coder = new VelvaTo_2();
        coder.setConfigFile(write("enc.key", "exec_type=ENCODE\nconv_block_size=6\ncode_block_size=3\nmatr_indexes=2 0 1\nstart=0\n"));
        String src = write("src.txt", "abcdefg");
        String enc = write("enc.txt", "");
        String dec = write("dec.txt", "");

        // The same configured coder is used both ways, so decode must undo encode with the same
        // indexes.
        coder.encode(src, enc);
        coder.decode(enc, dec);

        // The triples "abc" and "def" become "bca" and "efd", and "g", shorter than a 3-byte
        // block, passes through unchanged.
        assertEquals("bcaefdg", Files.readString(new File(enc).toPath()));
        assertEquals("abcdefg", Files.readString(new File(dec).toPath()));
    }

    @Test
    public void rejectsBadIndexes() throws IOException {
        String head = "exec_type=DECODE\nconv_block_size=6\ncode_block_size=3\nstart=0\nmatr_indexes=";
        // Two indexes are too few for a block of 3, and 3 falls outside the valid range 0 to 2.
        assertEquals("Key file doesn't have enough indexes!", keyError(head + "2 0\n"));
        assertEquals("3 index out of range!", keyError(head + "3 0 1\n"));
    }

    @Test
    public void rejectsAnUnknownExecType() throws IOException {
        // The key holds only exec_type, so an unknown type is reported before any other key is
        // read.
        assertEquals("Unknown execution type COPY", keyError("exec_type=COPY\n"));
    }
}
