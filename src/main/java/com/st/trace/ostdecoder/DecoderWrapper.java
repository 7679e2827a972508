package com.st.trace.ostdecoder;

import com.st.trace.ostdecoder.connection.ISocketReaderListener;
import com.st.trace.ostdecoder.connection.SocketConnection;
import com.st.trace.ostdecoder.connection.SocketReader;
import com.st.trace.ostdecoder.manager.DecoderStatusManager;
import com.st.trace.process.ProcessMonitorThread;
import com.st.trace.process.ProcessStatusMonitorListener;
import com.st.trace.process.streams.IStreamPrinter;
import com.st.trace.process.streams.StreamPrinterThread;
import com.st.trace.traceserver.TraceServerWrapper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * This class implements the Decoder wrapper.
 */
public class DecoderWrapper 
{
    /** Executable name and path. */
    private final String executablePath;
    
    /** The decoder arguments. */
    private final DecoderArguments arguments;
    
    /** The socket listener. */
    private final ISocketReaderListener listener;
    
    /** The stream printer. */
    private final IStreamPrinter printer;
    
    /** The decoder process. */
    private Process process;
    
    /** The socket connection. */
    private SocketConnection connection;

    /**
     * Creates the command list.
     * @param executablePath Executable name and path.
     * @param arguments The decoder arguments.
     * @param connection The socket connection.
     * @return The command line (list) to execute.
     * @throws UnknownHostException if the localhost can not be found.
     */
    private static List<String> createCommandLine(
        final String executablePath,
        final DecoderArguments arguments, 
        final SocketConnection connection)
    throws UnknownHostException
    {
        // Extract the host address
        String hostAddress = "127.0.0.1";
        // If the local host lookup fails, the failure is only logged and the loopback address is
        // kept. The decoder then connects back over loopback.
        try
        {
            hostAddress = InetAddress.getLocalHost().getHostAddress();
        }
        catch(Exception e)
        {
            // getDefault is null when the plug-in is not started, so this call needs a running
            // plug-in.
            DecoderActivator.getDefault().logCaughtException(e);
        }
        
        // Add the socket output option
        arguments.setOptSocketOutput(hostAddress + ":" + connection.getPort());
        
        // Generate the command line.
        return arguments.createCommandList(executablePath);
    }

    /**
     * Creates the title of the console.
     * @param arguments The arguments to use in the title.
     * @param cmdList The command line to use in the title
     * @return A string representing the title of the console.
     */
    private static String createTitle(
        final DecoderArguments arguments,
        final List<String> cmdList)
    {
        try
        {
            // The title.
            StringBuilder cmdLine = new StringBuilder("[Exec] ");
            
            // Build the command line.
            for(String string : cmdList)
            {
                // Each argument is quoted for display only. Inner double quotes become single
                // quotes, so a"b shows as "a'b". The process itself receives the unchanged list.
                cmdLine.append("\"").append(string.replaceAll("\"", "'")).append("\" ");
            }
            
            // Get working directory.
            if(arguments.getWorkingDirectory() != null)
            {
                // A second title line is added only when a working directory is set. Otherwise the
                // process runs in the current directory.
                cmdLine.append("\n[In  ] \"").append(arguments.getWorkingDirectory().getAbsolutePath()).append("\"");
            }
            
            return cmdLine.toString();
        }
        catch(Exception e)
        {
            DecoderActivator.getDefault().logCaughtException(e);
            // A null title is passed on to the console thread when building fails.
            return null;
        }
    }

    /**
     * Gets the decoder status manager. 
     * @return the decoder status manager;
     */
    public static DecoderStatusManager getStatusManager()
    {
        return DecoderStatusManager.getInstance();
    }
    
    /**
     * Constructor method.
     * @param executablePath The executable name and path.
     * @param arguments The arguments.
     * @param output The console to use.
     * @param listener The listener receiving information from the socket
     * connection.
     */
    public DecoderWrapper(
    		final String executablePath,
        final DecoderArguments arguments, 
        final IStreamPrinter output, 
        final ISocketReaderListener listener)
    {
        super();
        this.executablePath = executablePath;
        this.arguments  = arguments;
        this.listener   = listener;
        this.printer  = output;

        this.process    = null;
        this.connection = null;
    }

    
    /**
     * Executes the decoder in another process.
     * @return The new process.
     */
    public Process execute()
    {
        // Reset so that a failed run returns null rather than a process from an earlier call.
        process = null;
        connection = null;

        try
        {
            // Stop any running application
            DecoderStatusManager statusManager = DecoderWrapper.getStatusManager();
            // Only one decoder runs at a time through the shared status manager. A running one is
            // terminated before a new socket is opened.
            if(statusManager.isRunning())
            {
                statusManager.terminate(true);
            }

            // Create the socket for communication with the console
            connection = new SocketConnection(new SocketReader(listener));
            // The server socket must exist before the command line is built, because its port is
            // passed to the decoder. The decoder then has the acceptance timeout (15000 ms by
            // default) to connect.
            connection.connect();
            
            // Set the connection.
            statusManager.setSocketConnection(connection);
            
            // Set the wrapper
            statusManager.setWrapper(this);
            
            // If trace server input
            if (arguments.getInputType() == DecoderConstants.V_INPUT_TYPE_TRACE_SERVER)
            {
              int port = TraceServerWrapper.getStatusManager().getPort();
              // No address option is added when the port is -1 (not known) or 9977.
              if (-1 != port && 9977 != port) 
              {
                // This is a plain substring check on the manual options, so an address given by
                // the user is never overridden. For port 1234 this appends
                // "--trace-server-address=:1234", also when there are no manual options yet.
                String optManualOptions = arguments.getOptManualOptions();
                if (optManualOptions == null || !optManualOptions.contains(DecoderConstants.O_TRACE_SERVER_ADDRESS))
                {
                  arguments.addOptManualOptions(DecoderConstants.O_TRACE_SERVER_ADDRESS + DecoderConstants.O_ASSIGNMENT + ":" + port);
                }
              }
            }
            
            // Create the command line.
            List<String> cmdList = createCommandLine(executablePath, arguments, connection);
    
            // Create the process builder
            process = new ProcessBuilder(cmdList).directory(arguments.getWorkingDirectory()).redirectErrorStream(true).start();
    
            // Creates the output thread and start it.
            StreamPrinterThread consoleThread = new StreamPrinterThread(
                "Decoder Output Stream Consumer",
                process.getInputStream(),
                printer,
                createTitle(arguments, cmdList));
            // Output must be consumed continuously, or the decoder can block once its output pipe
            // is full.
            consoleThread.start();
    
            // Creates the process monitor and start it.
            ProcessMonitorThread monitorThread = new ProcessMonitorThread(
                "Decoder Monitor", 
                process);
            // The status manager is told when the decoder process ends.
            monitorThread.addListener(new ProcessStatusMonitorListener(statusManager));
            monitorThread.start();

        }
        catch(Exception e)
        {
            // Any failure is logged, not thrown. The returned process may be null, or already
            // started if the failure came later.
            DecoderActivator.getDefault().logCaughtException(e);
        }
        
        // Return the process.
        return process;
    }

	/**
	 * Gets executablePath.
	 *
	 * @return executablePath.
	 */
	public String getExecutablePath() {
		return executablePath;
	}

	/**
	 * Gets arguments.
	 *
	 * @return arguments.
	 */
	public DecoderArguments getArguments() {
		return arguments;
	}

	/**
	 * Gets listener.
	 *
	 * @return listener.
	 */
	public ISocketReaderListener getListener() {
		return listener;
	}

	/**
	 * Gets printer.
	 *
	 * @return printer.
	 */
	public IStreamPrinter getPrinter() {
		return printer;
	}

	/**
	 * Gets process.
	 *
	 * @return process.
	 */
	public Process getProcess() {
		return process;
	}

	/**
	 * Gets connection.
	 *
	 * @return connection.
	 */
	public SocketConnection getConnection() {
		return connection;
	}    
}
