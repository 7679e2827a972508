package com.st.trace.process.streams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Prints a title, then each line of a stream as it arrives, until the stream ends.
 */
public class StreamPrinterThread extends Thread
{
    /** The stream to print. */
    private final InputStream stream;

    /** The printer of the lines. */
    private final IStreamPrinter printer;

    /** The title printed first, or null for none. */
    private final String title;

    /**
     * Constructor method.
     * @param name The name of the thread.
     * @param stream The stream to print.
     * @param printer The printer of the lines.
     * @param title The title printed first, or null for none.
     */
    public StreamPrinterThread(final String name, final InputStream stream, final IStreamPrinter printer, final String title)
    {
        super(name);
        this.stream = stream;
        this.printer = printer;
        this.title = title;
        setDaemon(true);
    }

    @Override
    public void run()
    {
        if (title != null)
        {
            printer.println(title);
        }
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null)
            {
                printer.println(line);
            }
        }
        catch (IOException e)
        {
            // The stream is closed when the process is killed: the printing ends there.
        }
    }
}
