package com.st.trace.ostdecoder.handlers;

import static com.st.trace.ostdecoder.DecoderTestSupport.DECODER;
import static com.st.trace.ostdecoder.DecoderTestSupport.openPipe;
import static com.st.trace.ostdecoder.DecoderTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.trace.ostdecoder.DecoderArguments;
import com.st.trace.ostdecoder.DecoderTestSupport.Recorder;
import com.st.trace.ostdecoder.DecoderWrapper;
import com.st.trace.ostdecoder.manager.DecoderStatusManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The terminate command run through the workbench's handler service.
 */
public class DecoderTerminateHandlerTest
{
    private final DecoderStatusManager statusManager = DecoderWrapper.getStatusManager();

    private final File pipe = new File(System.getProperty("java.io.tmpdir"), "decoder-terminate.pipe");

    private RandomAccessFile pipeWriter;

    private Recorder recorder;

    /** Runs the decoder on a pipe kept open, so it does not end by itself. */
    private Process runDecoder()
    {
        recorder = new Recorder();
        DecoderArguments arguments = DecoderArguments.parse(Arrays.asList("-P", pipe.getPath()), null);
        Process process = new DecoderWrapper(DECODER, arguments, recorder, recorder).execute();
        waitUntil(() -> recorder.events.contains("start"), "decoder connected");
        return process;
    }

    private static void terminate(Object data) throws Exception
    {
        Event event = new Event();
        event.data = data;
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(DecoderTerminateHandler.COMMAND_ID, event);
    }

    private static Job waitJob()
    {
        return Arrays.stream(Job.getJobManager().find(null))
            .filter(job -> job.getName().equals("Waiting for decoder termination...")).findFirst().orElse(null);
    }

    @BeforeEach
    public void openDecoderInput() throws Exception
    {
        pipeWriter = openPipe(pipe);
    }

    @AfterEach
    public void closeDecoderInput() throws Exception
    {
        pipeWriter.close();
        waitUntil(() -> statusManager.getProcess() == null && waitJob() == null, "no decoder and no wait job");
    }

    @Test
    public void eventWithTrueDataKillsTheDecoder() throws Exception
    {
        Process process = runDecoder();
        terminate(Boolean.TRUE);
        assertNull(statusManager.getProcess());
        waitUntil(() -> !process.isAlive() && recorder.events.contains("end"), "decoder killed");
        assertFalse(statusManager.isRunning());
        assertNull(waitJob());
    }

    @Test
    public void otherwiseTheTerminateCommandIsSentAndAJobWaitsForTheEnd() throws Exception
    {
        Process process = runDecoder();
        terminate(null);
        Job job = waitJob();
        waitUntil(() -> !process.isAlive() && job.getState() == Job.NONE, "decoder ended and wait job done");
        assertTrue(recorder.printed("Terminate command received"), recorder.lines.toString());
        assertEquals(0, process.exitValue());
    }

    @Test
    public void cancellingTheWaitJobKillsTheDecoder() throws Exception
    {
        Process process = runDecoder();
        // with no connection registered, the terminate command reaches nobody and the job waits
        statusManager.setSocketConnection(null);
        terminate(Boolean.FALSE);
        Job job = waitJob();
        // the job has a thread once it really runs, and only then does cancelling call its canceling()
        waitUntil(() -> job.getThread() != null, "wait job running");
        assertTrue(process.isAlive());
        job.cancel();
        waitUntil(() -> !process.isAlive() && job.getState() == Job.NONE, "decoder killed and wait job done");
        assertTrue(process.exitValue() != 0);
    }

    @Test
    public void withNoDecoderNothingHappens() throws Exception
    {
        terminate(Boolean.TRUE);
        terminate(null);
        assertNull(waitJob());
        assertNull(statusManager.getProcess());
    }
}
