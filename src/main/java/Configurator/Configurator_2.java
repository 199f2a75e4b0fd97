/*
 * Holds the fixed tables that ConfigFileParser_2 uses: three maps from key names to enum values,
 * each with its delimiter, filled once by static initializers.
 */
package Configurator;

import java.util.HashMap;
import java.util.Map;

public class Configurator_2 {
    public enum main_qualifiers {
        LOG_FILE,
        CONV_FILE
    };

    /**
     * Keys keep their leading dash and must match exactly, because the parser looks them up
     * case-sensitively.
     */
    public static final Map<String, main_qualifiers> ConfMap = new HashMap<String, main_qualifiers>();

    static {
        ConfMap.put("-log", main_qualifiers.LOG_FILE);
        ConfMap.put("-conv", main_qualifiers.CONV_FILE);
    }

    public static final String ConfDelimeter = "=";

    public enum code_qualifiers {
        CODE_BLOCK_SIZE,
        MATR_INDEXES,
        CONV_BLOCK_SIZE,
        EXEC_TYPE,
        START
    };

    /**
     * Key names accepted in the file given to VelvaTo_2.setConfigFile; any other name there makes
     * parsing fail.
     */
    public static final Map<String, code_qualifiers> CodeMap = new HashMap<String, code_qualifiers>();

    static {
        CodeMap.put("code_block_size", code_qualifiers.CODE_BLOCK_SIZE);
        CodeMap.put("matr_indexes", code_qualifiers.MATR_INDEXES);
        CodeMap.put("conv_block_size", code_qualifiers.CONV_BLOCK_SIZE);
        CodeMap.put("exec_type", code_qualifiers.EXEC_TYPE);
        CodeMap.put("start", code_qualifiers.START);
    }

    /**
     * String.split uses this as a regular expression; "=" has no special meaning there, so it
     * splits literally.
     */
    public static final String CodeDelimeter = "=";

    public enum conv_manager_qualifiers {
        SRC_FILE,
        DST_FILE,
        EXECUTORS
    };

    public static final Map<String, conv_manager_qualifiers> ConvManagerMap = new HashMap<String, conv_manager_qualifiers>();

    static {
        ConvManagerMap.put("src", conv_manager_qualifiers.SRC_FILE);
        ConvManagerMap.put("dst", conv_manager_qualifiers.DST_FILE);
        ConvManagerMap.put("executors", conv_manager_qualifiers.EXECUTORS);
    }
    public static final String ConvManagerDelimeter = "=";
}
