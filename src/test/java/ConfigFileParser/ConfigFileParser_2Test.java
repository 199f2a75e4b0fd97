/*
 * Checks ConfigFileParser_2 with the conveyor qualifiers: malformed lines, keys that are absent,
 * and a config file that does not exist. Each case writes the text to a temporary file and parses
 * it with ConvManagerMap and its delimiter.
 */
package ConfigFileParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import Configurator.Configurator_2;
import Configurator.Configurator_2.conv_manager_qualifiers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigFileParser_2Test {
    @Rule
    public TemporaryFolder _dir = new TemporaryFolder();

    /**
     * Each call creates a new file in the rule's folder, and JUnit deletes the folder after the
     * test.
     */
    private ConfigFileParser_2<conv_manager_qualifiers> parse(String Text) throws IOException {
        File file = _dir.newFile();
        Files.writeString(file.toPath(), Text);
        return new ConfigFileParser_2<conv_manager_qualifiers>(Configurator_2.ConvManagerMap,
                Configurator_2.ConvManagerDelimeter, file.getPath());
    }

    private String parseError(String Text) {
        // assertThrows returns the exception it caught, so callers can compare its message
        // exactly.
        return assertThrows(IOException.class, () -> parse(Text)).getMessage();
    }

    @Test
    public void rejectsBadLines() {
        // The line "src=a=b" has two delimiters, "src" has none, and "source" is not a known name;
        // the messages are compared word for word.
        assertEquals("To many parameters in 'src=a=b'", parseError("src=a=b\n"));
        assertEquals("Not enough parameters in 'src'", parseError("src\n"));
        assertEquals("Unknown param name source", parseError("source=a\n"));
    }

    @Test
    public void missingKeys() throws IOException {
        ConfigFileParser_2<conv_manager_qualifiers> conf = parse("src=a\n");
        // An absent key reads as an empty string through getData, but getIntData and getArrayData
        // throw.
        assertEquals("", conf.getData(conv_manager_qualifiers.DST_FILE));
        assertThrows(IOException.class, () -> conf.getIntData(conv_manager_qualifiers.DST_FILE));
        assertThrows(IOException.class, () -> conf.getArrayData(conv_manager_qualifiers.EXECUTORS));
    }

    @Test
    public void missingFile() {
        // The path lies inside the temporary folder but is never created.
        String name = new File(_dir.getRoot(), "none.conf").getPath();
        assertEquals(name + " file doesn't exists!", assertThrows(IOException.class,
                () -> new ConfigFileParser_2<conv_manager_qualifiers>(Configurator_2.ConvManagerMap,
                Configurator_2.ConvManagerDelimeter, name)).getMessage());
    }
}
