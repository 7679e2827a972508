/*
 * Runs the decoder program at DECODER through DecoderWrapper and checks end to end what reaches
 * the caller: the command title and output lines on the printer, and start, data and end events on
 * the listener. The status manager from DecoderWrapper is shared by every test, so after each test
 * the tests wait until it holds no process. Named pipes held open keep a decoder running while a
 * second one is started or commands are sent to it. Plain sockets play the decoder's side of the
 * connection or the trace server.
 */
package com.st.trace.ostdecoder;

import static com.st.trace.ostdecoder.DecoderTestSupport.DECODER;
import static com.st.trace.ostdecoder.DecoderTestSupport.asciiTrace;
import static com.st.trace.ostdecoder.DecoderTestSupport.inputFile;
import static com.st.trace.ostdecoder.DecoderTestSupport.openPipe;
import static com.st.trace.ostdecoder.DecoderTestSupport.packet;
import static com.st.trace.ostdecoder.DecoderTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.trace.ostdecoder.DecoderTestSupport.Recorder;
import com.st.trace.ostdecoder.connection.SocketCommand;
import com.st.trace.ostdecoder.connection.SocketConnection;
import com.st.trace.ostdecoder.connection.SocketController;
import com.st.trace.ostdecoder.connection.SocketReader;
import com.st.trace.ostdecoder.data.SocketData;
import com.st.trace.ostdecoder.manager.DecoderStatusManager;
import com.st.trace.traceserver.TraceServerWrapper;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The decoder stand-in run through DecoderWrapper, its output and traces handed to the
 * caller, and commands sent to it.
 */
public class DecoderWrapperTest
{
    private final DecoderStatusManager statusManager = DecoderWrapper.getStatusManager();

    private Process run(Recorder recorder, String... tokens)
    {
        // The temporary directory is the working directory of every run started here, and the
        // recorder acts as both printer and trace listener.
        DecoderArguments arguments = DecoderArguments.parse(Arrays.asList(tokens), new File(System.getProperty("java.io.tmpdir")));
        return new DecoderWrapper(DECODER, arguments, recorder, recorder).execute();
    }

    private static void waitForEnd(Recorder recorder, Process process)
    {
        // Output lines and socket events arrive on their own threads, so a dead process alone does
        // not mean the end event was seen or the last line printed; all three are awaited.
        waitUntil(() -> !process.isAlive() && recorder.events.contains("end")
            && recorder.lines.stream().anyMatch(line -> line.startsWith("Decoding end")), "end of the decoder");
    }

    @AfterEach
    public void waitForNoDecoder()
    {
        // Keeps a decoder left over from one test from counting as running in the next.
        waitUntil(() -> statusManager.getProcess() == null, "no decoder registered");
    }

    @Test
    public void executeHandsOnOutputAndTracesWhileRegisteredAsRunning() throws Exception
    {
        File input = inputFile(asciiTrace(0x1234, "first"), asciiTrace(0x1234, "second"));
        Recorder recorder = new Recorder();
        DecoderArguments arguments = DecoderArguments.parse(Arrays.asList(input.getPath()), input.getParentFile());
        DecoderWrapper wrapper = new DecoderWrapper(DECODER, arguments, recorder, recorder);
        Process process = wrapper.execute();
        int port = wrapper.getConnection().getPort();

        // The process is registered as running by the time execute returns, before the decoder has
        // printed anything.
        assertTrue(statusManager.isRunning());
        assertSame(wrapper, statusManager.getWrapper());
        assertSame(process, statusManager.getProcess());
        waitForEnd(recorder, process);

        String socket = InetAddress.getLocalHost().getHostAddress() + ":" + port;
        // The title quotes each argument and adds the socket output option with the connection's
        // local address and port. The 51 bytes are two 20-byte headers plus the 5 and 6 bytes of
        // the two texts.
        assertEquals(Arrays.asList("[Exec] \"" + DECODER + "\" \"" + input.getPath() + "\" \"--socket-output\" \"" + socket
            + "\" \n[In  ] \"" + input.getParent() + "\"", "Socket output: " + socket + " (FULL)",
            "Input: file " + input.getPath(), "Decoding end: 2 packets, 51 bytes"), recorder.lines);
        assertEquals(Arrays.asList("start", "data", "data", "end"), recorder.events);
        assertEquals("first", recorder.data.get(0).payload);
        assertEquals("second", recorder.data.get(1).payload);
        // Clearing the status after the end can lag behind the events, hence another wait.
        waitUntil(() -> !statusManager.isRunning() && statusManager.getSocketConnection() == null, "not running");
    }

    @Test
    public void secondExecuteTerminatesTheRunningDecoder() throws Exception
    {
        File pipe = new File(System.getProperty("java.io.tmpdir"), "decoder-wrapper.pipe");
        // The writer holds the pipe open, so the first decoder cannot end on its own.
        try (RandomAccessFile writer = openPipe(pipe))
        {
            Recorder first = new Recorder();
            Process firstProcess = run(first, "-P", pipe.getPath());
            waitUntil(() -> first.events.contains("start"), "first decoder connected");

            Recorder second = new Recorder();
            Process secondProcess = run(second, inputFile(asciiTrace(0x1234, "second")).getPath());
            // Starting the second decoder ends the first. The first one's end must not clear the
            // second, which is still the registered process afterwards.
            waitUntil(() -> !firstProcess.isAlive() && first.events.contains("end"), "first decoder ended");
            assertSame(secondProcess, statusManager.getProcess());
            waitForEnd(second, secondProcess);
            assertEquals(Arrays.asList("start", "data", "end"), second.events);
        }
    }

    @Test
    public void traceServerInputGetsTheServerAddressUnlessGiven() throws Exception
    {
        // Port 0 picks a free port. The thread plays the trace server: it serves one connection
        // per run, two in all, and sends one trace to each. It returns when accepting fails, for
        // example once the socket is closed.
        try (ServerSocket traceServer = new ServerSocket(0))
        {
            int port = traceServer.getLocalPort();
            String address = "\"--trace-server-address=:" + port + "\"";
            Thread server = new Thread(() -> {
                for (int i = 0; i < 2; i++)
                {
                    try (Socket client = traceServer.accept())
                    {
                        client.getOutputStream().write(asciiTrace(0x1234, "from server"));
                    }
                    catch (Exception e)
                    {
                        return;
                    }
                }
            });
            server.start();
            // The run that gives no address is expected to find the server through this port
            // property. It is cleared in the finally block so later tests do not see it.
            System.setProperty(TraceServerWrapper.PORT_PROPERTY, Integer.toString(port));

            for (String[] tokens : new String[][] {{"-T", "STMPROBE"}, {"-T", "STMPROBE", "--trace-server-address=:" + port}})
            {
                Recorder recorder = new Recorder();
                Process process = run(recorder, tokens);
                waitForEnd(recorder, process);
                String title = recorder.lines.get(0);
                assertTrue(title.contains("\"-T\" \"STMPROBE\""), title);
                // The address option must appear exactly once in both runs: it is added from the
                // property when missing, and not added again when the tokens already hold it.
                assertEquals(title.indexOf(address), title.lastIndexOf(address), title);
                assertTrue(title.indexOf(address) > 0, title);
                assertEquals("from server", recorder.data.get(0).payload);
            }
        }
        finally
        {
            System.clearProperty(TraceServerWrapper.PORT_PROPERTY);
        }
    }

    @Test
    public void componentNamesAndStpHeaderMetaApplyToLaterNativeTraces() throws Exception
    {
        // The component name payload holds the component id 0x1234 in its first four bytes, low
        // byte first. The name follows from byte 4, and the rest up to 68 bytes is zeros; 68 is
        // also the length set in the type info.
        byte[] cname = new byte[68];
        cname[0] = 0x34;
        cname[1] = 0x12;
        System.arraycopy("myComponent".getBytes(), 0, cname, 4, 11);
        File input = inputFile(
            packet(0x21, 0x40000000L, 0, 0x80030205L, 0, 0x01010000L, new byte[0], new byte[0], new byte[0]),
            packet(0, 0x05000000L, 0, 0x1234, 0, 0x01010000L | 68, new byte[0], cname, new byte[0]),
            asciiTrace(0x1234, "named"),
            asciiTrace(0x5678, "unnamed"));
        Recorder recorder = new Recorder();
        waitForEnd(recorder, run(recorder, input.getPath()));

        // Only the two traces give data events; the two earlier packets just set state used by the
        // traces after them.
        assertEquals(Arrays.asList("start", "data", "data", "end"), recorder.events);
        SocketData named = recorder.data.get(0);
        assertEquals("myComponent", named.mttHeader.getComponentName());
        // The master id is the meta packet's target 0x21, and the channel id 5 is the low byte of
        // its component id. The last trace's component got no name packet, so it gets the
        // generated USER form.
        assertEquals(0x21, named.stpHeader.master_id);
        assertEquals(5, named.stpHeader.channel_id);
        assertEquals("USER[0x00005678]", recorder.data.get(1).mttHeader.getComponentName());
    }

    @Test
    public void stopStatusEndsTheReadWhileTheSocketStaysOpen() throws Exception
    {
        Recorder recorder = new Recorder();
        // No decoder process runs here: the test's own socket connects to the connection's port
        // and writes packets directly.
        SocketConnection connection = new SocketConnection(new SocketReader(recorder));
        connection.connect();
        try (Socket decoder = new Socket(InetAddress.getLoopbackAddress(), connection.getPort()))
        {
            decoder.getOutputStream().write(asciiTrace(0x1234, "before"));
            // A status packet sits between two traces. The read must end on it, so the trace
            // written after it never reaches the listener, although the socket is still open.
            decoder.getOutputStream().write(packet(0, 0x02000000L, 0, 0x80030100L, 0, 0, new byte[0], new byte[0], new byte[0]));
            decoder.getOutputStream().write(asciiTrace(0x1234, "after"));
            waitUntil(() -> recorder.events.contains("end"), "end of the read");
        }
        assertEquals(Arrays.asList("start", "data", "end"), recorder.events);
        assertEquals("before", recorder.data.get(0).payload);
    }

    @Test
    public void streamCutInsideAPacketLogsAWarningAndEnds() throws Exception
    {
        byte[] trace = asciiTrace(0x1234, "a payload much longer than what the cut stream still holds");
        // Keeps the 20-byte header and only 10 bytes of a payload that the header announces as
        // much longer.
        File input = inputFile(Arrays.copyOf(trace, 30));
        List<IStatus> logged = new CopyOnWriteArrayList<IStatus>();
        ILogListener logListener = (status, plugin) -> logged.add(status);
        Platform.addLogListener(logListener);
        try
        {
            Recorder recorder = new Recorder();
            waitForEnd(recorder, run(recorder, input.getPath()));
            // The partial packet gives no data event, yet the read still ends.
            assertEquals(Arrays.asList("start", "end"), recorder.events);
        }
        finally
        {
            Platform.removeLogListener(logListener);
        }
        assertTrue(logged.stream().anyMatch(status -> status.getSeverity() == IStatus.WARNING
            && status.getMessage().startsWith("No more data to read MTT packet payload")), logged.toString());
    }

    @Test
    public void commandsReachTheRunningDecoder() throws Exception
    {
        File pipe = new File(System.getProperty("java.io.tmpdir"), "decoder-command.pipe");
        Recorder recorder = new Recorder();
        Process process;
        // process is declared outside the block so its end can be awaited after the pipe is
        // closed, which is what lets the decoder end.
        try (RandomAccessFile writer = openPipe(pipe))
        {
            process = run(recorder, "-P", pipe.getPath());
            waitUntil(() -> recorder.events.contains("start"), "decoder connected");

            statusManager.sendCommand(SocketCommand.COMMAND_TEST_DATA);
            waitUntil(() -> recorder.printed("Test data: 01 02 03 04 05 f1 f2 f3 f4 f5"), "test data printed");

            SocketController controller = new SocketController();
            controller.setSocketConnection(statusManager.getSocketConnection());
            // A second controller on the same connection sends a code the decoder does not know,
            // with a 300-byte payload of zeros.
            controller.sendCommand(new SocketCommand(0x42, new byte[300]));
            waitUntil(() -> recorder.printed("Unknown command 0x42"), "unknown command printed");
        }
        waitForEnd(recorder, process);
        // The payload is all zeros, so having no line for command 0x00 shows that none of its
        // bytes was read as a command of its own.
        assertFalse(recorder.printed("Unknown command 0x00"));
    }
}
