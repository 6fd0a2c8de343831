/*
 * Converts caret-separated patient name strings to and from PatientName objects and builds display
 * strings from the name components. Parsing goes through StringUtilities.explode and joining goes
 * through StringUtilities.join. Pattern formatting passes the name's component list to
 * String.format, using patterns rewritten by adaptPattern. LONGFORMAT and SHORTFORMAT are shared
 * static fields that the setters replace for every caller.
 */
package com.hs.util;

import com.hs.erad.model.PatientName;

import java.util.List;

public class PatientNameFormatter {
	public static final String DELIMITER = "^";
	public static final String EMPTY = "";

	public static List<String> parse( String data, String delim, String escape )
	{
		List<String> result = StringUtilities.explode(data, delim, escape);
		return result;
	}
	public static List<String> parse( String data, String delim )
	{
		List<String> result = StringUtilities.explode(data, delim, DELIMITER);
		return result;
	}
	
	public static List<String> parse( String data )
	{
		List<String> result = StringUtilities.explode( data, EMPTY, DELIMITER );
		return result;
	}
	/**
	 * Input that StringUtilities.isNull accepts yields a default PatientName without exploding.
	 */
	public static PatientName parseName( String data )
	{
		if( StringUtilities.isNull( data ) )
			return new PatientName();
		PatientName result = new PatientName( StringUtilities.explode( data, EMPTY, DELIMITER ) );
		return result;
	}
	
	public static String format( List<String> items, String delim )
	{
		return StringUtilities.join( items, delim );
	}

	public static String format( List<String> items )
	{
		return StringUtilities.join( items, DELIMITER );
	}
	public static String format( String pattern, List<String> items )
	{
		// Positional specifiers index the list in order; a specifier beyond the list size makes
		// String.format throw MissingFormatArgumentException.
		return String.format( pattern, items.toArray() );
	}
	public static String format( PatientName name )
	{
		return format( name.toList() );
	}

	public static PatientName testParse( String name )
	{
		PatientName patientName = parseName( name );
		System.out.println(name);
		System.out.println(patientName);
		return patientName;
	}
	
	// Turns $0..$4 placeholders into positional String.format specifiers (%1$s..%5$s)
	private static String adaptPattern( String pattern )
	{		
		// For example, "$0, $1 $2 $4." becomes "%1$s, %2$s %3$s %5$s.".
		return pattern.replaceAll( "\\$4", "%5\\$s" ).replaceAll( "\\$3", "%4\\$s" ).replaceAll( "\\$2", "%3\\$s" ).replaceAll( "\\$1", "%2\\$s" ).replaceAll( "\\$0", "%1\\$s" );
	}
	
	/**
	 * Yields "%4$s. %2$s %3$s. %1$s %5$s.", printing component 3 first, then 1, 2, 0 and 4.
	 */
	public static String LONGFORMAT = adaptPattern( "$3. $1 $2. $0 $4." );

	public static String formatLong( PatientName name )
	{
		// Reads LONGFORMAT at call time, so an earlier setLongFormat call changes this output.
		return format( LONGFORMAT, name.toList() );
	}

	
	public static String SHORTFORMAT = adaptPattern( "$0, $1 $2 $4." );

	public static String testFormat( PatientName name )
	{
		String shortname = format( adaptPattern( "$0, $1 $2 $4." ), name.toList() );
		System.out.println(shortname );
		String longname = format( adaptPattern( "$3. $1 $2. $0 $4." ), name.toList() );
		System.out.println(longname );
		System.out.println();
		return longname;
	}

	
	/**
	 * Prints parse and format results for sample names, including one with all components empty.
	 */
	public static void main(String [] arg )
	{
		testFormat( testParse( "Adams^John Robert Quincy^^^Ph.D" ) );
		testFormat( testParse( "Sample^Peter^B^Mr^M.Sc" ) );
		testFormat( testParse( "^^^^" ) );
		testFormat( testParse( "Anonimous^^^^" ) );
	}
	
	/**
	 * The pattern must use $0..$4 placeholders, and the change applies to every caller.
	 */
	public static void setLongFormat(String pattern){
		LONGFORMAT = adaptPattern(pattern);
	}
	
	public static void setShortFormat(String pattern){
		SHORTFORMAT = adaptPattern(pattern);
	}
	
}
