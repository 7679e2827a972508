package com.st.trace.ostdecoder;

import static org.junit.jupiter.api.Assertions.fail;

import com.st.trace.ostdecoder.connection.ISocketReaderListener;
import com.st.trace.ostdecoder.data.SocketData;
import com.st.trace.ostdecoder.data.SocketError;
import com.st.trace.process.streams.IStreamPrinter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;

/**
 * Helpers of the tests: MTT packets, input files and pipes, the caller's console and listener, and
 * waiting with the event loop turning.
 */
public class DecoderTestSupport
{
    /** Path of the decoder stand-in. */
    public static final String DECODER = System.getProperty("decoder.path");

    /**
     * Creates an MTT packet as the decoder's input or socket stream carries it.
     */
    public static byte[] packet(int target, long command, int param, long componentId, long traceId, long typeInfo,
        byte[] extraHeader, byte[] payload, byte[] hint)
    {
        ByteBuffer buffer = ByteBuffer.allocate(20 + extraHeader.length + payload.length + hint.length)
            .order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(new byte[] {(byte) target, 0, (byte) 0xE0, (byte) 0xEA});
        buffer.putShort((short) param).putShort((short) (command >> 16));
        buffer.putInt((int) componentId).putInt((int) traceId).putInt((int) typeInfo);
        return buffer.put(extraHeader).put(payload).put(hint).array();
    }

    /**
     * Creates a native ASCII trace packet with no extra header.
     */
    public static byte[] asciiTrace(long componentId, String text)
    {
        return packet(0, 0, 0, componentId, 1, 0x01020000L | text.length(), new byte[0], text.getBytes(), new byte[0]);
    }

    /**
     * Writes the packets to a new input file.
     */
    public static File inputFile(byte[]... packets) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] packet : packets)
        {
            out.write(packet);
        }
        File file = File.createTempFile("decoder", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    /**
     * Creates a named pipe and keeps it open, so a decoder reading it does not end by itself until
     * the returned file is closed.
     */
    public static RandomAccessFile openPipe(File pipe) throws Exception
    {
        pipe.delete();
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        pipe.deleteOnExit();
        return new RandomAccessFile(pipe, "rw");
    }

    /**
     * Waits for the condition with the event loop turning, and fails after the timeout.
     */
    public static void waitUntil(BooleanSupplier condition, String what)
    {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("Timed out waiting for: " + what);
            }
            display.timerExec(50, () -> { });
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
    }

    /**
     * The caller's console and trace listener: records what it receives.
     */
    public static class Recorder implements IStreamPrinter, ISocketReaderListener
    {
        public final List<String> lines = new CopyOnWriteArrayList<String>();
        public final List<String> events = new CopyOnWriteArrayList<String>();
        public final List<SocketData> data = new CopyOnWriteArrayList<SocketData>();

        public void println(String line)
        {
            lines.add(line);
        }

        public boolean printed(String line)
        {
            return lines.contains(line);
        }

        public void start()
        {
            events.add("start");
        }

        public void raiseData(SocketData socketData)
        {
            events.add("data");
            data.add(socketData);
        }

        public void raiseProgress(long progress)
        {
            events.add("progress");
        }

        public void end()
        {
            events.add("end");
        }

        public void error(SocketError errorData)
        {
            events.add(errorData.message);
        }
    }
}
