/*
 * Parses decoder command-line tokens into DecoderArguments and checks what comes back.
 * createCommandList and createProcessBuilder write the options in a fixed order, whatever the
 * order of the tokens. The tests also cover the input type and its mode, the socket mode in both
 * forms, manual options appended as free text, and the input length read from the input file.
 */
package com.st.trace.ostdecoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Decoder options parsed from tokens and written back in their fixed order.
 */
public class DecoderArgumentsTest
{
    private static DecoderArguments parse(String... tokens)
    {
        // The working directory is null, since only the parsed options are checked with this
        // helper.
        return DecoderArguments.parse(Arrays.asList(tokens), null);
    }

    @Test
    public void parsedOptionsAreWrittenBackInFixedOrder()
    {
        File workingDir = new File("/tmp");
        DecoderArguments arguments = DecoderArguments.parse(Arrays.asList(
            "-x", "-d", "a.xml, b.xml", "--target=88xx", "--filter-on", "OST,ASCII", "-D", "list.xml",
            "--socket-mode=PROGRESS", "in.bin", "-o", "-t", "out.txt", "-b", "raw.bin", "-K", "-k", "kpt.txt", "--unknown"),
            workingDir);
        // Comma lists become one option per value, and the space after a comma is dropped. The
        // unknown token is kept and written last. With a file input, the -b raw.bin given in the
        // tokens is absent from the list.
        List<String> expected = Arrays.asList("dec", "in.bin", "-t", "out.txt", "-o", "-k", "kpt.txt", "-K",
            "--socket-mode", "PROGRESS", "--target", "88xx", "--filter-on", "OST", "--filter-on", "ASCII",
            "-D", "list.xml", "-d", "a.xml", "-d", "b.xml", "-x", "--unknown");
        assertEquals(expected, arguments.createCommandList("dec"));

        ProcessBuilder builder = arguments.createProcessBuilder("dec");
        assertEquals(expected, builder.command());
        assertEquals(workingDir, builder.directory());
        // With no program path the list is empty, rather than holding the options alone.
        assertEquals(Arrays.asList(), arguments.createCommandList(null));
    }

    @Test
    public void inputTypesSetTheirFlagAndBinaryOutput()
    {
        assertEquals(Arrays.asList("dec", "-P", "pipe", "-b", "raw.bin"),
            parse("--pipe-input", "pipe", "--bin-output=raw.bin").createCommandList("dec"));
        // the separated form takes the next token as the mode, even one starting with "-"
        assertEquals(Arrays.asList("dec", "-T", "-o", "-b", "raw.bin"),
            parse("-T", "-o", "-b", "raw.bin").createCommandList("dec"));
        // An empty mode after the equals sign still selects trace server input but leaves the mode
        // null.
        DecoderArguments noMode = parse("--trace-server-input=");
        assertEquals(DecoderConstants.V_INPUT_TYPE_TRACE_SERVER, noMode.getInputType());
        assertNull(noMode.getInputTypeTraceServerMode());
    }

    @Test
    public void socketModeFormsAndManualOptions()
    {
        DecoderArguments arguments = parse("--socket-mode=FULL", "--socket-output", "host:1");
        assertEquals("FULL", arguments.getOptSocketMode());
        assertNull(arguments.getOptManualOptions());
        assertEquals("FULL", parse("--socket-mode", "FULL").getOptSocketMode());

        // Each call returns the arguments, so calls chain. Texts are joined with one space. They
        // are split on whitespace runs only when the command list is built, where they come after
        // all other options.
        arguments.addOptManualOptions("-x  -y").addOptManualOptions("-z");
        assertEquals("-x  -y -z", arguments.getOptManualOptions());
        assertEquals(Arrays.asList("dec", "--socket-output", "host:1", "--socket-mode", "FULL", "-x", "-y", "-z"),
            arguments.createCommandList("dec"));
        assertNull(arguments.addOptManualOptions(null).getOptManualOptions());
    }

    @Test
    public void inputLengthIsTheFileSizeForFileInputOnly() throws Exception
    {
        File input = File.createTempFile("decoder", ".bin");
        input.deleteOnExit();
        Files.write(input.toPath(), new byte[1234]);
        assertEquals(1234, parse(input.getPath()).getInputLength());
        // The same path given as a pipe input, or no input at all, gives -1 because no file size
        // applies.
        assertEquals(-1, parse("-P", input.getPath()).getInputLength());
        assertEquals(-1, parse().getInputLength());
    }
}
