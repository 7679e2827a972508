/*
 * Turns a decoder command line into an option object, and turns that object back into an argument
 * list and a ProcessBuilder that launch the decoder executable. parse walks the tokens once. It
 * routes each recognised flag to a chained setter or adder and each non-flag token to the input,
 * while unrecognised flags collect in a space-joined manual option string. createCommandList reads
 * the same fields back in a fixed order and emits short flags where they exist, and
 * createProcessBuilder wraps that list with the stored working directory. Setters return this, so
 * a caller can build an instance by chaining calls instead of parsing.
 */
package com.st.trace.ostdecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds the options for one decoder run; strings left null or empty and booleans left false are
 * left out when the command list is rebuilt.
 */
public class DecoderArguments
{
	
	/**
	 * Short forms such as -b take only the separate following token, while the long forms take
	 * either that token or an inline "name=value". In the separate form the index is advanced and
	 * the next token is taken whatever it looks like, so "-t -o" sets the text output to "-o"
	 * instead of enabling standard output. If the list ends right after such a flag, the bound
	 * check fails and the option stays unset. A repeated scalar option overwrites the earlier
	 * value, while list options accumulate.
	 */
	public static DecoderArguments parse( List<String> cmdList, File workingDir )
	{
		// The working directory comes only from the parameter and is stored before any token is
		// read; no token in the list sets it.
		DecoderArguments arguments = new DecoderArguments().setWorkingDirectory( workingDir );
		
		for ( int i = 0; i < cmdList.size(); i++ )
		{
			String cmd = cmdList.get( i );
			// Tokens without a leading dash go to the else branch and replace the input, so when
			// there are two bare tokens the last one wins.
			if ( cmd.startsWith( "-" ) )
			{
				if ( "-P".equals( cmd ) || "--pipe-input".equals( cmd ) )
				{
					arguments.setInputType( DecoderConstants.V_INPUT_TYPE_NAMED_PIPE );
				}
				else if ( "-T".equals( cmd ) || "--trace-server-input".equals( cmd ) || cmd.startsWith( "--trace-server-input=" ) )
				{
					arguments.setInputType( DecoderConstants.V_INPUT_TYPE_TRACE_SERVER );
					// Both "-T" and "--trace-server-input" without "=" consume the next token as
					// the server mode, even when only the input type was wanted.
					if ( cmd.startsWith( "--trace-server-input=" ) )
					{
						// Splitting on "=" keeps only the text between the first and second equals
						// signs: "--trace-server-input=a=b" yields mode "a".
						// "--trace-server-input=" yields a one-element array because split drops
						// trailing empty strings, so the mode stays unset.
						String[] splitted = cmd.split( "=" );
						if ( splitted.length > 1 )
							arguments.setInputTypeTraceServerMode( splitted[ 1 ] );
					}
					else
					{
						i++;
						if ( i < cmdList.size() )
							arguments.setInputTypeTraceServerMode( cmdList.get( i ));
					}					
				}
				else if ( "-b".equals( cmd ) || "--bin-output".equals( cmd ) || cmd.startsWith( "--bin-output=" ) )
				{
					// -b is stored for any input type here, but createCommandList emits it only
					// for pipe or trace server input.
					if ( cmd.startsWith( "--bin-output=" ) )
					{
						String[] splitted = cmd.split( "=" );						
						if ( splitted.length > 1 )
							arguments.setOptBinOutput( splitted[ 1 ] );
					}
					else
					{
						i++;
						if ( i < cmdList.size() )
							arguments.setOptBinOutput( cmdList.get( i ));
					}
				}
				else if ( "--target".equals( cmd ) || cmd.startsWith( "--target=" ) )
				{
					if ( cmd.startsWith( "--target=" ) )
					{
						String[] splitted = cmd.split( "=" );						
						if ( splitted.length > 1 )
							arguments.setOptTarget( splitted[ 1 ] );
					}
					else
					{
						i++;
						if ( i < cmdList.size() )
							arguments.setOptTarget( cmdList.get( i ));
					}
				}				
				else if ( "-t".equals( cmd )  || "--text-output".equals( cmd ) || cmd.startsWith( "--text-output=" ))
				{
					if ( cmd.startsWith( "--text-output=" ) )
					{
						String[] splitted = cmd.split( "=" );						
						if ( splitted.length > 1 )
							arguments.setOptTextOutput( splitted[ 1 ] );
					}
					else
					{
						i++;
						if ( i < cmdList.size() )
							arguments.setOptTextOutput( cmdList.get( i ));
					}
				}
				else if ( "-D".equals( cmd ) || "--descriptors-file".equals( cmd ) || cmd.startsWith( "--descriptors-file=" ) )
				{
					// Starting from an empty string means a flag with no value still goes through
					// the split below instead of hitting a null.
					String files = "";
					if ( cmd.startsWith( "--descriptors-file=" ) )
					{
						String[] splitted = cmd.split( "=" );						
						if ( splitted.length > 1 )
							files = splitted[ 1 ];
					}
					else
					{
						i++;
						if ( i < cmdList.size() )
							files = cmdList.get( i );
					}					
					// The value is split on commas and each piece is trimmed, so "-D a.txt, b.txt"
					// adds "a.txt" and "b.txt" as separate entries. The -D and -d branches differ
					// only in which list receives the entries.
					String[] splittedFiles = files.split( "," );
					for(String value: splittedFiles)
						arguments.addDictionariesList( value.trim() );
				}
				else if ( "-d".equals( cmd ) || "--descriptor".equals( cmd ) || cmd.startsWith( "--descriptor=" ) )
				{
					String files = "";
					if ( cmd.startsWith( "--descriptor=" ) )
					{
						String[] splitted = cmd.split( "=" );						
						if ( splitted.length > 1 )
							files = splitted[ 1 ];
					}
					else
					{
						i++;
						if ( i < cmdList.size() )
							files = cmdList.get( i );
					}					
					String[] splittedFiles = files.split( "," );
					for(String value: splittedFiles)
						arguments.addDictionary( value.trim() );
				}
				else if ( "-s".equals( cmd ) || "--swap-ascii".equals( cmd ) )
				{
					arguments.setOptSwapAscii( true );
				}
				else if ( "--no-cbox-messages".equals( cmd ) )
				{
					arguments.setOptNoCBOXMessages( true );
				}
				else if ( "-o".equals( cmd ) || "--std-output".equals( cmd ) )
				{
					arguments.setOptStdOutput( true );
				}				
				else if ( "-a".equals( cmd ) || "--ascii-groups".equals( cmd ) )
				{
					arguments.setOptAsciiGroups( true );
				}
				else if ( "-h".equals( cmd ) || "--hms-timestamps".equals( cmd ) )
				{
					arguments.setOptHMSTimestamps( true );
				}
				else if ( "--payload-output".equals( cmd ) || cmd.startsWith( "--payload-output=" ) )
				{
					if ( cmd.startsWith( "--payload-output=" ) )
					{
						String[] splitted = cmd.split( "=" );
						if ( splitted.length > 1 )
							arguments.setOptPayloadOutput( splitted[ 1 ] );
					}
					else
					{
						i++;
						if ( i < cmdList.size() )
							arguments.setOptPayloadOutput( cmdList.get( i ));
					}
					
				}
				else if ( "--btrace-symbian-output".equals( cmd ) || cmd.startsWith( "--btrace-symbian-output=" ) )
				{
					if ( cmd.startsWith( "--btrace-symbian-output=" ) )
					{
						String[] splitted = cmd.split( "=" );
						if ( splitted.length > 1 )
							arguments.setOptBTraceSymbianOutput( splitted[ 1 ] );
					}
					else
					{
						i++;
						if ( i < cmdList.size() )
							arguments.setOptBTraceSymbianOutput( cmdList.get( i ));
					}
					
				}
				else if ( "--nmfdec-output".equals( cmd ) || cmd.startsWith( "--nmfdec-output=" ) )
				{
					if ( cmd.startsWith( "--nmfdec-output=" ) )
					{
						String[] splitted = cmd.split( "=" );
						if ( splitted.length > 1 )
							arguments.setOptNMFDecOutput( splitted[ 1 ] );
					}
					else
					{
						i++;
						if ( i < cmdList.size() )
							arguments.setOptNMFDecOutput( cmdList.get( i ));
					}
					
				}
				else if ( "--sbag-output".equals( cmd ) || cmd.startsWith( "--sbag-output=" ) )
				{
					if ( cmd.startsWith( "--sbag-output=" ) )
					{
						String[] splitted = cmd.split( "=" );
						if ( splitted.length > 1 )
							arguments.setOptSBAGOutput( splitted[ 1 ] );
					}
					else
					{
						i++;
						if ( i < cmdList.size() )
							arguments.setOptSBAGOutput( cmdList.get( i ));
					}
					
				}
				else if ( "-k".equals( cmd ) || "--kpt-output".equals( cmd ) || cmd.startsWith( "--kpt-output=" ) )
				{
					if ( cmd.startsWith( "--kpt-output=" ) )
					{
						String[] splitted = cmd.split( "=" );
						if ( splitted.length > 1 )
							arguments.setOptKPTraceCustomOutput( splitted[ 1 ] );
					}
					else
					{
						i++;
						if ( i < cmdList.size() )
							arguments.setOptKPTraceCustomOutput( cmdList.get( i ));
					}
				}
				else if ( "-K".equals( cmd ) || "--KPT-output".equals( cmd ) )
				{
					// Upper-case -K is a plain switch, separate from lower-case -k, which takes a
					// value; the string comparisons here are case-sensitive.
					arguments.setOptKPTraceSimpleOutput( true );
				}
				else if ( "--socket-output".equals( cmd ) || cmd.startsWith( "--socket-output=" ) )
				{
					if ( cmd.startsWith( "--socket-output=" ) )
					{
						String[] splitted = cmd.split( "=" );
						if ( splitted.length > 1 )
							arguments.setOptSocketOutput( splitted[ 1 ] );
					}
					else
					{
						i++;
						if ( i < cmdList.size() )
							arguments.setOptSocketOutput( cmdList.get( i ));
					}
				}
				else if ( "--socket-mode".equals( cmd ) || cmd.startsWith( "--socket-mode=" ) )
				{
					if ( cmd.startsWith( "--socket-mode=" ) )
					{
						String[] splitted = cmd.split( "=" );
						if ( splitted.length > 1 )
							arguments.setOptSocketMode( splitted[ 1 ] );
					}
					else
					{
						i++;
						if ( i < cmdList.size() )
							arguments.setOptSocketMode( cmdList.get( i ));
					}
				}
				else if ( "--filter-print".equals( cmd ) )
				{
					arguments.setOptFilterPrint( true );
				}				
				else if ( "--filter-on".equals( cmd ) || cmd.startsWith( "--filter-on=" ) )
				{
					// Filters follow the same comma-split-and-trim rule as the descriptor options,
					// each piece becoming its own list entry.
					String filters = "";
					if ( cmd.startsWith( "--filter-on=" ) )
					{
						String[] splitted = cmd.split( "=" );
						if ( splitted.length > 1 )
							filters = splitted[ 1 ];
					}
					else
					{
						i++;
						if ( i < cmdList.size() )
							filters = cmdList.get( i );
					}					
					String[] splittedFiles = filters.split( "," );
					for(String value: splittedFiles)
						arguments.addOptFilterOn( value.trim() );
				}
				else if ( "--filter-off".equals( cmd ) || cmd.startsWith( "--filter-off=" ) )
				{
					String filters = "";
					if ( cmd.startsWith( "--filter-off=" ) )
					{
						String[] splitted = cmd.split( "=" );
						if ( splitted.length > 1 )
							filters = splitted[ 1 ];
					}
					else
					{
						i++;
						if ( i < cmdList.size() )
							filters = cmdList.get( i );
					}					
					String[] splittedFiles = filters.split( "," );
					for(String value: splittedFiles)
						arguments.addOptFilterOff( value.trim() );
				}
				else if ( "--display-unknown".equals( cmd ) )
				{
					arguments.setOptDisplayUnknown( true );
				}
				else if ( "--display-decoder-info".equals( cmd ) )
				{
					arguments.setOptDisplayDecoderInfo( true );
				}
				else if ( "--stmprobe-novrefdetect".equals( cmd ) )
				{
					arguments.setOptSTMProbeNoVrefDetect( true );
				}
				else if ( "--stmprobe-saveep8data".equals( cmd ) )
				{
					arguments.setOptSTMProbeSaveEp8Data( true );
				}
				else
				{
					// Any other dash token, long or short, is appended to the manual options,
					// trimmed but otherwise unchanged. A value that follows it is not consumed, so
					// "--foo bar" stores "--foo" here and then sets "bar" as the input on the next
					// pass of the loop.
					arguments.addOptManualOptions( cmd.trim() );
				}
			}
			else
			{
				arguments.setInput( cmd );
			}
		}
		
		return arguments;
	}

	/**
	 * Bare decoder input, read according to inputType; getInputLength treats it as a file path.
	 */
	private String input = null;
	/**
	 * Starts as file input; parse switches it only for the pipe and trace server flag families.
	 */
	private int inputType = DecoderConstants.V_INPUT_TYPE_FILE;
	/**
	 * Set only by the -T family in parse and emitted by createCommandList only when the input type
	 * is trace server.
	 */
	private String inputTypeTraceServerMode = null;	
	private File workingDirectory = null;
	private String optBinOutput = null;
	private String optTextOutput = null;
	private boolean optStdOutput = false;
	private String optSocketOutput = null;
	private String optKPTraceCustomOutput = null;
	private boolean optKPTraceSimpleOutput = false;
	private String optPayloadOutput = null;
	private String optBTraceSymbianOutput = null;
	private String optNMFDecOutput = null;
	private String optSBAGOutput = null;
	private boolean optSwapAscii = false;
	private boolean optNoCBOXMessages = false;
	private boolean optAsciiGroups = false;
	private boolean optHMSTimestamps = false;
	private String optSocketMode = null;
	private boolean optFilterPrint = false;
	private boolean optDisplayUnknown = false;
	private boolean optDisplayDecoderInfo = false;
	private boolean optSTMProbeNoVrefDetect = false;
	private boolean optSTMProbeSaveEp8Data = false;
	/**
	 * No branch of parse sets this; only setOptBTraceSymbianASCII changes it, though
	 * createCommandList still emits --btrace-symbian-ascii for it.
	 */
	private boolean optBTraceSymbianASCII = false;
	private String optTarget = null;
	/**
	 * Unrecognised flags joined with spaces; createCommandList splits them back into separate
	 * tokens on whitespace.
	 */
	private String optManualOptions = null;
	/**
	 * The filter and descriptor lists are final and the getters hand them out directly, so a
	 * caller that modifies a returned list changes what createCommandList emits.
	 */
	private final List<String> optFiltersOn = new ArrayList<String>();
	private final List<String> optFiltersOff = new ArrayList<String>();
	private final List<String> dictionaries = new ArrayList<String>();
	private final List<String> dictionariesLists = new ArrayList<String>();
	
	
	public DecoderArguments()
	{
	}
	
	/**
	 * Appends all elements in iteration order after any already present; duplicates are kept, and
	 * each is emitted as its own -d pair.
	 */
	public DecoderArguments addDictionaries( Collection<String> dictionaries )
	{
		this.dictionaries.addAll( dictionaries );
		return this;
	}
	
	public DecoderArguments addDictionariesList( String dictionariesList )
	{
		this.dictionariesLists.add( dictionariesList );
		return this;
	}
	
	public DecoderArguments addDictionariesLists( Collection<String> dictionariesLists )
	{
		this.dictionariesLists.addAll( dictionariesLists );
		return this;
	}
	
	public DecoderArguments addDictionary( String dictionary )
	{
		this.dictionaries.add( dictionary );
		return this;
	}
	
	
	public DecoderArguments addOptFilterOff( String filterOff )
	{
		this.optFiltersOff.add( filterOff );
		return this;
	}
	
	public DecoderArguments addOptFilterOn( String filterOn )
	{
		this.optFiltersOn.add( filterOn );
		return this;
	}
	
	public DecoderArguments addOptFiltersOff( Collection<String> filtersOff )
	{
		this.optFiltersOff.addAll(filtersOff);
		return this;
	}
	
	public DecoderArguments addOptFiltersOn( Collection<String> filtersOn )
	{
		this.optFiltersOn.addAll(filtersOn);
		return this;
	}
	
	/**
	 * Joins with a single space: calls with "-x" and then "-y" give "-x -y". A null argument
	 * resets the accumulated string to null instead of being skipped, and the next non-null
	 * argument starts a fresh string.
	 */
	public DecoderArguments addOptManualOptions( String optManualOption )
	{
		if ( optManualOption == null || optManualOptions == null )
			optManualOptions = optManualOption;
		else
			optManualOptions = optManualOptions + " " + optManualOption;
		return this;
	}
	
	/**
	 * Builds arguments in a fixed order whatever order parse saw them in: executable path,
	 * input-type flag, input, outputs, switches, target, filters off then on, descriptor lists,
	 * descriptors, and manual tokens last. A null path yields an empty list and no field is read.
	 * Output from parse comes back with short flags where they exist, e.g. "--text-output=x"
	 * becomes "-t" followed by "x".
	 */
	public List<String> createCommandList( String ostdecoderPath )
	{
		List<String> cmdList = new ArrayList<String>();
		if ( ostdecoderPath != null )
		{
			cmdList.add( ostdecoderPath );
			
			// Input type 0, the default, adds no flag, and the input is then passed as a plain
			// argument. Type 2 puts the server mode token, when set, right after "-T".
			switch ( inputType )
			{
				case DecoderConstants.V_INPUT_TYPE_NAMED_PIPE:
					cmdList.add( "-P" );
					break;
				case DecoderConstants.V_INPUT_TYPE_TRACE_SERVER:
					cmdList.add( "-T" );
					if ( inputTypeTraceServerMode != null )
						cmdList.add( inputTypeTraceServerMode );
					break;
			}
			
			// An empty input string is skipped just like null, so no empty argument reaches the
			// process.
			if ( input != null && input.length() > 0 )
				cmdList.add( input );
			
			// Binary output is left out for file input even when set, because this test requires
			// pipe or trace server input.
			if ( ( inputType == DecoderConstants.V_INPUT_TYPE_NAMED_PIPE || inputType == DecoderConstants.V_INPUT_TYPE_TRACE_SERVER ) && optBinOutput != null && optBinOutput.length() > 0 )
			{
				cmdList.add( "-b" );
				cmdList.add( optBinOutput );
			}
			
			if ( optTextOutput != null && optTextOutput.length() > 0 )
			{
				cmdList.add( "-t" );
				cmdList.add( optTextOutput );
			}
			
			if ( optStdOutput )
			{
				cmdList.add( "-o" );
			}
			
			if ( optSocketOutput != null && optSocketOutput.length() > 0 )
			{
				cmdList.add( "--socket-output" );
				cmdList.add( optSocketOutput );
			}
			
			if ( optKPTraceCustomOutput != null && optKPTraceCustomOutput.length() > 0 )
			{
				cmdList.add( "-k" );
				cmdList.add( optKPTraceCustomOutput );
			}
			
			
			if ( optKPTraceSimpleOutput )
			{
				cmdList.add( "-K" );
			}
			
			if ( optPayloadOutput != null && optPayloadOutput.length() > 0 )
			{
				cmdList.add( "--payload-output" );
				cmdList.add( optPayloadOutput );
			}
			
			if ( optBTraceSymbianOutput != null && optBTraceSymbianOutput.length() > 0 )
			{
				cmdList.add( "--btrace-symbian-output" );
				cmdList.add( optBTraceSymbianOutput );
			}
			
			if ( optNMFDecOutput != null && optNMFDecOutput.length() > 0 )
			{
				cmdList.add( "--nmfdec-output" );
				cmdList.add( optNMFDecOutput );
			}
			
			if ( optSBAGOutput != null && optSBAGOutput.length() > 0 )
			{
				cmdList.add( "--sbag-output" );
				cmdList.add( optSBAGOutput );
			}
			
			
			if ( optSwapAscii )
			{
				cmdList.add( "-s" );
			}
			
			if ( optNoCBOXMessages )
			{
				cmdList.add( "--no-cbox-messages" );
			}
			
			if ( optAsciiGroups )
			{
				cmdList.add( "-a" );
			}
			
			if ( optHMSTimestamps )
			{
				cmdList.add( "-h" );
			}
			
			if ( optSocketMode != null && optSocketMode.length() > 0 )
			{
				cmdList.add( "--socket-mode" );
				cmdList.add( optSocketMode );
			}
			
			if ( optFilterPrint )
			{
				cmdList.add( "--filter-print" );
			}
			
			if ( optDisplayUnknown )
			{
				cmdList.add( "--display-unknown" );
			}
			
			if ( optDisplayDecoderInfo )
			{
				cmdList.add( "--display-decoder-info" );
			}
			
			if ( optSTMProbeNoVrefDetect )
			{
				cmdList.add( "--stmprobe-novrefdetect" );
			}
			
			if ( optSTMProbeSaveEp8Data )
			{
				cmdList.add( "--stmprobe-saveep8data" );
			}
			
			if ( optBTraceSymbianASCII )
			{
				cmdList.add( "--btrace-symbian-ascii" );
			}
			
			if ( optTarget != null && optTarget.length() > 0 )
			{
				cmdList.add( "--target" );
				cmdList.add( optTarget );
			}
			
			// Each filter entry is emitted as its own flag-value pair instead of parse's
			// comma-joined form, so "--filter-on=a,b" comes back as two --filter-on pairs.
			for ( String value: optFiltersOff )
			{
				cmdList.add( "--filter-off" );
				cmdList.add( value );
			}
			
			for ( String value: optFiltersOn )
			{
				cmdList.add( "--filter-on" );
				cmdList.add( value );
			}
			
			for ( String value: dictionariesLists )
			{
				cmdList.add( "-D" );
				cmdList.add( value );
			}
			
			for ( String value: dictionaries )
			{
				cmdList.add( "-d" );
				cmdList.add( value );
			}
			
			// StringTokenizer with default delimiters splits on spaces, tabs and newlines, so a
			// manual option that contains whitespace becomes several separate arguments; quoting
			// is not kept.
			if ( optManualOptions != null && optManualOptions.length() > 0 )
			{
				StringTokenizer st = new StringTokenizer(optManualOptions);
				while( st.hasMoreTokens() )
				{
					cmdList.add( st.nextToken() );
				}
			}
		}
		
		return cmdList;
	}
	
	/**
	 * The command list is built once, at this call, so changes made to this object afterwards do
	 * not reach the returned builder. A null working directory makes the child start in the
	 * current process's directory, as ProcessBuilder defines.
	 */
	public ProcessBuilder createProcessBuilder( String ostdecoderPath )
	{
		List<String> cmdList = createCommandList( ostdecoderPath );
		ProcessBuilder builder = new ProcessBuilder(cmdList)
									.directory(workingDirectory);
		
		return builder;
	}
	
	/**
	 * Returns the live list, not a copy, so additions through it show up in later command lists.
	 */
	public List<String> getDictionaries()
	{
		return dictionaries;
	}
	
	public List<String> getDictionariesLists()
	{
		return dictionariesLists;
	}
	
	public String getInput()
	{
		return input;
	}
	
	/**
	 * Returns -1 for every input type except file. For a file, File.length() gives 0 when the path
	 * does not exist. A null input makes the File constructor throw NullPointerException, which is
	 * logged through DecoderActivator and leaves the result at -1.
	 */
	public int getInputLength()
	{
		int tmpLength = -1;
		
		switch( inputType )
		{
			case DecoderConstants.V_INPUT_TYPE_FILE:
				// file size
				try {
					File file = new File(input);
					tmpLength = (int) file.length();
				} catch (Exception e) {
					DecoderActivator.getDefault().logCaughtException(e);					
				}		
				break;
		}
		
		return tmpLength;
	}
	
	public int getInputType()
	{
		return inputType;
	}
	
	public String getInputTypeTraceServerMode()
	{
		return inputTypeTraceServerMode;
	}
	
	public String getOptBinOutput()
	{
		return optBinOutput;
	}
	
	public String getOptBTraceSymbianOutput()
	{
		return optBTraceSymbianOutput;
	}
	
	public List<String> getOptFiltersOff()
	{
		return optFiltersOff;
	}
	
	public List<String> getOptFiltersOn()
	{
		return optFiltersOn;
	}
	
	public String getOptKPTraceCustomOutput()
	{
		return optKPTraceCustomOutput;
	}
	
	public String getOptManualOptions()
	{
		return optManualOptions;
	}
	
	public String getOptNMFDecOutput()
	{
		return optNMFDecOutput;
	}
	
	public String getOptPayloadOutput()
	{
		return optPayloadOutput;
	}
	
	public String getOptSBAGOutput()
	{
		return optSBAGOutput;
	}
	
	public String getOptSocketMode()
	{
		return optSocketMode;
	}
	
	public String getOptSocketOutput()
	{
		return optSocketOutput;
	}
	
	public String getOptTarget()
	{
		return optTarget;
	}
	
	public String getOptTextOutput()
	{
		return optTextOutput;
	}
	
	public File getWorkingDirectory()
	{
		return workingDirectory;
	}
	
	public boolean isOptAsciiGroups()
	{
		return optAsciiGroups;
	}
	
	public boolean isOptDisplayDecoderInfo()
	{
		return optDisplayDecoderInfo;
	}
	
	public boolean isOptDisplayUnknown()
	{
		return optDisplayUnknown;
	}
	
	public boolean isOptFilterPrint()
	{
		return optFilterPrint;
	}
	
	public boolean isOptHMSTimestamps()
	{
		return optHMSTimestamps;
	}
	
	public boolean isOptKPTraceSimpleOutput()
	{
		return optKPTraceSimpleOutput;
	}
	
	public boolean isOptNoCBOXMessages()
	{
		return optNoCBOXMessages;
	}
			
	public boolean isOptStdOutput() {
		return optStdOutput;
	}

	public boolean isOptSTMProbeNoVrefDetect()
	{
		return optSTMProbeNoVrefDetect;
	}
	
	public boolean isOptSTMProbeSaveEp8Data()
	{
		return optSTMProbeSaveEp8Data;
	}
	
	public boolean isOptBTraceSymbianASCII()
	{
		return optBTraceSymbianASCII;
	}

	public boolean isOptSwapAscii()
	{
		return optSwapAscii;
	}
	
	/**
	 * Setters store the value as given, without checks, and return this for chaining; parse relies
	 * on that when it sets the working directory.
	 */
	public DecoderArguments setInput( String input )
	{
		this.input = input;
		return this;
	}
	
	/**
	 * Any int is accepted; in createCommandList, values other than the pipe and trace server
	 * constants fall through the switch and add no input flag.
	 */
	public DecoderArguments setInputType( int inputType )
	{
		this.inputType = inputType;
		return this;
	}
	
	public DecoderArguments setInputTypeTraceServerMode( String inputTypeTraceServerMode )
	{
		this.inputTypeTraceServerMode = inputTypeTraceServerMode;
		return this;
	}
	
	public DecoderArguments setOptAsciiGroups( boolean optAsciiGroups )
	{
		this.optAsciiGroups = optAsciiGroups;
		return this;
	}
	
	public DecoderArguments setOptBinOutput( String optBinOutput )
	{
		this.optBinOutput = optBinOutput;
		return this;
	}
	
	public DecoderArguments setOptBTraceSymbianOutput( String optBTraceSymbianOutput )
	{
		this.optBTraceSymbianOutput = optBTraceSymbianOutput;
		return this;
	}
	
	public DecoderArguments setOptDisplayDecoderInfo( boolean optDisplayDecoderInfo )
	{
		this.optDisplayDecoderInfo = optDisplayDecoderInfo;
		return this;
	}
	
	public DecoderArguments setOptDisplayUnknown( boolean optDisplayUnknown )
	{
		this.optDisplayUnknown = optDisplayUnknown;
		return this;
	}
	
	public DecoderArguments setOptFilterPrint( boolean optFilterPrint )
	{
		this.optFilterPrint = optFilterPrint;
		return this;
	}
	
	public DecoderArguments setOptHMSTimestamps( boolean optHMSTimestamps )
	{
		this.optHMSTimestamps = optHMSTimestamps;
		return this;
	}
	
	public DecoderArguments setOptKPTraceCustomOutput( String optKPTraceCustomOutput )
	{
		this.optKPTraceCustomOutput = optKPTraceCustomOutput;
		return this;
	}
	
	public DecoderArguments setOptKPTraceSimpleOutput( boolean optKPTraceSimpleOutput )
	{
		this.optKPTraceSimpleOutput = optKPTraceSimpleOutput;
		return this;
	}
	
	/**
	 * Replaces the whole accumulated string, discarding anything that addOptManualOptions
	 * collected before.
	 */
	public DecoderArguments setOptManualOptions( String optManualOptions )
	{
		this.optManualOptions = optManualOptions;
		return this;
	}
	
	public DecoderArguments setOptNMFDecOutput( String optNMFDecOutput )
	{
		this.optNMFDecOutput = optNMFDecOutput;
		return this;
	}
	
	public DecoderArguments setOptNoCBOXMessages( boolean optNoCBOXMessages )
	{
		this.optNoCBOXMessages = optNoCBOXMessages;
		return this;
	}
	
	public DecoderArguments setOptPayloadOutput( String optPayloadOutput )
	{
		this.optPayloadOutput = optPayloadOutput;
		return this;
	}
	
	public DecoderArguments setOptSBAGOutput( String optSBAGOutput )
	{
		this.optSBAGOutput = optSBAGOutput;
		return this;
	}
	
	public DecoderArguments setOptSocketMode( String optSocketMode )
	{
		this.optSocketMode = optSocketMode;
		return this;
	}
	
	public DecoderArguments setOptSocketOutput( String optSocketOutput )
	{
		this.optSocketOutput = optSocketOutput;
		return this;
	}
	
	public DecoderArguments setOptStdOutput( boolean optStdOutput )
	{
		this.optStdOutput = optStdOutput;
		return this;
	}
	
	public DecoderArguments setOptSTMProbeNoVrefDetect( boolean optSTMProbeNoVrefDetect )
	{
		this.optSTMProbeNoVrefDetect = optSTMProbeNoVrefDetect;
		return this;
	}
	
	public DecoderArguments setOptSTMProbeSaveEp8Data( boolean optSTMProbeSaveEp8Data )
	{
		this.optSTMProbeSaveEp8Data = optSTMProbeSaveEp8Data;
		return this;
	}
	
	public DecoderArguments setOptBTraceSymbianASCII( boolean optBTraceSymbianASCII )
	{
		this.optBTraceSymbianASCII = optBTraceSymbianASCII;
		return this;
	}
	
	public DecoderArguments setOptSwapAscii( boolean optSwapAscii )
	{
		this.optSwapAscii = optSwapAscii;
		return this;
	}
	
	public DecoderArguments setOptTarget( String optTarget )
	{
		this.optTarget = optTarget;
		return this;
	}
	
	public DecoderArguments setOptTextOutput( String optTextOutput )
	{
		this.optTextOutput = optTextOutput;
		return this;
	}
	
	public DecoderArguments setWorkingDirectory( File workingDirectory )
	{
		this.workingDirectory = workingDirectory;
		return this;
	}	
}
