package adapter;

/**
 * Kinds of data that an executor can hand to its consumers through an adapter.
 */
public enum AdapterType {
    /**
     * Passed with the untyped adapter object to setAdapter to say what it is.
     */
    BYTE,
    CHAR,
    DOUBLE
};
