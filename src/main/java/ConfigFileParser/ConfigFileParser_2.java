/*
 * Loads a delimited key/value text file into lists of values grouped by type token. The
 * constructor checks the file, parses every line into _dataMap and closes the file before
 * returning, so the getters always see a fully parsed file. Repeated keys collect their values in
 * file order.
 */
package ConfigFileParser;

import FileChecker.FileChecker_2;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class ConfigFileParser_2<ConfType> {

    public ConfigFileParser_2(Map<String, ConfType> ConfMap, String Delimeter, String ConfigFileName) throws IOException {
        File confFile = FileChecker_2.getReadable(ConfigFileName);
        FileReader confReader = new FileReader(confFile);
        Scanner confScanner = new Scanner(confReader);

        try {
            Parse(confScanner, ConfMap, Delimeter);
        } finally {
            confScanner.close();
            confReader.close();
        }
    }

    /**
     * Delimeter is a regular expression for String.split. With "=", "start=5" gives two tokens,
     * "a=b=c" gives three, and "start=" gives one, since trailing empty strings are dropped.
     */
    private void Parse(Scanner ConfScan, Map<String, ConfType> ConfMap, String Delimeter) throws IOException {
        while (ConfScan.hasNextLine()) {
            String line = ConfScan.nextLine();
            // A line of only spaces is not skipped and fails as not enough parameters.
            if(line.length() == 0) continue;
            String[] tokens = line.split(Delimeter);
            if (tokens.length != 2) {
                if (tokens.length > 2) {
                    throw new IOException("To many parameters in '" + line + "'");
                } else {
                    throw new IOException("Not enough parameters in '" + line + "'");
                }
            }
            // Lookup is exact and case-sensitive, and nothing is trimmed.
            ConfType curType = ConfMap.get(tokens[0]);
            if (curType == null) {
                throw new IOException("Unknown param name " + tokens[0]);
            }
            ArrayList<String> curData = _dataMap.get(curType);
            if(curData == null) {
                curData = new ArrayList<String>();
                _dataMap.put(curType, curData);
            }
            curData.add(tokens[1]);
        }
    }

    /**
     * A type never seen gives an empty string, and only the first value counts.
     */
    public String getData(ConfType Type) throws IOException {
        ArrayList<String> data = _dataMap.get(Type);
        if(data == null) return "";
        return data.get(0);
    }

    /**
     * Returns the parser's own list, not a copy.
     */
    public ArrayList<String> getArrayData(ConfType Type) throws IOException {
        ArrayList<String> data = _dataMap.get(Type);
        if(data == null) throw new IOException("Data doesn't exists!");
        return data;
    }

    /**
     * A non-numeric first value throws the unchecked NumberFormatException.
     */
    public int getIntData(ConfType Type) throws IOException {
        ArrayList<String> data = _dataMap.get(Type);
        if(data == null) throw new IOException("Data doesn't exists!");
        return Integer.parseInt(data.get(0));
    }

    private Map<ConfType, ArrayList<String>> _dataMap = new HashMap<ConfType, ArrayList<String>>();
}
