package com.st.trace.ostdecoder.manager;

import com.st.trace.ostdecoder.DecoderActivator;
import com.st.trace.ostdecoder.DecoderWrapper;
import com.st.trace.ostdecoder.connection.ISocketController;
import com.st.trace.ostdecoder.connection.SocketCommand;
import com.st.trace.ostdecoder.connection.SocketConnection;
import com.st.trace.process.ProcessStatusManager;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * Handles the current status of the decoder.
 * The class is used to:
 * <ul>
 *  <li> show the graphical running indicators
 *  <li> know what is being executed
 *  <li> provide the socket client synchronisation
 * </ul>
 */
public class DecoderStatusManager extends ProcessStatusManager implements ISocketController {
    
  /**
   * Retrieves the instance of the status manager
   * 
   * @return this class instance
   */
  public static DecoderStatusManager getInstance() {
    // The instance is whatever the workbench source provider service holds under ID. The cast
    // fails if another type is registered there.
    ISourceProviderService sourceProviderService =
        PlatformUI.getWorkbench().getService(ISourceProviderService.class);
    return (DecoderStatusManager)
      sourceProviderService.getSourceProvider(DecoderStatusManager.ID);
  }
  
  
  /** The id of this status manager */
  public static final String ID = "com.st.trace.ostdecoder.DecoderStatusManager";
  
  /** The id of the handler for this status. Used for the graphical indication of execution */
  public static final String RUNNING_ID = "com.st.trace.ostdecoder.DecoderStatus";
  
  /** The current socket connection, if any */
  private SocketConnection connection = null;
  
  /** The wrapper of the current decoding */
  private DecoderWrapper wrapper = null;

  /**
   * Sends a termination command to the decoder and waits for termination
   */
  public void terminateOnCommand() {
    try {
      // A send failure is only logged, and the wait below still starts. With no connection,
      // nothing is sent at all.
      sendCommand(SocketCommand.COMMAND_TERMINATE);
    } catch (Exception e) {
      DecoderActivator.getDefault().logCaughtException(e);
    }
    
    // Creates a job to wait for decoder termination...
    Process process = getProcess();
    // Without a running process there is nothing to wait for, and no job is shown.
    if (process != null) {
      Job waitJob = new Job("Waiting for decoder termination...") {
        protected IStatus run(IProgressMonitor monitor) {           
          monitor.beginTask("Waiting for decoder termination... Hit \"Cancel\" to force termination.", 
              IProgressMonitor.UNKNOWN);
          try {
            // Blocks the job's worker thread, not the UI, until the decoder exits.
            process.waitFor();
          } catch (Exception e) {
            DecoderActivator.getDefault().logCaughtException(e);
          }
          return Status.OK_STATUS;
        }
        
        // If the canceling has been done by the user, terminate the process...
        protected void canceling() {
          // Cancelling from the progress UI is the only way this wait turns into a forced
          // termination.
          terminate(true);
        }
      };
      // A user job is shown with a progress dialog, which provides the Cancel button named in the
      // task text.
      waitJob.setUser(true);
      waitJob.schedule();
    }
  }

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public String getRunningId() {
    return RUNNING_ID;
  }

  @Override
  public SocketConnection getSocketConnection() {
    return connection;
  }

  @Override
  public void sendCommand(SocketCommand command) throws IOException {
    // Without a connection the command is silently dropped.
    if (connection != null) {
      connection.sendCommand(command);
    }
  }

  @Override
  public void setSocketConnection(SocketConnection connection) {
    this.connection = connection;
  }
  
  /**
   * Set the wrapper object
   * @param wrapper the decoder wrapper
   */
  public void setWrapper(DecoderWrapper wrapper) {
    this.wrapper = wrapper;
  }
  
  /**
   * Gets the decoder wrapper of the currently executed decoding 
   * @return wrapper the decoder wrapper of the current execution
   */
  public DecoderWrapper getWrapper() {
    return wrapper;
  }
  
  public void setProcess(Process process) {
    super.setProcess(process);
    
    // In case of a process termination, remove register connection
    if (process == null) {
      setSocketConnection(null);
    }
  }
}
