package com.st.trace.ostdecoder.dialogs;

import static com.st.trace.ostdecoder.DecoderTestSupport.DECODER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The decoder help dialog.
 */
public class DecoderHelpDialogTest
{
    private final Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

    private static StyledText findText(Composite composite)
    {
        for (Control control : composite.getChildren())
        {
            StyledText text = control instanceof StyledText ? (StyledText) control
                : control instanceof Composite ? findText((Composite) control) : null;
            if (text != null)
            {
                return text;
            }
        }
        return null;
    }

    private DecoderHelpDialog open(String decoderPath)
    {
        DecoderHelpDialog dialog = new DecoderHelpDialog(decoderPath, parent);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    @Test
    public void showsTheDecoderHelpInAResizableDialogKeepingItsSize() throws Exception
    {
        Process help = new ProcessBuilder(DECODER, DecoderHelpDialog.HELP_OPT).start();
        String expected = new String(help.getInputStream().readAllBytes());

        DecoderHelpDialog dialog = open(DECODER);
        Shell shell = dialog.getShell();
        assertEquals("Decoder Help", shell.getText());
        assertTrue((shell.getStyle() & SWT.RESIZE) != 0);
        assertEquals(expected, findText(shell).getText());
        shell.setSize(900, 650);
        dialog.close();

        DecoderHelpDialog reopened = open(DECODER);
        assertEquals(new Point(900, 650), reopened.getShell().getSize());
        reopened.close();
    }

    @Test
    public void runsADecoderInAFolderWhoseNameHasASpace() throws Exception
    {
        Path folder = Files.createSymbolicLink(Files.createTempDirectory("help").resolve("decoder folder"), Paths.get(DECODER).getParent());
        DecoderHelpDialog dialog = open(folder.resolve("ostdecoder").toString());
        assertTrue(findText(dialog.getShell()).getText().startsWith("Usage: ostdecoder"));
        dialog.close();
    }

    @Test
    public void showsTheErrorWhenTheDecoderCannotStart()
    {
        DecoderHelpDialog dialog = open("/nonexistent/decoder");
        assertEquals("An error occured during help retrieval. Decoder executable not found.", findText(dialog.getShell()).getText());
        dialog.close();
    }
}
