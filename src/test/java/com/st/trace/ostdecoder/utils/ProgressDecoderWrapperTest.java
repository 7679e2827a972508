package com.st.trace.ostdecoder.utils;

import static com.st.trace.ostdecoder.DecoderTestSupport.DECODER;
import static com.st.trace.ostdecoder.DecoderTestSupport.asciiTrace;
import static com.st.trace.ostdecoder.DecoderTestSupport.inputFile;
import static com.st.trace.ostdecoder.DecoderTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.trace.ostdecoder.DecoderArguments;
import com.st.trace.ostdecoder.DecoderTestSupport.Recorder;
import com.st.trace.ostdecoder.DecoderWrapper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * Decoding a file with its progress reported to a monitor.
 */
public class ProgressDecoderWrapperTest
{
    @Test
    public void progressOfTheDecodedFileReachesTheMonitor() throws Exception
    {
        File input = inputFile(asciiTrace(1, "one"), asciiTrace(2, "two"), asciiTrace(3, "three"));
        final AtomicInteger total = new AtomicInteger();
        final AtomicInteger worked = new AtomicInteger();
        final List<String> subTasks = new CopyOnWriteArrayList<String>();
        NullProgressMonitor monitor = new NullProgressMonitor()
        {
            public void beginTask(String name, int totalWork)
            {
                total.set(totalWork);
            }

            public void worked(int work)
            {
                worked.addAndGet(work);
            }

            public void subTask(String name)
            {
                subTasks.add(name);
            }
        };
        final boolean[] ended = {false};
        Recorder printer = new Recorder();
        DecoderArguments arguments = DecoderArguments.parse(Arrays.asList(input.getPath(), "--socket-mode=FULL"), null);

        Process process = new ProgressDecoderWrapper(DECODER, arguments, printer).setMonitor(monitor)
            .addProgressListener(() -> ended[0] = true).execute();
        waitUntil(() -> ended[0] && !process.isAlive(), "progress end");

        String title = printer.lines.get(0);
        assertTrue(title.contains("\"--socket-mode\" \"PROGRESS\""), title);
        assertEquals(title.indexOf("--socket-mode"), title.lastIndexOf("--socket-mode"), title);
        assertEquals(input.length(), total.get());
        assertEquals(input.length(), worked.get());
        String last = subTasks.get(subTasks.size() - 1);
        assertTrue(last.matches(input.length() + " bytes \\[\\d+ Kb/s \\]"), last);
        waitUntil(() -> DecoderWrapper.getStatusManager().getProcess() == null, "no decoder registered");
    }
}
