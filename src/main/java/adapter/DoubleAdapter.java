package adapter;

/**
 * Lets a consumer pull doubles from its provider's current block; null marks the end of the window.
 */
public interface DoubleAdapter {
    /**
     * Boxed: a null return ends the window, and unboxing it directly would throw.
     */
    Double getNextDouble();

    Integer getStart();
}
