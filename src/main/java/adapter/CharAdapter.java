package adapter;

/**
 * Lets a consumer pull characters from its provider's current block.
 */
public interface CharAdapter {
    /**
     * Only the window is set here. No read method is declared.
     */
    void setMetrics(int Start, int Offset);
}
