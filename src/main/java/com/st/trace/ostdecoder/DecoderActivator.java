package com.st.trace.ostdecoder;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * This class active the Decoder command line plug-in.
 */
public class DecoderActivator extends AbstractUIPlugin
{
    /** Plug-in ID. */
    public static final String  PLUGIN_ID = "com.st.trace.ostdecoder";
    
    /** The shared instance */
    private static DecoderActivator plugin;
    
	/**
	 * Constructor Method.
	 */
	public DecoderActivator(){
		super();
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BundleContext context) throws Exception 
    {
        super.start(context);
        // The shared instance is set only after the parent start succeeds, so getDefault returns
        // null until the plug-in has started.
        plugin = this;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(BundleContext context) throws Exception 
    {
        // Cleared before the parent stop runs, so getDefault returns null during and after
        // shutdown. Callers that log through it must allow for that.
        plugin = null;
        super.stop(context);
    }

    /**
     * Gets the instance of this plug-in.
     * 
     * @return Static instance of the plug-in.
     */
    public static DecoderActivator getDefault() 
    {
        return plugin;
    }

    
    /**
     * Gets an image descriptor for the specified file.
     * 
     * @param path File path.
     * @return The image descriptor.
     */
    public static ImageDescriptor getImageDescriptor(String path) 
    {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * Log a caught exception to the Eclipse log.
     * Returns the status item to be thrown by the caller.
     * 
     * @param t Exception that has been raised.
     * @return Status object that need to be thrown.
     */
    public IStatus logCaughtException(Exception t) 
    {
        String errorMsg = t.getMessage ();

        // Exceptions without a message still produce a readable log entry. The exception itself is
        // attached to the status, so its stack trace is kept.
        if (errorMsg == null)
        {
            errorMsg = "(No message, see the log for more information)";
        }

        // Create a status.
        IStatus status = new Status(
            IStatus.ERROR, 
            PLUGIN_ID, 
            "Caught exception: " + errorMsg, t);

        // Log a message to the error log.
        this.getLog().log(status);

        // The status is only logged and returned here. Throwing it is left to the caller.
        return status;
    }

    /**
     * Log an information to the Eclipse log.
     * Returns the status item to be thrown by the caller.
     * 
     * @param type Severity of the message.
     * @param errorMsg Message to log.
     * @return Status object that need to be thrown.
     */
    public IStatus logMessage(int type, String errorMsg) 
    {
        // A null message is replaced so the logged status always has text.
        if (errorMsg == null)
        {
            errorMsg = "(No message, see the log for more information)";
        }

        // Create a status.
        IStatus status = new Status(type, PLUGIN_ID, errorMsg);

        // Log a message.
        this.getLog().log(status);

        return status;
    }
}
