/*
 * Runs the decoder with a DelayedProgressSocketReader as its socket listener, switching the
 * decoder arguments to progress socket mode and sizing the reader's total work from the input
 * length. The setters forward listeners, monitor and task name to that reader and return this
 * wrapper for chaining.
 */
package com.st.trace.ostdecoder.utils;

import com.st.trace.ostdecoder.DecoderArguments;
import com.st.trace.ostdecoder.DecoderConstants;
import com.st.trace.ostdecoder.DecoderWrapper;
import com.st.trace.process.streams.IStreamPrinter;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This decoder wrapper is designed to monitor the progress of the decoded
 * file. 
 */
public class ProgressDecoderWrapper extends DecoderWrapper {

	public ProgressDecoderWrapper(String executablePath, DecoderArguments arguments, IStreamPrinter printer) {
		super(executablePath, arguments, printer, new DelayedProgressSocketReader());
		
		arguments.setOptSocketMode(DecoderConstants.V_SOCKET_MODE_PROGRESS);
		// The reader's start() hands totalWork to beginTask, so it is set here before any decoding
		// starts.
		getListener().setTotalWork(arguments.getInputLength());
	}
	
	/**
	 * The cast relies on the reader passed to the superclass constructor above.
	 */
	public DelayedProgressSocketReader getListener() {
		return (DelayedProgressSocketReader)super.getListener();
	}

	public ProgressDecoderWrapper addProgressListener(IProgressListener pListener) {
		getListener().addProgressListener(pListener);
		return this;
	}

	public ProgressDecoderWrapper removeProgressListener(IProgressListener pListener) {
		getListener().removeProgressListener(pListener);
		return this;
	}

	/**
	 * Set this before decoding starts, since the reader's start() calls beginTask on the monitor.
	 */
	public ProgressDecoderWrapper setMonitor(IProgressMonitor monitor) {
		getListener().setMonitor(monitor);
		return this;
	}

  public ProgressDecoderWrapper setTaskName(String taskName) {
    getListener().setTaskName(taskName);
    return this;
  }
	
}
