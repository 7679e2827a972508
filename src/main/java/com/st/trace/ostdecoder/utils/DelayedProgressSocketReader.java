package com.st.trace.ostdecoder.utils;

import com.st.trace.ostdecoder.DecoderConstants;
import com.st.trace.ostdecoder.connection.ISocketReaderListener;
import com.st.trace.ostdecoder.data.SocketData;
import com.st.trace.ostdecoder.data.SocketError;

import java.util.HashSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Reads the current total work index to report to the progression notification
 * element the amount of work done ({@link IProgressMonitor#worked}).
 * The flushing of information to the monitor is done on blocks of "{@link #flushDelay}"
 * ms in order to prevent multiple updates. The monitor rate is also reported.
 * <p>
 * By default, the {@link NullProgressMonitor} is assigned. 
 */
public class DelayedProgressSocketReader implements ISocketReaderListener {
  
  /** The default delay in ms between each transfer rate report */
  private static final int DEFAULT_RATE_DELAY = 500;
  
  /** The default delay in ms between each monitor state flush */
  private static final int DEFAULT_FLUSH_DELAY = 40;
  
  /** Set of listeners currently registered */
  private final HashSet<IProgressListener> listeners = new HashSet<IProgressListener>();
  
  /**
   * The progress monitor to report to. This field can be assigned through the
   * {@link #setMonitor(IProgressMonitor)} method.
   */
  private IProgressMonitor monitor;
  
  /** The delay in ms between each monitor state flush */
  private int flushDelay;
  
  /** The total amount of work that has been recognized by the monitor object */
  private int totalWork;
  
  /** The amount of work already reported to the monitor */
  private int previousWork;
  
  /** The last amount of work that has been notified to this reader */
  private int currentWork;
  
  /**
   * The last time the transfer rate has been computed.
   * The unit of time is the same as in the output of {@link System#currentTimeMillis()}
   */
  private long previousRateTime;
  
  /** The last amount of work when the rate has been computed */
  private int previousRateWork;
  
  /** The current rate in bytes per milliscond (ms). */
  private long currentRate;
  
  /** The name of the task */
  private String taskName;
  
  /** The job for flushing data received to the monitor object */
  private final Job flushJob;
  
  /** The job for reporting the computed transfer rate to the monitor object */
  private final Job transferRateJob;
  
  /** Time lag between each transfer rate report */
  private int rateDelay;
  
  /** Whether end() has been called since the last start() */
  private volatile boolean ended;
  
  /**
   * Initializes a new reader with default values.
   */
  public DelayedProgressSocketReader() {
    // beginTask shows indeterminate progress unless setTotalWork is called before start().
    totalWork = IProgressMonitor.UNKNOWN;
    previousWork = 0;
    currentWork = 0;
    taskName = DecoderConstants.DEFAULT_WRAPPER_TASK_NAME;
    currentRate = 0L;
    previousRateWork = 0;
    previousRateTime = 0L;
    // The default monitor discards all reports until setMonitor assigns a real one.
    monitor = new NullProgressMonitor();
    rateDelay = DEFAULT_RATE_DELAY;
    flushDelay = DEFAULT_FLUSH_DELAY;
    
    // One job instance is reused, so a burst of progress events schedules this same job rather
    // than piling up separate flushes.
    flushJob = new Job("Progress flusher") {
      protected IStatus run(IProgressMonitor monitor) {
        flush();
        return Status.OK_STATUS;
      }
    };
    flushJob.setSystem(true);
    
    transferRateJob = new Job("Update transfer rate") {
      protected IStatus run(IProgressMonitor monitor) {
        updateTransferRate();
        return Status.OK_STATUS;
      }
      
      public boolean shouldSchedule() {
        // A running job is not stopped by cancel(), so its own rescheduling is refused after end()
        return !ended;
      }
    };
    transferRateJob.setSystem(true);
  }
  
  /** Flushes the current work to the progress monitor */
  private void flush() {
    // This synchronizes with raiseProgress so currentWork is read and copied to previousWork as
    // one step.
    synchronized(this) {
      if (monitor != null) {
        int workSpent = currentWork - previousWork;
        // worked() takes increments, so only the delta since the last flush is passed. For
        // example, 1000 then 1500 reports 500.
        monitor.worked(workSpent);
        previousWork = currentWork;
        updateMonitorSubTask(currentWork, currentRate);
      }
    }
  }
  
  /** Computes the time speed of data received and schedules the next update */
  private void updateTransferRate() {
    if (monitor != null) {
      long currentTime = System.currentTimeMillis();
      long timeSpent = currentTime - previousRateTime;
      int workSpent = currentWork - previousRateWork;
      if (timeSpent > 0) {
        // Integer division gives bytes per millisecond. For example, 50000 bytes in 500 ms gives
        // 100, and under 1 byte per ms shows 0. The timeSpent check avoids dividing by zero.
        currentRate = workSpent / timeSpent;        
      } else {
        currentRate = 0;
      }
      previousRateTime = currentTime;
      previousRateWork = currentWork;
    }
    updateMonitorSubTask(currentWork, currentRate);
    // The job reschedules itself, so the rate refreshes every rateDelay ms until end() stops it.
    transferRateJob.schedule(rateDelay);
  }
    
  /** Updates the monitor subtask with the current work and the current rate */
  private void updateMonitorSubTask(int worked, long rate) {
    StringBuilder subTaskName = new StringBuilder();
    subTaskName.append(worked).append(" bytes");  
    // Bytes per millisecond is roughly kilobytes per second, hence the unit shown.
    subTaskName.append(" [").append(rate).append(" Kb/s ]");
    monitor.subTask(subTaskName.toString());
  }
  
  /** Delays the flushing of the states of the monitor object */
  private void delayedFlush() {
    flushJob.schedule(flushDelay);
  }
  
  public void end() {
    // Pending jobs are cancelled before the final flush, so the last count is reported once and
    // listeners are told only afterwards.
    ended = true;
    transferRateJob.cancel();
    flushJob.cancel();
    flush();
  
    // Notify listeners for end
    notifyEnd();
  }
  
  /** Notify all the listeners that the monitor is about to be ended */
  private void notifyEnd() {
    for (IProgressListener l: listeners) {
      l.end();
    }
  }
  
  public void error(SocketError error) {
  }
  
  public void raiseData(SocketData data) {
  }
  
  public void raiseProgress(long totalSize) {
    synchronized(this) {
      // The size is truncated to int, so values above Integer.MAX_VALUE wrap.
      currentWork = (int)totalSize;
    }
    delayedFlush();
  }
  
  public void start() {
    // The rate clock starts here so the first rate covers only the time since start.
    previousRateTime = System.currentTimeMillis();
    // totalWork is read only here, so setTotalWork must be called before start() to take effect.
    this.monitor.beginTask(taskName, totalWork);
    ended = false;
    transferRateJob.schedule(rateDelay);
  }

  /** Gets the delay in ms between each transfer rate report */
  public int getRateDelay() {
    return rateDelay;
  }

  /** Sets the delay in ms between each transfer rate report */
  public void setRateDelay(int rateDelay) {
    this.rateDelay = rateDelay;
  }

  /** Gets the delay in ms between each monitor state flush */
  public int getFlushDelay() {
    return flushDelay;
  }

  /** Sets the delay in ms between each monitor state flush */
  public DelayedProgressSocketReader setFlushDelay(int flushDelay) {
    this.flushDelay = flushDelay;
    return this;
  }

  /** Gets the total amount of work managed by the monitor (-1 means UNKNOWN) */
  public int getTotalWork() {
    return totalWork;
  }

  /** Sets the total amount of work managed by the monitor */
  public DelayedProgressSocketReader setTotalWork(int totalWork) {
    this.totalWork = totalWork;
    return this;
  }

  /** Sets the name of the task which works through this monitor */
  public DelayedProgressSocketReader setTaskName(String taskName) {
    this.taskName = taskName;
    return this;
  }

  /** Adds a listener which listens to the progress */
  public DelayedProgressSocketReader addProgressListener(IProgressListener pListener) {
    listeners.add(pListener);
    return this;
  }

  /** Removes a listener which listens to the progress */
  public DelayedProgressSocketReader removeProgressListener(IProgressListener pListener) {
    listeners.remove(pListener);
    return this;
  }

  /** Assigns the monitor that will be filled with the progression values */
  public DelayedProgressSocketReader setMonitor(IProgressMonitor monitor) {
    this.monitor = monitor;
    return this;
  }
  
}
