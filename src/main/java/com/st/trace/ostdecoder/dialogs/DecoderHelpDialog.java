package com.st.trace.ostdecoder.dialogs;

import com.st.trace.ostdecoder.DecoderActivator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Displays the detailed help for the decoder. It launches the call with the
 * help option, and extracts the standard output.
 */
public class DecoderHelpDialog extends Dialog {
  
  /** Minimum size of the shell */
  private static final Point SHELL_MIN_SIZE = new Point(740, 400);       
      
  /** Help command option */
  public static final String HELP_OPT = "--detailed-help";
  
  /** The currently read text of the decoder help */
  private static String helpText = null;
  
  /** The decoder path whose help is in helpText, or null when the help must be read again */
  private static String helpTextPath = null;

  /** Retrieves the text help for the current decoder */
  public static String getHelpText(String decoderPath) {
    // The text is fetched once per decoder path and kept in a static field shared by all dialogs.
    // A failed launch is not kept, so the next call tries again.
    if (helpTextPath == null || !helpTextPath.equals(decoderPath)) {
      try {
        // The path and option are passed as separate arguments, so a path with spaces still runs.
        Process process = Runtime.getRuntime().exec(new String[] {decoderPath, HELP_OPT}, null, null);
        helpText = collectOutput(process);
        helpTextPath = decoderPath;
      } catch (Exception e) {
        DecoderActivator.getDefault().logCaughtException(e);
        helpText = "An error occured during help retrieval. Decoder executable not found.";
        helpTextPath = null;
      }
    } 
    return helpText;
  }
  
  /**
   * Drains the error stream of the process and collects its standard output
   * until the output stream is closed.
   * 
   *  @param process the process of interest
   *  @return the text help
   *  @throws Exception thrown if an error occurs
   */
  private static String collectOutput(final Process process) throws Exception {
    // The error stream is drained on its own thread so the decoder cannot stall on a full error
    // pipe while its output is being read.
    Thread errorConsumer = new Thread("Error Stream Consumer") {
      public void run() {
        InputStream errorStream = process.getErrorStream();
        try {
          while (errorStream.read() != -1) ;
        } catch (IOException e) {
          DecoderActivator.getDefault().logCaughtException(e);
        }
      }
    };
    
    // A one-element array lets the anonymous thread hand back its result, since captured locals
    // must be final.
    final String[] result = {""};
    Thread outputConsumer = new Thread("Output Stream Consumer") {
      public void run() {
        Reader outputReader = new InputStreamReader(process.getInputStream());
        try {
          // Text is appended to the result when a newline arrives, and the last line without a
          // newline once the stream ends.
          int value = outputReader.read();
          String line = "" + (char) value;
          while (value != -1) {
            value = outputReader.read();
            line += (char) value;
            if (value == '\n') {
              result[0] += line;
              line = "";
            }
          }
          // The line ends with the end of stream value (-1), which is not part of the text.
          result[0] += line.substring(0, line.length() - 1);
        } catch (IOException e) {
          DecoderActivator.getDefault().logCaughtException(e);
        }
      }
    };
    errorConsumer.start();
    outputConsumer.start();
    // Only the output thread is joined. The error thread may still be running when the text is
    // returned.
    outputConsumer.join();

    return result[0];
  }

  /** The path of the decoder executable */
  private final String decoderPath;
  
  /** The used font */
  private Font helpFont;

  /**
   * Creates an instance of this class with the specified decoder path,
   * and the parent shell.
   * 
   * @param decoderPath the decoder path
   * @param parentShell the parent shell
   */
  public DecoderHelpDialog(String decoderPath, Shell parentShell) {
    super(parentShell);
    this.decoderPath = decoderPath;
    // SHELL_TRIM makes the help dialog resizable and gives it the usual title bar buttons.
    setShellStyle(getShellStyle() | SWT.SHELL_TRIM);
    try {
      // If the font cannot be created it stays null, and the text widget keeps its default font.
      helpFont = new Font(null, "Courier", 10, SWT.NORMAL);
    } catch (Exception e) {
      helpFont = null;
    }
  }
  
  @Override
  protected void initializeBounds() {
    super.initializeBounds();
    // After the initial bounds are set, possibly restored from the stored settings, only the
    // height is adjusted.
    updateDialogVerticalSize();
  }
  
  /** Resizes the dialog vertically only if the current size is smaller than the computed size */
  private void updateDialogVerticalSize() {
    // A height hint of SWT.DEFAULT asks for the natural height at the current width.
    Point newSize = getShell().computeSize(getShell().getBounds().width, SWT.DEFAULT, true);
    Point curSize = getShell().getSize();
    newSize.x = curSize.x;
    // The shell grows to fit its content but never shrinks below its current height.
    newSize.y = curSize.y < newSize.y ? newSize.y : curSize.y;
    getShell().setSize(newSize);
  }
  
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Decoder Help");
    newShell.setMinimumSize(SHELL_MIN_SIZE);
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
   */
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  protected Control createDialogArea(Composite parent) {
    Composite wTopComposite = (Composite) super.createDialogArea(parent);
    GridLayout layout = new GridLayout(1, false);
    // Zero margins let the text area fill the whole dialog area.
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    wTopComposite.setLayout(layout);
    
    StyledText helpText = new StyledText(wTopComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
    // On first use this runs the decoder on the UI thread and blocks until the decoder closes its
    // output.
    helpText.setText(getHelpText(decoderPath));
    // The font is disposed in close(), so a reopened instance falls back to the default font.
    if (helpFont != null && !helpFont.isDisposed()) helpText.setFont(helpFont);
    helpText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE));
    helpText.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_BLACK));
    
    GridData layoutData = new GridData(SWT.FILL, SWT.FILL,
        true, true, 1, 1);
    helpText.setLayoutData(layoutData);
    return wTopComposite;
  }
  
  @Override
  protected IDialogSettings getDialogBoundsSettings() {
    IDialogSettings parentSettings = DecoderActivator.getDefault().getDialogSettings();
    // Size and position are kept in a section named after the class, created on first use, so they
    // persist between openings.
    IDialogSettings ret = parentSettings.getSection(getClass().getName());
    if (ret == null) {
      ret = parentSettings.addNewSection(getClass().getName());
    }
    return ret;
  }
  
  public boolean close() {
    boolean close = super.close();
    // The font belongs to this dialog and is released only after the shell has closed.
    if (helpFont != null && !helpFont.isDisposed()) helpFont.dispose();
    return close;
  }
}
