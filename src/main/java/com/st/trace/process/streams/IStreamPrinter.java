package com.st.trace.process.streams;

/**
 * This interface prints the lines of a stream, for example to a console.
 */
public interface IStreamPrinter
{
    /**
     * Prints one line.
     * @param line The line to print, without its line end.
     */
    public void println(final String line);
}
