package com.st.trace.process;

import java.util.ArrayList;
import java.util.List;

/**
 * Waits for a process to end and tells its listeners when it starts and ends.
 */
public class ProcessMonitorThread extends Thread
{
    /** The monitored process. */
    private final Process process;

    /** The listeners told of the process status. */
    private final List<ProcessStatusMonitorListener> listeners = new ArrayList<ProcessStatusMonitorListener>();

    /**
     * Constructor method.
     * @param name The name of the thread.
     * @param process The process to monitor.
     */
    public ProcessMonitorThread(final String name, final Process process)
    {
        super(name);
        this.process = process;
        setDaemon(true);
    }

    /**
     * Adds a listener told of the process status.
     * @param listener The listener to add.
     */
    public void addListener(final ProcessStatusMonitorListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Tells the listeners that the process runs before the monitoring starts, so the process is
     * known as running as soon as this method returns.
     */
    @Override
    public synchronized void start()
    {
        for (ProcessStatusMonitorListener listener : listeners)
        {
            listener.processStarted(process);
        }
        super.start();
    }

    @Override
    public void run()
    {
        try
        {
            process.waitFor();
        }
        catch (InterruptedException e)
        {
            // Ends the monitoring, the process is then taken as ended.
        }
        for (ProcessStatusMonitorListener listener : listeners)
        {
            listener.processEnded(process);
        }
    }
}
