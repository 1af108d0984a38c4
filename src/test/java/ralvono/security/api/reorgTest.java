/*
 * Each test rebuilds the database from before-reorg.sql, runs reorg through Main.run with the
 * console captured, then checks the printed lines and the schema read back from
 * INFORMATION_SCHEMA. Printed lines give the row counts, the check refusals and one " ENDED" line
 * per finished step. Options and the failure flag live in static fields of GXReorganization, so
 * each run must set them afresh. All SQL goes over the one connection that UserInformation keeps.
 */
package ralvono.security.api;

import com.genexus.ExecuteDirectSQL;
import com.genexus.GXReorganization;
import com.genexus.GXutil;
import com.genexus.ModelContext;
import com.genexus.db.UserInformation;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import static org.junit.jupiter.api.Assertions.*;

/** Runs reorg as Main starts it, on the database of the settings, loaded afresh from before-reorg.sql. */
class reorgTest
{
	/**
	 * Each query binds the table name as its only parameter, so callers may append further AND
	 * conditions. DATABASE() needs the USE from loadOldSchema.
	 */
	private static final String COLUMNS = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?";
	/**
	 * STATISTICS has a row per indexed column, so DISTINCT keeps a two-column index at one.
	 */
	private static final String INDEXES = "SELECT COUNT(DISTINCT INDEX_NAME) FROM INFORMATION_SCHEMA.STATISTICS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?";
	private static final String TABLES = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?";

	/**
	 * Set in run's finally block, so it holds the text even when Main.run throws.
	 */
	private String output;

	@BeforeEach
	void loadOldSchema( )
			throws Exception
	{
		String database = GXutil.databaseName( null, 0, "DEFAULT" );
		// USE is needed because dropping the current database leaves the connection without one,
		// and the queries above depend on DATABASE().
		execute( "DROP DATABASE `" + database + "`", "CREATE DATABASE `" + database + "`", "USE `" + database + "`" );
		// Splitting leaves a blank piece after the last semicolon; execute skips it.
		execute( Files.readString( Path.of( "src/main/sql/before-reorg.sql" ) ).split( ";" ) );
	}

	@Test
	void upgradesTheOldSchema( )
			throws Exception
	{
		// One Repository row and two User rows give the counts 1 and 2 asserted below.
		execute( "INSERT INTO `Repository` VALUES (1, 2, 3, 4)", "INSERT INTO `User` VALUES ('a'), ('b')" );
		assertEquals( 0, run() );
		assertTrue( output.contains( "Repository: 1 rows" ) && output.contains( "Session: 0 rows" ) && output.contains( "User: 2 rows" ) );
		// Seven steps end in a full run; aFailingStepEndsTheRun expects six when the last one
		// fails.
		assertEquals( 7, ended() );
		assertEquals( 4, count( COLUMNS + " AND IS_NULLABLE = 'NO'", "Repository" ) );
		assertEquals( 3, count( COLUMNS + " AND IS_NULLABLE = 'NO'", "SecurityPolicy" ) );
		assertEquals( 15, count( COLUMNS, "Session" ) );
		assertEquals( 3, count( COLUMNS, "SessionHistory" ) );
		assertEquals( 9, count( COLUMNS, "User" ) );
		assertEquals( 8, count( INDEXES, "Session" ) );
		assertEquals( 0, count( INDEXES + " AND INDEX_NAME IN ('ISESSION', 'ISESSION1')", "Session" ) );
		assertEquals( 1, count( INDEXES, "EventSuscription" ) );
		assertEquals( 1, count( TABLES + " AND TABLE_TYPE = 'BASE TABLE'", "SysConnectionConfig" ) );
	}

	@Test
	void recordCountChangesNothing( )
			throws Exception
	{
		execute( "INSERT INTO `Session` (`RepId`) VALUES (1)" );
		assertEquals( 0, run( "-recordcount" ) );
		assertTrue( output.contains( "Session: 1 rows" ) && output.contains( "EventSuscription: 0 rows" ) );
		// Counting alone starts no step, so Session keeps its 11 columns instead of 15.
		assertFalse( output.contains( "STARTED" ) );
		assertEquals( 11, count( COLUMNS, "Session" ) );
	}

	@Test
	void refusesWhenAColumnOrTheTableExists( )
			throws Exception
	{
		assertEquals( 0, run() );
		// The second run finds the columns added by the first, so the check refuses it.
		assertEquals( 1, run() );
		assertTrue( output.contains( "Check failed: Column SesEndedByOtherLogin already exists in table Session" ) );
		assertFalse( output.contains( "STARTED" ) );
		// Resets the schema so the table refusal is tested on its own.
		loadOldSchema();
		execute( "CREATE TABLE `SysConnectionConfig` (`SysConnCfgKey` char(40))" );
		assertEquals( 1, run() );
		assertTrue( output.contains( "Check failed: Table SysConnectionConfig already exists" ) );
		assertFalse( output.contains( "STARTED" ) );
		assertEquals( 11, count( COLUMNS, "Session" ) );
	}

	@Test
	void noCheckLeavesExistingObjectsToTheRetries( )
			throws Exception
	{
		execute( "CREATE INDEX `ISESOPESYS` ON `Session` (`OpeSysId`)", "CREATE VIEW `SysConnectionConfig` AS SELECT 1 AS `SysConnCfgKey`" );
		assertEquals( 0, run( "-nocheck" ) );
		assertEquals( 7, ended() );
		assertEquals( 8, count( INDEXES, "Session" ) );
		assertEquals( 1, count( TABLES + " AND TABLE_TYPE = 'BASE TABLE'", "SysConnectionConfig" ) );
	}

	@Test
	void resumeModePrintsNoCounts( )
			throws Exception
	{
		assertEquals( 0, run( "-resume" ) );
		assertFalse( output.contains( " rows" ) );
		assertEquals( 7, ended() );
	}

	@Test
	void aFailingStepEndsTheRun( )
			throws Exception
	{
		// Without this index the EventSuscription step fails; the queue stops there, so six steps
		// end.
		execute( "DROP INDEX `UEVENTSUSCRIPTION` ON `EventSuscription`" );
		assertEquals( 1, run() );
		assertTrue( output.contains( "7 Update table EventSuscription STARTED" ) );
		assertFalse( output.contains( "EventSuscription ENDED" ) );
		assertTrue( output.contains( "Update table EventSuscription FAILED: " ) && output.contains( "UEVENTSUSCRIPTION" ) );
		assertEquals( 6, ended() );
	}

	@Test
	void runsInTheCallersContext( )
			throws Exception
	{
		// Needed because this test skips Main.run, which would otherwise clear options and the
		// failure flag left by earlier tests.
		GXReorganization.setOptions( new String[] {} );
		new reorg( 1, new ModelContext( reorgTest.class ) ).execute();
		assertFalse( GXReorganization.failed() );
		assertEquals( 1, count( TABLES, "SysConnectionConfig" ) );
	}

	private int run( String... args )
	{
		PrintStream console = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush keeps every println in the buffer before it is read in finally.
		System.setOut( new PrintStream( buffer, true ) );
		try
		{
			return Main.run( args );
		}
		finally
		{
			// Restores the console before echoing, so the echo is not captured again.
			System.setOut( console );
			output = buffer.toString();
			console.print( output );
		}
	}

	private long ended( )
	{
		return output.lines().filter( line -> line.endsWith( " ENDED" ) ).count();
	}

	private static void execute( String... statements )
			throws Exception
	{
		for ( String statement : statements )
		{
			if ( ! statement.isBlank() )
			{
				ExecuteDirectSQL.executeWithThrow( null, 0, "DEFAULT", statement );
			}
		}
	}

	private static int count( String sql, String table )
			throws Exception
	{
		// Only the statement is closed; the shared connection stays open for reorg. COUNT always
		// yields one row, so next() is not checked.
		try (PreparedStatement statement = UserInformation.getConnection().prepareStatement( sql ))
		{
			statement.setString( 1, table );
			ResultSet result = statement.executeQuery();
			result.next();
			return result.getInt( 1 );
		}
	}
}
