// Stand-in for the runtime's GXReorganization: holds the options of a run and prints its counts, status
// lines and errors.
package com.genexus;

import java.util.List;

public final class GXReorganization
{
	private static boolean recordCount;
	private static boolean noCheck;
	private static boolean resumeMode;
	private static boolean failed;

	/** Takes the options -recordcount, -nocheck and -resume of a new run. */
	public static void setOptions( String[] args )
	{
		List<String> options = List.of( args );
		recordCount = options.contains( "-recordcount" );
		noCheck = options.contains( "-nocheck" );
		resumeMode = options.contains( "-resume" );
		failed = false;
	}

	public static boolean getRecordCount( )
	{
		return recordCount;
	}

	public static boolean mustRunCheck( )
	{
		return ! noCheck;
	}

	public static boolean isResumeMode( )
	{
		return resumeMode;
	}

	/** True when the check refused the run or a step failed. */
	public static boolean failed( )
	{
		return failed;
	}

	public static void printRecordCount( String table, int count )
	{
		System.out.println( table + ": " + count + " rows" );
	}

	public static void addMsg( int id, String message )
	{
		System.out.println( id + " " + message );
	}

	public static void replaceMsg( int id, String message )
	{
		addMsg( id, message );
	}

	public static void setCheckError( String message )
	{
		error( "Check failed: " + message );
	}

	public static void error( String message )
	{
		System.out.println( message );
		failed = true;
	}
}
