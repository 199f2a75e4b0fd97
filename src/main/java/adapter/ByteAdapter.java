package adapter;

/**
 * Lets a consumer pull bytes from its provider's current block; null marks the end of the window.
 */
public interface ByteAdapter {
    /**
     * Boxed so that null can end the window. Check for null before unboxing.
     */
    Byte getNextByte();

    void setMetrics(int Start, int Offset);

    Integer getStart();
}
