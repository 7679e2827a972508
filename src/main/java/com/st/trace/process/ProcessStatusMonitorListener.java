package com.st.trace.process;

/**
 * Keeps the process of a status manager up to date with the monitored process.
 */
public class ProcessStatusMonitorListener
{
    /** The status manager to keep up to date. */
    private final ProcessStatusManager statusManager;

    /**
     * Constructor method.
     * @param statusManager The status manager to keep up to date.
     */
    public ProcessStatusMonitorListener(final ProcessStatusManager statusManager)
    {
        this.statusManager = statusManager;
    }

    /**
     * Called when the monitored process starts: it becomes the process of the status manager.
     * @param process The monitored process.
     */
    public void processStarted(final Process process)
    {
        statusManager.setProcess(process);
    }

    /**
     * Called when the monitored process has ended. The status manager is cleared only if it still
     * holds that process, since a new one may already be registered.
     * @param process The monitored process.
     */
    public void processEnded(final Process process)
    {
        synchronized (statusManager)
        {
            if (statusManager.getProcess() == process)
            {
                statusManager.setProcess(null);
            }
        }
    }
}
