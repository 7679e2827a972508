/*
 * Collects the decoder plug-in's shared constants: job and task names, the 15000 ms server-socket
 * accept timeout that SocketConnection applies, command-line option strings in long and short
 * pairs, and the input-type codes and value strings those options take. Callers read them as
 * static constants. The wrapper compares DecoderArguments.getInputType() against the integer input
 * codes, and it builds a valued argument by joining an option, O_ASSIGNMENT and a value.
 */
package com.st.trace.ostdecoder;

/**
 * This class contains all trace decoder preferences and constants.
 */
public interface DecoderConstants 
{
    /** Name of the wrapper job. */
    public static final String  DEFAULT_WRAPPER_JOB_NAME = "Socket connection to decoder process";

    /** Name of the wrapper task. */
    public static final String  DEFAULT_WRAPPER_TASK_NAME = "Processing data...";
    
    /** Name of the socket job. */
    public static final String  DEFAULT_SOCKET_JOB_NAME = "Socket connection to decoder process";

    /** Default socket acceptance timeout in millisecond. */
    public static final int     DEFAULT_SOCKET_ACCEPTANCE_TIMEOUT = 15000;

//*****************************************************************************
// Command Line Options
//*****************************************************************************

    /** Option assignment. */
    public static final String O_ASSIGNMENT = "=";

    /** Option list separator. */
    public static final String O_LIST_SEPARATOR = ",";
    
    /**
     * Long forms start with two dashes and short forms with one dash and a letter. Neither
     * includes the = sign, so a valued option is written as the long form, then O_ASSIGNMENT, then
     * the value.
     */
    public static final String O_DESCRIPTORS_FILES       = "--descriptors-file";
    public static final String O_DESCRIPTORS_FILES_SHORT = "-D";

    public static final String O_DESCRIPTOR       = "--descriptor";
    public static final String O_DESCRIPTOR_SHORT = "-d";

    public static final String O_TEXT_OUTPUT       = "--text-output";
    public static final String O_TEXT_OUTPUT_SHORT = "-t";

    public static final String O_BIN_OUTPUT       = "--bin-output";
    public static final String O_BIN_OUTPUT_SHORT = "-b";

    public static final String O_PIPE_INPUT       = "--pipe-input";
    public static final String O_PIPE_INPUT_SHORT = "-P";

    public static final String O_STD_OUTPUT       = "--std-output";
    public static final String O_STD_OUTPUT_SHORT = "-o";

    public static final String O_HMS_TIMESTAMPS       = "--hms-timestamps";
    public static final String O_HMS_TIMESTAMPS_SHORT = "-h";

    public static final String O_ASCII_GROUPS       = "--ascii-groups";
    public static final String O_ASCII_GROUPS_SHORT = "-a";

    /**
     * This option and the next three are declared only in long form.
     */
    public static final String O_PAYLOAD_OUTPUT = "--payload-output";

    public static final String O_SOCKET_OUTPUT = "--socket-output";

    public static final String O_SOCKET_MODE = "--socket-mode";

    public static final String O_BTRACE_SYMBIAN_OUTPUT = "--btrace-symbian-output";

    public static final String O_NMFDEC_OUTPUT = "--nmfdec-output";

    public static final String O_SBAG_OUTPUT = "--sbag-output";

    public static final String O_KPT_OUTPUT = "--kpt-output";
    public static final String O_KPT_OUTPUT_SHORT = "-k";

    /**
     * Differs from the --kpt-output pair only in letter case, and -K differs from -k the same way.
     * The two pairs stay distinct only where options are compared case-sensitively.
     */
    public static final String O_KKPPTT_OUTPUT = "--KPT-output";
    public static final String O_KKPPTT_OUTPUT_SHORT = "-K";

    public static final String O_SWAP_ASCII = "--swap-ascii";

    public static final String O_NO_CBOX_MESSAGES = "--no-cbox-messages";

    /**
     * -s is declared apart from --swap-ascii, after --no-cbox-messages, which has no short form
     * here.
     */
    public static final String O_SWAP_ASCII_SHORT = "-s";

    public static final String O_TARGET = "--target";

    /**
     * The wrapper appends --trace-server-address=:9000 for a trace server port of 9000. It does so
     * only when the port is neither -1 nor 9977 and the manual options do not already contain this
     * string.
     */
    public static final String O_TRACE_SERVER_INPUT = "--trace-server-input";
    public static final String O_TRACE_SERVER_ADDRESS = "--trace-server-address";
    /**
     * -T sits next to --trace-server-input; --trace-server-address has no short form.
     */
    public static final String O_TRACE_SERVER_INPUT_SHORT = "-T";

    /**
     * These two options and the next three have no short form.
     */
    public static final String O_STMPROBE_NOVREFDETECT = "--stmprobe-novrefdetect";

    public static final String O_STMPROBE_SAVEEP8DATA = "--stmprobe-saveep8data";

    public static final String O_BTRACE_SYMBIAN_ASCII = "--btrace-symbian-ascii";

    public static final String O_DISPLAY_DECODER_INFO = "--display-decoder-info";

    public static final String O_DISPLAY_UNKNOWN = "--display-unknown";

    public static final String O_FILTER_PRINT = "--filter-print";

    public static final String O_FILTER_ON = "--filter-on";

    public static final String O_FILTER_OFF = "--filter-off";

//*****************************************************************************
// Command Line Values
//*****************************************************************************

    /** File Input Type. */
    public static final int V_INPUT_TYPE_FILE = 0;

    /** Numbered/Named Pipe Input Type. */
    public static final int V_INPUT_TYPE_NAMED_PIPE = 1;

    /** Trace Server Input Type. */
    public static final int V_INPUT_TYPE_TRACE_SERVER = 2;

    /**
     * Each value below is a literal token, so its exact spelling and case are what end up on the
     * command line.
     */
    public static final String V_TARGET_GENERIC     = "generic";
    public static final String V_TARGET_GENERIC_MCG = "generic_mcg";
    public static final String V_TARGET_85XX        = "85xx";
    public static final String V_TARGET_88XX        = "88xx";

    /**
     * Only OTHER and COMBIPROBE have FILE_ counterparts; FILE_TS_STP and STMPROBE stand alone.
     */
    public static final String V_TRACE_SERVER_OTHER             = "OTHER";
    public static final String V_TRACE_SERVER_FILE_OTHER        = "FILE_OTHER";
    public static final String V_TRACE_SERVER_COMBIPROBE        = "COMBIPROBE";
    public static final String V_TRACE_SERVER_FILE_COMBIPROBE   = "FILE_COMBIPROBE";
    public static final String V_TRACE_SERVER_FILE_TS_STP       = "FILE_TS_STP";
    public static final String V_TRACE_SERVER_STMPROBE          = "STMPROBE";

    public static final String V_SOCKET_MODE_FULL     = "FULL";
    public static final String V_SOCKET_MODE_PROGRESS = "PROGRESS";

    /**
     * ALL and NONE share one flat list with the named groups. Nothing in this interface ties a
     * value to --filter-on, --filter-off or --filter-print.
     */
    public static final String V_FILTER_ALL     = "ALL";
    public static final String V_FILTER_NONE    = "NONE";
    public static final String V_FILTER_CBOX    = "CBOX";
    public static final String V_FILTER_PRCMU   = "PRCMU";
    public static final String V_FILTER_SBAG    = "SBAG";
    public static final String V_FILTER_KPT     = "KPT";
    public static final String V_FILTER_NMF     = "NMF";
    public static final String V_FILTER_OST     = "OST";
    public static final String V_FILTER_OST_ASCII = "OST_ASCII";
    public static final String V_FILTER_ASCII   = "ASCII";
}
