/*
 * Checks, inside a running workbench, that the plug-in's bundle is active and is the bundle the
 * shared activator instance holds, then that each of its two log helpers puts one status in the
 * Eclipse log. A message keeps the plug-in id and its text, and a caught exception becomes an
 * error status that carries the exception.
 */
package com.st.trace.ostdecoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The workbench starts the plug-in and its messages reach the Eclipse log.
 */
public class DecoderActivatorTest
{
    @Test
    public void startedPlugInLogsWithItsId()
    {
        Bundle bundle = Platform.getBundle(DecoderActivator.PLUGIN_ID);
        assertEquals(Bundle.ACTIVE, bundle.getState());
        assertEquals(bundle, DecoderActivator.getDefault().getBundle());

        final List<IStatus> logged = new ArrayList<IStatus>();
        // Collects each status logged while the listener is added; removing it in the finally
        // block keeps later logging out of the list even if a call throws.
        ILogListener logListener = (status, plugin) -> logged.add(status);
        Platform.addLogListener(logListener);
        try
        {
            DecoderActivator.getDefault().logMessage(IStatus.WARNING, "decoder test message");
            DecoderActivator.getDefault().logCaughtException(new IllegalStateException());
        }
        finally
        {
            Platform.removeLogListener(logListener);
        }
        assertEquals(2, logged.size());
        assertEquals(DecoderActivator.PLUGIN_ID, logged.get(0).getPlugin());
        assertEquals("decoder test message", logged.get(0).getMessage());
        assertEquals(IStatus.ERROR, logged.get(1).getSeverity());
        // The exception has no message, so the logged text must start with the no-message form.
        assertTrue(logged.get(1).getMessage().startsWith("Caught exception: (No message"));
        assertTrue(logged.get(1).getException() instanceof IllegalStateException);
    }
}
