package executor;

import adapter.AdapterType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One stage of the conveyor: set up from its key file, joined to its consumers, and run in a
 * thread of its own.
 */
public interface Executor extends Runnable {
    void setConfigFile(String KeyFileName) throws IOException;

    /**
     * Called once per consumer position on the executors line, so it may run several times.
     */
    void setConsumer(Executor Consumer) throws IOException;

    void setAdapter(Executor Provider, Object Adapter, AdapterType Type);

    ArrayList<AdapterType> getReadableTypes();

    void setInput(DataInputStream InFile);

    void setOutput(DataOutputStream OutFile);

    boolean isReadyToWrite();

    boolean isReadyToRead();

    boolean isAvailable();

    /**
     * ConvManager polls this only on the first executor to decide when to stop every thread.
     */
    boolean isOver();
}
