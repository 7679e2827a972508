package com.st.trace.ostdecoder.handlers;

import com.st.trace.ostdecoder.DecoderWrapper;
import com.st.trace.ostdecoder.manager.DecoderStatusManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Event;

/**
 * Terminates the decoder. The termination is forced if the triggering event
 * carries a Boolean set to true, otherwise a termination command is sent.
 */
public class DecoderTerminateHandler extends AbstractHandler {

  /** The command id of this handler */
  public static final String COMMAND_ID = "com.st.trace.ostdecoder.commands.DecoderTerminateCommand";
  
  /* (non-Javadoc)
   * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
   */
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // Termination is graceful by default. It is forced only when the trigger is an SWT Event whose
    // data is Boolean.TRUE.
    boolean forceTermination = false;   
    Object trigger = event.getTrigger();
    if (trigger instanceof Event) {
      Event terminateEvent = (Event)trigger;
      Object data = terminateEvent.data;
      if (data != null && (data instanceof Boolean)) {
        forceTermination = ((Boolean)data).booleanValue();
      }
    }
    
    DecoderStatusManager statusManager = DecoderWrapper.getStatusManager();
    if (forceTermination) {
      statusManager.terminate(true);
    } else {
      // A trigger that is not an Event, or that has no Boolean data, sends the terminate command
      // instead.
      statusManager.terminateOnCommand();
    }
    
    return null;
  }

}
