/*
 * Reads the main config named by the first argument and appends all later System.out output to its
 * log file. It then builds and runs the conveyor described by the conveyor config. Executors are
 * created by reflection, each with its key file, in a first pass over the executors lines. A
 * second pass links them to their consumers by line position. The source stream goes to the first
 * executor and the destination stream to the last. Each executor runs on its own thread until the
 * first one reports it is over; then all threads are interrupted, joined, and the streams closed.
 */
package ConvManager;

import ConfigFileParser.ConfigFileParser_2;

import Configurator.Configurator_2;

import FileChecker.FileChecker_2;

import executor.Executor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Start of the program: reads the main config named by the first argument, sends System.out to its
 * log file, then builds the conveyor that its conveyor config describes and runs it until the
 * first executor is over.
 */
public class ConvManager {
    public static void main(String[] args) {
        try {
            // The args array needs at least one element, which is the path of the main config.
            ConfigFileParser_2<Configurator_2.main_qualifiers> mainConf =
                    new ConfigFileParser_2<Configurator_2.main_qualifiers>(Configurator_2.ConfMap,
                    Configurator_2.ConfDelimeter, args[0]);
            String logFileName = mainConf.getData(Configurator_2.main_qualifiers.LOG_FILE);
            // Passing true to FileOutputStream keeps the text of earlier runs, and passing true to
            // PrintStream flushes after each println.
            System.setOut(new PrintStream(new FileOutputStream(logFileName, true), true));

            runConveyor(mainConf.getData(Configurator_2.main_qualifiers.CONV_FILE));
        } catch (IOException Ex) {
            // If the error comes after the redirection above, the message goes to the log;
            // otherwise it goes to the original standard output.
            System.out.println(Ex.getMessage());
        } catch (InterruptedException Ex) {
            System.out.println(Ex.getMessage());
        }
    }

    /**
     * Each executors line is "class key_file [consumer ...]", a consumer being the position of
     * the executors line that takes this executor's output. The first executor reads the source,
     * the last writes the destination.
     */
    private static void runConveyor(String ConvFileName) throws IOException, InterruptedException {
        ConfigFileParser_2<Configurator_2.conv_manager_qualifiers> convConf =
                new ConfigFileParser_2<Configurator_2.conv_manager_qualifiers>(Configurator_2.ConvManagerMap,
                Configurator_2.ConvManagerDelimeter, ConvFileName);
        File srcFile = FileChecker_2.getReadable(convConf.getData(Configurator_2.conv_manager_qualifiers.SRC_FILE));
        File dstFile = FileChecker_2.getWritable(convConf.getData(Configurator_2.conv_manager_qualifiers.DST_FILE));
        DataInputStream in = new DataInputStream(new FileInputStream(srcFile));
        // FileOutputStream empties the destination here, before any executor is created, so a
        // later failure still leaves it empty.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(dstFile));
        // The finally block closes both streams whether wiring, running or waiting fails.
        try {
            ArrayList<String[]> execLines = new ArrayList<String[]>();
            ArrayList<Executor> executors = new ArrayList<Executor>();
            for(String line : convConf.getArrayData(Configurator_2.conv_manager_qualifiers.EXECUTORS)) {
                // For example, "VelvaTo.VelvaTo_2 read.key 1 2" gives the class, the key file and
                // the consumers 1 and 2, so a line needs at least two tokens.
                String[] tokens = line.trim().split("\\s+");
                Executor exec = createExecutor(tokens[0]);
                exec.setConfigFile(tokens[1]);
                execLines.add(tokens);
                executors.add(exec);
            }
            // Wiring happens in a second pass because a consumer index may point forward, as the
            // reader line "1 2" does, to executors built after it.
            for(int i = 0; i < executors.size(); i++) {
                String[] tokens = execLines.get(i);
                for(int j = 2; j < tokens.length; j++) {
                    // Indexes count executors lines from zero; a token that is not a number throws
                    // NumberFormatException.
                    executors.get(i).setConsumer(executors.get(Integer.parseInt(tokens[j])));
                }
            }
            // With a single executors line, the same executor gets both the input and the output
            // stream.
            executors.get(0).setInput(in);
            executors.get(executors.size() - 1).setOutput(out);

            ArrayList<Thread> threads = new ArrayList<Thread>();
            for(Executor exec : executors) {
                Thread thread = new Thread(exec);
                threads.add(thread);
                thread.start();
            }
            while(!executors.get(0).isOver()) Thread.sleep(_pollTime);
            // Every thread is interrupted before any join, so all of them wind down together
            // instead of one at a time.
            for(Thread thread : threads) thread.interrupt();
            for(Thread thread : threads) thread.join();
        } finally {
            in.close();
            out.close();
        }
    }

    private static Executor createExecutor(String ClassName) throws IOException {
        Object exec;
        try {
            // getDeclaredConstructor() needs a constructor that takes no arguments; a missing
            // class, a missing or inaccessible constructor, or a constructor that throws all
            // become the IOException below.
            exec = Class.forName(ClassName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException Ex) {
            throw new IOException("Executor " + ClassName + " can't be created!");
        }
        // A class that loads but does not implement Executor is rejected here rather than failing
        // later in a cast.
        if(!(exec instanceof Executor)) throw new IOException(ClassName + " isn't an executor!");
        return (Executor)exec;
    }

    /**
     * This is the time in milliseconds between isOver checks of the first executor.
     */
    private static final int _pollTime = 50;
}
