/*
 * Acts as one stage of a polling byte pipeline, set up from a key file as a reader, a writer, or a
 * block-permutation encoder or decoder. setConfigFile must run first. setConsumer links a
 * downstream stage by handing it an inner adapter over this stage's _data, and setAdapter records
 * an upstream stage together with its adapter. run then picks one loop by type, and stages pass
 * blocks along by watching each other's volatile flags. Each adapter's consumerDone call tells its
 * provider that the block was taken.
 */
package VelvaTo;

import ConfigFileParser.ConfigFileParser_2;

import Configurator.Configurator_2;

import FileChecker.FileChecker_2;

import adapter.AdapterType;
import adapter.ByteAdapter;
import adapter.CharAdapter;
import adapter.DoubleAdapter;

import executor.Executor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javafx.util.Pair;

public class VelvaTo_2 implements Executor {
    /**
     * ENCODE and DECODE read the same keys, READ needs only conv_block_size, and WRITE reads none,
     * so a writer keeps _start and _convBlockSize at 0. A missing exec_type reads as "" and ends
     * in the unknown-type exception.
     */
    public void setConfigFile(String KeyFileName) throws IOException {
        ConfigFileParser_2<Configurator_2.code_qualifiers> codeConf =
                new ConfigFileParser_2<Configurator_2.code_qualifiers>(Configurator_2.CodeMap,
                Configurator_2.CodeDelimeter, KeyFileName);
        String execTypeStr = codeConf.getData(Configurator_2.code_qualifiers.EXEC_TYPE);
        if(execTypeStr.equalsIgnoreCase("DECODE")) {
            _convBlockSize = codeConf.getIntData(Configurator_2.code_qualifiers.CONV_BLOCK_SIZE);
            _execType = exec_type.DECODE;
            _isReadyToRead = true;
            _isReadyToWrite = false;
            _isAvailable = true;
            _start = codeConf.getIntData(Configurator_2.code_qualifiers.START);

            _matrSize = codeConf.getIntData(Configurator_2.code_qualifiers.CODE_BLOCK_SIZE);
            if (_matrSize <= 1) throw new IOException("Size index out of range!");

            _encodeMatr = new int[_matrSize];
            _decodeMatr = new int[_matrSize];

            // A missing matr_indexes gives "", which parseIndexes rejects as too few indexes.
            String indexesStr = codeConf.getData(Configurator_2.code_qualifiers.MATR_INDEXES);

            parseIndexes(indexesStr);
        } else if(execTypeStr.equalsIgnoreCase("ENCODE")) {
            _convBlockSize = codeConf.getIntData(Configurator_2.code_qualifiers.CONV_BLOCK_SIZE);
            _execType = exec_type.ENCODE;
            _isReadyToRead = true;
            _isReadyToWrite = false;
            _isAvailable = true;
            _start = codeConf.getIntData(Configurator_2.code_qualifiers.START);

            _matrSize = codeConf.getIntData(Configurator_2.code_qualifiers.CODE_BLOCK_SIZE);
            if (_matrSize <= 1) throw new IOException("Size index out of range!");

            _encodeMatr = new int[_matrSize];
            _decodeMatr = new int[_matrSize];

            String indexesStr = codeConf.getData(Configurator_2.code_qualifiers.MATR_INDEXES);

            parseIndexes(indexesStr);
        } else if(execTypeStr.equalsIgnoreCase("READ")) {
            _convBlockSize = codeConf.getIntData(Configurator_2.code_qualifiers.CONV_BLOCK_SIZE);
            _execType = exec_type.READ;
            // A reader starts neither available nor ready; readRun raises both flags once its
            // first block is published.
            _isReadyToRead = false;
            _isReadyToWrite = false;
            _isAvailable = false;
        } else if(execTypeStr.equalsIgnoreCase("WRITE")) {
            _execType = exec_type.WRITE;
            _isReadyToRead = true;
            _isReadyToWrite = false;
            _isAvailable = true;
        } else {
            throw new IOException("Unknown execution type " + execTypeStr);
        }
    }

    /**
     * Reads _matrSize integers that must form a permutation of 0.._matrSize-1, ignoring any extra
     * numbers, and builds _decodeMatr as its inverse. Example with size 3 and "2 0 1": _encodeMatr
     * = [2,0,1] and _decodeMatr = [1,2,0]. Encoding [a,b,c] gives [b,c,a], and decoding that gives
     * back [a,b,c].
     */
    public void parseIndexes(String IndexesStr) throws IOException {
        Scanner keyScan = new Scanner(IndexesStr);
        for(int i = 0; i < _matrSize; i++) {
            if(!keyScan.hasNextInt()) throw new IOException("Key file doesn't have enough indexes!");
            int permutation = keyScan.nextInt();
            if(permutation < 0 || permutation >= _matrSize) throw new IOException(permutation + " index out of range!");

            // Duplicates are found by scanning the entries already stored, which are exactly the
            // earlier indexes.
            for(int j = 0; j < i; j++) {
                if(_encodeMatr[j] == permutation) throw new IOException("Index repeats!");
            }
            _encodeMatr[i] = permutation;
            _decodeMatr[permutation] = i;
        }
    }

    public void encode(String SourceFileName, String DstFileName) throws IOException {
        code(SourceFileName, DstFileName, _encodeMatr);
    }

    public byte[] encode(byte[] InData, int Size) throws IOException {
        return code(InData, Size, _encodeMatr);
    }


    public void decode(String SourceFileName, String DstFileName) throws IOException {
        code(SourceFileName, DstFileName, _decodeMatr);
    }

    public byte[] decode(byte[] InData, int Size) throws IOException {
        return code(InData, Size, _decodeMatr);
    }


    /**
     * getWritable uses File.canWrite, so the destination must already exist. Both streams are
     * closed in finally, with the output flushed first.
     */
    private void code(String SourceFileName, String DstFileName, int[] PermMatr) throws IOException {
        File sourceFile = FileChecker_2.getReadable(SourceFileName);
        File dstFile = FileChecker_2.getWritable(DstFileName);

        DataInputStream in = new DataInputStream(new FileInputStream(sourceFile));
        DataOutputStream out = new DataOutputStream(new FileOutputStream(dstFile));

        try {
            code(in, out, PermMatr);
        } finally {
            in.close();
            out.flush();
            out.close();
        }
    }

    /**
     * Byte i of a block goes to position PermMatr[i], and only reads that fill a whole block are
     * permuted; the first shorter read ends the loop. Example with size 4 and a 10-byte file: two
     * blocks of 4 are permuted, then 2 bytes follow.
     */
    private void code(DataInputStream sourceReader, DataOutputStream DstWriter, int[] PermMatr) throws IOException {
        byte[] toCode = new byte[_matrSize];
        byte[] codedBlock = new byte[_matrSize];
        int readCount = sourceReader.read(toCode);
        while (readCount == _matrSize) {
            for (int i = 0; i < _matrSize; i++) codedBlock[PermMatr[i]] = toCode[i];
            DstWriter.write(codedBlock);
            readCount = sourceReader.read(toCode);
        }
        // -1 here means the data ended exactly on a block boundary or the file was empty.
        if (readCount == -1) return;
        // an incomplete trailing block is copied unchanged
        for (int i = 0; i < readCount; i++) DstWriter.write(toCode[i]);
    }

    /**
     * Same rule over an array, where Size must not exceed InData.length. Example with block size 4
     * and Size 10: offsets 0 and 4 are permuted, and bytes 8 and 9 are copied as they are.
     */
    private byte[] code(byte[] InData, int Size, int[] PermMatr) throws IOException {
        byte[] resData = new byte[Size];
        int read = 0;
        while(Size - read >= _matrSize) {
            for(int i = 0; i < _matrSize; i++) {
                resData[PermMatr[i] + read] = InData[i + read];
            }
            read += _matrSize;
        }
        while(read < Size) {
            resData[read] = InData[read];
            read++;
        }
        return resData;
    }

    public enum exec_type {
        DECODE,
        ENCODE,
        READ,
        WRITE
    };

    private int[] _encodeMatr;
    private int[] _decodeMatr;
    private int _matrSize;
    /**
     * Downstream stages fed by this one; their count decides when consumerDone treats a block as
     * taken.
     */
    private ArrayList<Executor> _consumers = new ArrayList<>();
    private DataInputStream _inFile;
    private DataOutputStream _outFile;
    private exec_type _execType;
    private int _convBlockSize;
    private int _start;
    /**
     * Upstream stages keyed by executor, each with the adapter object it handed over and that
     * adapter's type.
     */
    private Map<Executor, Pair<Object, AdapterType>> _adapters = new HashMap<>();
    /**
     * The current block offered to consumers; readRun and codeRunner store an ArrayList<Byte> here
     * for the adapters to read.
     */
    private Object _data = null;

    /**
     * Volatile because stages poll each other's flags through the public getters from their own
     * loops.
     */
    private volatile boolean _isReadyToRead = false;
    private volatile boolean _isReadyToWrite = false;
    private volatile boolean _isAvailable = false;
    private volatile boolean _isOver = false;
    /**
     * Changed only inside the synchronized consumerDone.
     */
    private int _consumersDone = 0;
    /**
     * Milliseconds to pause after each block.
     */
    private static final int _sleepTime = 500;

    /**
     * Closes _outFile after writing, so a stream can take only one call.
     */
    private void writeToOutput(byte[] OutData) throws  IOException {
        _outFile.write(OutData);
        _outFile.flush();
        _outFile.close();
    }

    /**
     * As an inner class it reads the enclosing stage's _data and _start directly; setConsumer
     * makes a new instance for each consumer.
     */
    public class ByteAdapterClass implements ByteAdapter {
        @Override
        public Byte getNextByte() {
            ArrayList<Byte> byteData = (ArrayList<Byte>)_data;
            // _last is refreshed on every call because _data can be replaced by a block of another
            // length.
            if(_isFull) _last = byteData.size();
            // On reaching the end of the window the index rewinds to the window start, the consumer
            // counts as done with this block and null is returned.
            if(_index < byteData.size() && _index < _last) return byteData.get(_index++);
            _index = _offset;
            consumerDone();
            return null;
        }

        /**
         * Offset 0 means the whole block; otherwise the window is [Start, Start+Offset). Example
         * with Start 2 and Offset 3: bytes 2, 3 and 4 are returned, then null, and the index goes
         * back to 2.
         */
        @Override
        public void setMetrics(int Start, int Offset) {
            if(Offset == 0) {
                _isFull = true;
                _offset = 0;
                return;
            }
            _offset = Start;
            _last = Start + Offset;
            _index = Start;
        }

        /**
         * This is the provider's own _start, not the window start; writeRunner orders its output
         * by it.
         */
        @Override
        public Integer getStart() {
            return _start;
        }

        private int _offset;
        private int _last;
        private int _index = 0;
        private boolean _isFull = false;
    }

    public class CharAdapterClass implements CharAdapter {
        /**
         * Uses the same windowing as ByteAdapterClass, over Character elements.
         */
        public Character getNextChar() {
            ArrayList<Character> charData = (ArrayList<Character>)_data;
            if(_isFull) _last = charData.size();
            if(_index < charData.size() && _index < _last) return charData.get(_index++);
            _index = _offset;
            consumerDone();
            return null;
        }

        @Override
        public void setMetrics(int Start, int Offset) {
            if(Offset == 0) {
                _isFull = true;
                _offset = 0;
                return;
            }
            _offset = Start;
            _last = Start + Offset;
            _index = Start;
        }

        public Integer getStart() {
            return _start;
        }

        private int _index = 0;
        private int _offset;
        private int _last;
        private boolean _isFull = false;
    }

    /**
     * The window comes from this consumer's own _start and _convBlockSize, so the consumer's key
     * file picks its slice of the provider's block. A writer passes 0 and 0, which means the whole
     * block. DOUBLE adapters get no window.
     */
    @Override
    public void setAdapter(Executor provider, Object Adapter, AdapterType Type) {
        _adapters.put(provider, new Pair<Object, AdapterType>(Adapter, Type));
        switch (Type) {
            case CHAR:
                CharAdapter chAd = (CharAdapter)Adapter;
                chAd.setMetrics(_start, _convBlockSize);
                break;
            case BYTE:
                ByteAdapter byteAd = (ByteAdapter)Adapter;
                byteAd.setMetrics(_start, _convBlockSize);
                break;
        }
    }
    /**
     * Types this stage accepts and offers, in order of preference.
     */
    private static final ArrayList<AdapterType> _types = new ArrayList<AdapterType>();
    static {
        _types.add(AdapterType.BYTE);
        _types.add(AdapterType.DOUBLE);
    }

    @Override
    public ArrayList<AdapterType> getReadableTypes() {
        return _types;
    }

    /**
     * Returns the first of this stage's types that the consumer lists, so BYTE wins over DOUBLE
     * when both match; returns null if none match.
     */
    AdapterType getConnectionType(ArrayList<AdapterType> Types) {
        for(int i = 0; i < _types.size(); i++) {
            AdapterType cur = _types.get(i);
            if(Types.indexOf(cur) != -1) return cur;
        }
        return null;
    }

    public void setConsumer(Executor Consumer) throws IOException {
        // The consumer is listed before the type check, so it stays in _consumers even when this
        // method throws.
        _consumers.add(Consumer);
        AdapterType connectionType = getConnectionType(Consumer.getReadableTypes());
        if(connectionType == null) throw new IOException("Executors can't be connected!");
        switch (connectionType) {
            case CHAR:
                Consumer.setAdapter(this, new CharAdapterClass(), AdapterType.CHAR);
                break;
            case BYTE:
                Consumer.setAdapter(this, new ByteAdapterClass(), AdapterType.BYTE);
                break;
            // A DOUBLE match lands here, because this stage hands out only CHAR and BYTE adapters.
            default:
                throw new IOException("Can't connect!");
        }
    }

    public void setInput(DataInputStream InFile) {
        _inFile = InFile;
    }

    public void setOutput(DataOutputStream OutFile) {
        _outFile = OutFile;
    }

    public boolean isReadyToWrite() {
        return _isReadyToWrite;
    }

    public boolean isReadyToRead() {
        return _isReadyToRead;
    }

    public boolean isAvailable() {
        return _isAvailable;
    }

    /**
     * Called by an adapter once its consumer has taken the whole window of the current block; when
     * every consumer has, the block is no longer offered.
     */
    private synchronized void consumerDone() {
        // Example with two consumers: the first call raises the count to 1 and returns, and the
        // second resets it to 0 and clears _isReadyToWrite.
        if(++_consumersDone < _consumers.size()) return;
        _consumersDone = 0;
        _isReadyToWrite = false;
    }

    /**
     * With no consumers this is true, so a reader with nothing attached keeps reading; otherwise it
     * is false until every consumer has taken the current block.
     */
    private boolean consumersReadyToRead() {
        if(!_consumers.isEmpty() && _isReadyToWrite) return false;
        // Each consumer must also be idle, meaning both available and ready to read.
        for(Executor cons : _consumers) {
            if(!cons.isAvailable() || !cons.isReadyToRead()) return false;
        }
        return true;
    }

    /**
     * True when no upstream stage is recorded; otherwise every provider must be available with a
     * block ready.
     */
    private boolean providersReadyToWrite() {
        for(Executor prov : _adapters.keySet()) {
            if(!prov.isAvailable() || !prov.isReadyToWrite()) return false;
        }
        return true;
    }

    /**
     * Publishes each read of up to conv_block_size bytes as _data and flags itself ready, then
     * pauses; the next block is read only once every consumer has taken this one.
     */
    private void readRun() {
        try {
            DataInputStream in = _inFile;
            while (!Thread.interrupted()) {
                if (consumersReadyToRead()) {
                    // The flags drop before _data is replaced, so no consumer starts on a block
                    // while it changes.
                    _isAvailable = false;
                    _isReadyToWrite = false;
                    byte[] inData = new byte[_convBlockSize];

                    int read;
                    // A read of 0 or -1 leaves the previous _data in place.
                    if((read = in.read(inData)) != -1 && read != 0) {
                        ArrayList<Byte> dataBytes = new ArrayList<>();
                        for(int i = 0; i < read; i++) dataBytes.add(inData[i]);
                        _data = dataBytes;
                    }
                    // At end of input _isOver is set and the stream is closed, while _isAvailable
                    // stays false.
                    if(read <= 0) {
                        _isOver = true;
                        in.close();
                        return;
                    }

                    _isAvailable = true;
                    _isReadyToWrite = true;
                    Thread.sleep(_sleepTime);
                }
            }
        } catch (InterruptedException Ex) {
            // Interruption ends the loop without setting _isOver; only an I/O error sets it.
            System.out.println(Ex.getMessage());
        } catch (IOException Ex) {
            System.out.println(Ex.getMessage());
            _isOver = true;
        }
    }

    /**
     * Maps each BYTE or DOUBLE adapter by its provider's start value and sorts the starts, so
     * blocks are written in ascending start order. Example: with providers at starts 8 and 0, the
     * bytes from the provider at 0 are written first. CHAR adapters are left out, and a later
     * adapter with the same start replaces the earlier one in the map.
     */
    private void writeRunner() {
        HashMap<Integer, Pair<Object, AdapterType>> startToAdapter =
                new HashMap<Integer, Pair<Object, AdapterType>>();
        ArrayList<Integer> starts = new ArrayList<Integer>();

        for(Pair<Object, AdapterType> execToAdapt : _adapters.values()) {
            switch (execToAdapt.getValue()) {
                case BYTE:
                    Integer toAdd = ((ByteAdapter)execToAdapt.getKey()).getStart();
                    starts.add(toAdd);
                    startToAdapter.put(toAdd, execToAdapt);
                    break;
                case DOUBLE:
                    toAdd = ((DoubleAdapter)execToAdapt.getKey()).getStart();
                    starts.add(toAdd);
                    startToAdapter.put(toAdd, execToAdapt);
                    break;
            }
        }
        Collections.sort(starts);

        try{
            while(!Thread.interrupted()) {
                if(providersReadyToWrite()) {
                    _isAvailable = false;
                    _isReadyToRead = false;

                    DataOutputStream out = _outFile;
                    // Each adapter is drained until it returns null, which also marks this stage
                    // as done with that provider's block.
                    for(Integer start : starts) {
                        Pair<Object, AdapterType> curAd = startToAdapter.get(start);
                        switch (curAd.getValue()) {
                            case BYTE:
                                ByteAdapter bAd = (ByteAdapter)curAd.getKey();
                                Byte b;
                                while((b = bAd.getNextByte()) != null) out.writeByte(b);
                                break;
                            case DOUBLE:
                                DoubleAdapter dAd = (DoubleAdapter)curAd.getKey();
                                Double d;
                                while((d = dAd.getNextDouble()) != null) out.writeDouble(d);
                                break;
                        }
                    }

                    // Raised again so providers may publish their next block.
                    _isAvailable = true;
                    _isReadyToRead = true;
                    Thread.sleep(_sleepTime);
                }
            }
        } catch (InterruptedException Ex) {
            System.out.println(Ex.getMessage());
        } catch (IOException Ex) {
            System.out.println(Ex.getMessage());
        }
    }

    private void codeRunner() {
        try {
            while(!Thread.interrupted()) {
                // Needs a block from every provider and every consumer done with the previous
                // result.
                if(providersReadyToWrite() && consumersReadyToRead()) {
                    _isAvailable = false;
                    _isReadyToWrite = false;
                    _isReadyToRead = false;

                    // res gathers the coded bytes of all BYTE adapters in map order, so _data ends
                    // up holding all of them.
                    ArrayList<Byte> res = new ArrayList<>();
                    for(Pair<Object, AdapterType> curAdapt : _adapters.values()) {
                        byte[] inData;
                        switch (curAdapt.getValue()) {
                            case BYTE:
                                ByteAdapter byteAdapter = (ByteAdapter) curAdapt.getKey();
                                ArrayList<Byte> data = new ArrayList<>();
                                Byte b;
                                while((b = byteAdapter.getNextByte()) != null) data.add(b);

                                int coded = 0;
                                while(coded < data.size()){
                                    // Example with conv_block_size 6, code_block_size 4 and 10
                                    // bytes in: the chunks are 6 and 4 bytes. The first chunk
                                    // permutes bytes 0-3 and copies bytes 4 and 5, and the second
                                    // permutes all 4.
                                    int codeLength = Math.min(_convBlockSize, data.size() - coded);
                                    inData = new byte[codeLength];
                                    for(int i = 0; i < codeLength; i++) inData[i] = data.get(coded + i);

                                    byte[] codedData;
                                    switch (_execType) {
                                        case DECODE:
                                            codedData = decode(inData, codeLength);
                                            break;
                                        case ENCODE:
                                            codedData = encode(inData, codeLength);
                                            break;
                                        default:
                                            throw new IOException("Unknown execution param");
                                    }

                                    for(byte d : codedData) res.add(d);
                                    coded += codeLength;
                                }
                                _data = res;
                                break;
                        }
                    }

                    _isAvailable = true;
                    _isReadyToWrite = true;
                    _isReadyToRead = true;
                    Thread.sleep(_sleepTime);
                }
            }
        } catch (InterruptedException Ex) {
            System.out.println(Ex.getMessage());
        } catch (IOException Ex) {
            System.out.println(Ex.getMessage());
        }
    }

    public void run() {
        // setConfigFile must have been called, because a null _execType makes this switch throw
        // NullPointerException. ENCODE and DECODE both go to codeRunner.
        switch (_execType) {
            case READ:
                readRun();
                break;
            case WRITE:
                writeRunner();
                break;
            default:
                codeRunner();
                break;
        }
    }

    /**
     * Only readRun sets this, at end of input or on an I/O error.
     */
    public boolean isOver() {
        return _isOver;
    }
}
