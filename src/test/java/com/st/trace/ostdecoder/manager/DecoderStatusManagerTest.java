package com.st.trace.ostdecoder.manager;

import static com.st.trace.ostdecoder.DecoderTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.trace.process.ProcessMonitorThread;
import com.st.trace.process.ProcessStatusMonitorListener;

import java.util.Map;

import org.eclipse.ui.ISourceProviderListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The registered decoder status manager and its running variable.
 */
public class DecoderStatusManagerTest
{
    private static Process monitored(DecoderStatusManager statusManager, String seconds) throws Exception
    {
        Process process = new ProcessBuilder("sleep", seconds).start();
        ProcessMonitorThread monitorThread = new ProcessMonitorThread("Test Monitor", process);
        monitorThread.addListener(new ProcessStatusMonitorListener(statusManager));
        monitorThread.start();
        return process;
    }

    /** The last running value fired to the workbench. */
    private final Object[] running = {null};

    private final ISourceProviderListener runningListener = new ISourceProviderListener()
    {
        public void sourceChanged(int sourcePriority, String sourceName, Object sourceValue)
        {
            if (DecoderStatusManager.RUNNING_ID.equals(sourceName))
            {
                running[0] = sourceValue;
            }
        }

        public void sourceChanged(int sourcePriority, @SuppressWarnings("rawtypes") Map sourceValuesByName)
        {
        }
    };

    @BeforeEach
    public void listen()
    {
        DecoderStatusManager.getInstance().addSourceProviderListener(runningListener);
    }

    @AfterEach
    public void stopListening()
    {
        DecoderStatusManager.getInstance().removeSourceProviderListener(runningListener);
    }

    @Test
    public void registeredProviderFollowsTheMonitoredProcess() throws Exception
    {
        DecoderStatusManager statusManager = DecoderStatusManager.getInstance();
        ISourceProviderService sourceProviderService = PlatformUI.getWorkbench().getService(ISourceProviderService.class);
        assertSame(statusManager, sourceProviderService.getSourceProvider(DecoderStatusManager.RUNNING_ID));
        assertSame(statusManager, DecoderStatusManager.getInstance());
        assertSame(statusManager, statusManager.getCurrentState().get(DecoderStatusManager.ID));

        Process process = monitored(statusManager, "1");
        assertTrue(statusManager.isRunning());
        assertSame(process, statusManager.getProcess());
        waitUntil(() -> Boolean.TRUE.equals(running[0]), "running variable true");

        waitUntil(() -> statusManager.getProcess() == null, "process cleared");
        assertFalse(statusManager.isRunning());
        waitUntil(() -> Boolean.FALSE.equals(running[0]), "running variable false");
    }

    @Test
    public void endedProcessLeavesANewerOneRegistered() throws Exception
    {
        DecoderStatusManager statusManager = DecoderStatusManager.getInstance();
        Process older = monitored(statusManager, "0.2");
        Process newer = monitored(statusManager, "30");
        waitUntil(() -> !older.isAlive(), "older process ended");
        Thread.sleep(200);
        assertSame(newer, statusManager.getProcess());
        assertTrue(statusManager.isRunning());

        statusManager.terminate(true);
        assertNull(statusManager.getProcess());
        waitUntil(() -> !newer.isAlive() && Boolean.FALSE.equals(running[0]), "newer process killed");
    }
}
