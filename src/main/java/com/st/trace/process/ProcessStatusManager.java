package com.st.trace.process;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

/**
 * Source provider holding the process being executed. It provides itself under
 * {@link #getId()} and whether the process runs under {@link #getRunningId()}.
 */
public abstract class ProcessStatusManager extends AbstractSourceProvider
{
    /** The process being executed, if any. */
    private Process process = null;

    /**
     * Gets the id under which this status manager is provided.
     * @return The id of the status manager.
     */
    public abstract String getId();

    /**
     * Gets the id of the variable telling whether the process runs.
     * @return The id of the running variable.
     */
    public abstract String getRunningId();

    /**
     * Sets the process being executed and tells the workbench whether it runs.
     * @param process The process, or null when none runs.
     */
    public synchronized void setProcess(final Process process)
    {
        this.process = process;
        final Boolean running = Boolean.valueOf(isRunning());
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                fireSourceChanged(ISources.WORKBENCH, getRunningId(), running);
            }
        });
    }

    /**
     * Gets the process being executed.
     * @return The process, or null when none runs.
     */
    public synchronized Process getProcess()
    {
        return process;
    }

    /**
     * Tells whether the process runs.
     * @return true while a process is held and alive.
     */
    public synchronized boolean isRunning()
    {
        return process != null && process.isAlive();
    }

    /**
     * Terminates the process, which is then no longer held.
     * @param force true to kill the process, false to ask it to end.
     */
    public synchronized void terminate(final boolean force)
    {
        if (process != null)
        {
            if (force)
            {
                process.destroyForcibly();
            }
            else
            {
                process.destroy();
            }
            setProcess(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, Object> getCurrentState()
    {
        Map<String, Object> state = new HashMap<String, Object>();
        state.put(getId(), this);
        state.put(getRunningId(), Boolean.valueOf(isRunning()));
        return state;
    }

    /**
     * {@inheritDoc}
     */
    public String[] getProvidedSourceNames()
    {
        return new String[] {getId(), getRunningId()};
    }

    /**
     * {@inheritDoc}
     */
    public void dispose()
    {
    }
}
