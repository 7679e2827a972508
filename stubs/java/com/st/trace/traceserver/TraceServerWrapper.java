/*
 * Stand-in for the trace server wrapper: the trace server is an outside server that drives probes
 * and is not rebuilt here. Its port is read from the system property
 * "com.st.trace.traceserver.port", and is -1 (not running) when none is set.
 */
package com.st.trace.traceserver;

/**
 * Stand-in giving the trace server status.
 */
public class TraceServerWrapper
{
    /** System property holding the trace server port. */
    public static final String PORT_PROPERTY = "com.st.trace.traceserver.port";

    /** The status manager of the trace server. */
    private static final StatusManager STATUS_MANAGER = new StatusManager();

    /**
     * Gets the trace server status manager.
     * @return The status manager.
     */
    public static StatusManager getStatusManager()
    {
        return STATUS_MANAGER;
    }

    /**
     * Status of the trace server.
     */
    public static class StatusManager
    {
        /**
         * Gets the port of the trace server.
         * @return The port, or -1 when the trace server is not running.
         */
        public int getPort()
        {
            return Integer.getInteger(PORT_PROPERTY, -1).intValue();
        }
    }
}
