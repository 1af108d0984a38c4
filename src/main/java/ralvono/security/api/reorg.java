/*
 * Upgrades a MySQL-style security schema in place. It changes column types on Repository and
 * SecurityPolicy, adds columns to Session, SessionHistory and User, rebuilds indexes on Session
 * and EventSuscription, and creates the SysConnectionConfig table. execute first initializes the
 * data-store cursors, then previousCheck validates the DBMS version and refuses to run if any
 * column or table it would add already exists. executeReorganization prints row counts and, unless
 * only counts were requested, registers seven numbered steps with ReorgSubmitThreadPool and starts
 * it. Each step comes back through submitReorg by its action id, which runs one Reorganize or
 * Create method between STARTED and ENDED progress messages.
 */
package ralvono.security.api;

import com.genexus.Application;
import com.genexus.ExecuteDirectSQL;
import com.genexus.GXProcedure;
import com.genexus.GXReorganization;
import com.genexus.GXutil;
import com.genexus.ModelContext;
import com.genexus.db.DataStoreProvider;
import com.genexus.db.IDataStoreProvider;
import com.genexus.db.Namespace;
import com.genexus.db.UserInformation;
import com.genexus.util.ReorgSubmitThreadPool;

import java.sql.SQLException;

/**
 * Every DDL statement goes to the "DEFAULT" data store. The cursor indices 0–7 used with
 * pr_default are fixed by the order of the buffer groups passed to the provider in initialize.
 */
public final  class reorg extends GXProcedure
{
	/**
	 * Builds its own ModelContext from this class when the caller supplies none.
	 */
	public reorg( int remoteHandle )
	{
		super(remoteHandle, new ModelContext(reorg.class), "");
	}

	public reorg( int remoteHandle ,
						  ModelContext context )
	{
		super(remoteHandle,context, "");
	}

	public void execute( )
	{
		execute_int();
	}

	private void execute_int( )
	{
		// initialize must run first, because previousCheck and tablesCount use pr_default and the
		// buffers it creates.
		initialize();
		// A failed check leaves its message with GXReorganization, and no DDL is issued.
		if ( previousCheck() )
		{
			executeReorganization();
		}
	}

	private void FirstActions( )
	{
	}

	/**
	 * Sets four Repository columns to int NOT NULL. The statements are not guarded, so the first
	 * SQLException skips the remaining ones and propagates to submitReorg.
	 */
	public void ReorganizeRepository( )
			throws SQLException
	{
		ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " ALTER TABLE `Repository` MODIFY COLUMN `RepUserSessionCacheTimeout` int NOT NULL  "); 
		ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " ALTER TABLE `Repository` MODIFY COLUMN `RepUserTimeToUnblock` int NOT NULL  "); 
		ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " ALTER TABLE `Repository` MODIFY COLUMN `RepUserRecPwdKeyTimeOut` int NOT NULL  "); 
		ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " ALTER TABLE `Repository` MODIFY COLUMN `RepUserActTimeOut` int NOT NULL  "); 
	}

	/**
	 * Adds four columns, drops the ISESSION1 and ISESSION indexes, and creates eight indexes. The
	 * two drops are unguarded: if either index is absent, the method ends there and none of the
	 * new indexes is built.
	 */
	public void ReorganizeSession( )
			throws SQLException
	{
		// The four columns are added without NOT NULL, so existing rows get NULL in them.
		ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " ALTER TABLE `Session` ADD (`SesEndedByOtherLogin` BOOL , `SesOTPExpire` datetime , `SesOTP` national varchar(250) , `SesIdToken` national varchar(4096) ) "); 
		ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " DROP INDEX `ISESSION1` ON `Session` "); 
		ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " DROP INDEX `ISESSION` ON `Session` "); 
		// Each create follows one pattern: on failure, the index of the same name is dropped and
		// the create is retried once. An error on the retry propagates and skips every later
		// index.
		try {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `ISESOPESYS` ON `Session` (`OpeSysId` ) ");
		}catch (SQLException errorInstr) {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " DROP INDEX `ISESOPESYS` ON `Session` "); 
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `ISESOPESYS` ON `Session` (`OpeSysId` ) "); 
		}
		try {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `ISESUSER` ON `Session` (`UserGUID` ,`RepId` ) ");
		}catch (SQLException errorInstr) {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " DROP INDEX `ISESUSER` ON `Session` "); 
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `ISESUSER` ON `Session` (`UserGUID` ,`RepId` ) "); 
		}
		try {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `USESTOKEN` ON `Session` (`SesToken` ) ");
		}catch (SQLException errorInstr) {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " DROP INDEX `USESTOKEN` ON `Session` "); 
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `USESTOKEN` ON `Session` (`SesToken` ) "); 
		}
		try {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `USESREPPARENTTOKENUSERSTS` ON `Session` (`RepId` ,`SesExtToken` ,`UserGUID` ,`SesSts` ) ");
		}catch (SQLException errorInstr) {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " DROP INDEX `USESREPPARENTTOKENUSERSTS` ON `Session` "); 
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `USESREPPARENTTOKENUSERSTS` ON `Session` (`RepId` ,`SesExtToken` ,`UserGUID` ,`SesSts` ) "); 
		}
		try {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `USESREFRESHTOKEN` ON `Session` (`RepId` ,`SesType` ,`SesSts` ,`SesAppId` ,`SesRefreshToken` ) ");
		}catch (SQLException errorInstr) {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " DROP INDEX `USESREFRESHTOKEN` ON `Session` "); 
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `USESREFRESHTOKEN` ON `Session` (`RepId` ,`SesType` ,`SesSts` ,`SesAppId` ,`SesRefreshToken` ) "); 
		}
		try {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `USESUSERAPPPARENT` ON `Session` (`UserGUID` ,`SesAppId` ,`SesExtToken` ) ");
		}catch (SQLException errorInstr) {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " DROP INDEX `USESUSERAPPPARENT` ON `Session` "); 
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `USESUSERAPPPARENT` ON `Session` (`UserGUID` ,`SesAppId` ,`SesExtToken` ) "); 
		}
		try {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `USESPARENTTOKENUSERSTS` ON `Session` (`SesExtToken` ,`UserGUID` ,`SesSts` ) ");
		}catch (SQLException errorInstr) {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " DROP INDEX `USESPARENTTOKENUSERSTS` ON `Session` "); 
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `USESPARENTTOKENUSERSTS` ON `Session` (`SesExtToken` ,`UserGUID` ,`SesSts` ) "); 
		}
		try {
			// This index includes SesOTP, which the ADD at the top of the method introduces, so
			// that ADD must stay before it.
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `USESSIONUSEROTPCODE` ON `Session` (`RepId` ,`SesAppId` ,`SesAutTypeName` ,`UserGUID` ,`SesSts` ,`SesOTP` ,`SesDate` ) ");
		}catch (SQLException errorInstr) {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " DROP INDEX `USESSIONUSEROTPCODE` ON `Session` "); 
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `USESSIONUSEROTPCODE` ON `Session` (`RepId` ,`SesAppId` ,`SesAutTypeName` ,`UserGUID` ,`SesSts` ,`SesOTP` ,`SesDate` ) "); 
		}
	}

	/**
	 * Same unguarded pattern as ReorganizeRepository, applied to three SecurityPolicy columns.
	 */
	public void ReorganizeSecurityPolicy( )
			throws SQLException
	{
		ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " ALTER TABLE `SecurityPolicy` MODIFY COLUMN `SecPolFrecMinChangePwd` int NOT NULL  "); 
		ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " ALTER TABLE `SecurityPolicy` MODIFY COLUMN `SecPolOauthTokenExpire` int NOT NULL  "); 
		ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " ALTER TABLE `SecurityPolicy` MODIFY COLUMN `SecPolSesTimeOut` int NOT NULL  "); 
	}

	/**
	 * Adds two nullable columns. previousCheck refuses to run if either already exists, so when
	 * that check ran, the ADD does not collide.
	 */
	public void ReorganizeSessionHistory( )
			throws SQLException
	{
		ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " ALTER TABLE `SessionHistory` ADD (`SesHisEndedByOtherLogin` BOOL , `SesHisIdToken` national varchar(4096) ) "); 
	}

	public void ReorganizeUser( )
			throws SQLException
	{
		// The statement is split over two literals. The second begins with spaces, so the type
		// date stays separated from its column name once the literals are joined.
		ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " ALTER TABLE `User` ADD (`UserLastFailedLoginAttempt` datetime , `UserFailedLoginAttempts` smallint , `UserOTPFailedAttempts` smallint , `UserOTPLastDateRequestCode` " + 
		"  date , `UserOTPDailyNumberCodes` smallint , `UserOTPLastLockedDate` datetime , `UserOTPNumberLocked` smallint , `UserEnableTwoFactorAuth` BOOL ) "); 
	}

	/**
	 * Creates the table with a composite primary key of SysConnCfgKey, SysConnCfgRep and
	 * SysConnCfgName.
	 */
	public void CreateSysConnectionConfig( )
			throws SQLException
	{
		String cmd2 = "";
		// cmd2 is fully built before the execute call, so when the catch runs it holds the
		// complete statement to retry.
		try {
			cmd2 = " CREATE TABLE `SysConnectionConfig` (`SysConnCfgKey` national char(40) NOT NULL , `SysConnCfgRep` national char(40) NOT NULL , `SysConnCfgName` national varchar(120) ";
			cmd2 = cmd2 + "  NOT NULL , `SysConnCfgUser` national varchar(100) , `SysConnCfgPwd` national char(254) NOT NULL , `SysConnCfgJson` MEDIUMTEXT CHARACTER SET utf8 , PRIMARY KEY(`SysConnCfgKey`, ";
			cmd2 = cmd2 + "  `SysConnCfgRep`, `SysConnCfgName`))  ENGINE=InnoDB ";
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", cmd2);
		}catch (SQLException e) {
			/* Drop whatever object already holds the name, then retry the create */
			try {
				// The name is tried as a table first, then as a view, then as a function. Each
				// failure moves on to the next, and a failure of all three is swallowed, so only
				// the retry's SQLException can leave the method.
				ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " DROP TABLE `SysConnectionConfig` ");
			}catch (SQLException e1) {
				try {
					ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " DROP VIEW `SysConnectionConfig` ");
				}catch (SQLException e2) {
					try {
						ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " DROP FUNCTION `SysConnectionConfig` ");
					}catch (SQLException e3) {
					}
				}
			}
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", cmd2);
		}
	}

	/**
	 * The drop runs unguarded before the create, so a missing UEVENTSUSCRIPTION index ends the
	 * method with an SQLException. The create then uses the same drop-and-retry fallback as
	 * ReorganizeSession.
	 */
	public void ReorganizeEventSuscription( )
			throws SQLException
	{
		ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " DROP INDEX `UEVENTSUSCRIPTION` ON `EventSuscription` "); 
		try {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `UEVENTSUSCRIPTION` ON `EventSuscription` (`RepId` ,`EveSusEntity` ,`EveSusStatus` ,`EveSusDsc` ) ");
		}catch (SQLException errorInstr) {
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " DROP INDEX `UEVENTSUSCRIPTION` ON `EventSuscription` "); 
			ExecuteDirectSQL.executeWithThrow(context, remoteHandle, "DEFAULT", " CREATE INDEX `UEVENTSUSCRIPTION` ON `EventSuscription` (`RepId` ,`EveSusEntity` ,`EveSusStatus` ,`EveSusDsc` ) "); 
		}
	}

	/**
	 * Reads six row counts through cursors 0–5; each fills the one-element buffer bound to it in
	 * initialize, and the count is printed per table. In resume mode nothing is counted or
	 * printed.
	 */
	private  void tablesCount( )
	{
		if ( GXReorganization.isResumeMode() )
		{
		}
		else
		{
			// Each cursor is closed right after its single value is copied, so only one count
			// cursor is open at a time.
			pr_default.execute(0);
			RepositoryCount = RepositoryCountBuffer[0] ;
			pr_default.close(0);
			GXReorganization.printRecordCount("Repository", RepositoryCount);
			pr_default.execute(1);
			SessionCount = SessionCountBuffer[0] ;
			pr_default.close(1);
			GXReorganization.printRecordCount("Session", SessionCount);
			pr_default.execute(2);
			SecurityPolicyCount = SecurityPolicyCountBuffer[0] ;
			pr_default.close(2);
			GXReorganization.printRecordCount("SecurityPolicy", SecurityPolicyCount);
			pr_default.execute(3);
			SessionHistoryCount = SessionHistoryCountBuffer[0] ;
			pr_default.close(3);
			GXReorganization.printRecordCount("SessionHistory", SessionHistoryCount);
			pr_default.execute(4);
			UserCount = UserCountBuffer[0] ;
			pr_default.close(4);
			GXReorganization.printRecordCount("User", UserCount);
			pr_default.execute(5);
			EventSuscriptionCount = EventSuscriptionCountBuffer[0] ;
			pr_default.close(5);
			GXReorganization.printRecordCount("EventSuscription", EventSuscriptionCount);
		}
	}

	/**
	 * Returns false at the first problem found, with a check error set; true means the DDL may
	 * run.
	 */
	private boolean previousCheck( )
	{
		// Example: a DBMS reporting version 4 fails here with the GXM_bad_DBMS_version message
		// naming 5. Resume mode skips this test.
		if ( ! GXReorganization.isResumeMode() && GXutil.dbmsVersion( context,remoteHandle, "DEFAULT") < 5 )
		{
			GXReorganization.setCheckError( localUtil.getMessages().getMessage("GXM_bad_DBMS_version", new Object[] {"5"}));
			return false ;
		}
		// When GXReorganization reports that the check is not required, all existence tests below
		// are skipped and the run proceeds.
		if ( ! GXReorganization.mustRunCheck() )
		{
			return true;
		}
		// The current database name is passed as the schema argument to every existence probe.
		sSchemaVar = GXutil.databaseName( context,remoteHandle, "DEFAULT") ;
		// Each column that the ADD statements will create is probed in turn. Any hit stops the
		// run, because re-adding an existing column would fail partway through a step.
		if ( ColumnExist("Session", sSchemaVar, "SesEndedByOtherLogin") )
		{
			GXReorganization.setCheckError( localUtil.getMessages().getMessage("GXM_column_exist", new Object[] {"SesEndedByOtherLogin", "Session"}));
			return false ;
		}
		if ( ColumnExist("Session", sSchemaVar, "SesOTPExpire") )
		{
			GXReorganization.setCheckError( localUtil.getMessages().getMessage("GXM_column_exist", new Object[] {"SesOTPExpire", "Session"}));
			return false ;
		}
		if ( ColumnExist("Session", sSchemaVar, "SesOTP") )
		{
			GXReorganization.setCheckError( localUtil.getMessages().getMessage("GXM_column_exist", new Object[] {"SesOTP", "Session"}));
			return false ;
		}
		if ( ColumnExist("Session", sSchemaVar, "SesIdToken") )
		{
			GXReorganization.setCheckError( localUtil.getMessages().getMessage("GXM_column_exist", new Object[] {"SesIdToken", "Session"}));
			return false ;
		}
		if ( ColumnExist("SessionHistory", sSchemaVar, "SesHisEndedByOtherLogin") )
		{
			GXReorganization.setCheckError( localUtil.getMessages().getMessage("GXM_column_exist", new Object[] {"SesHisEndedByOtherLogin", "SessionHistory"}));
			return false ;
		}
		if ( ColumnExist("SessionHistory", sSchemaVar, "SesHisIdToken") )
		{
			GXReorganization.setCheckError( localUtil.getMessages().getMessage("GXM_column_exist", new Object[] {"SesHisIdToken", "SessionHistory"}));
			return false ;
		}
		if ( ColumnExist("User", sSchemaVar, "UserLastFailedLoginAttempt") )
		{
			GXReorganization.setCheckError( localUtil.getMessages().getMessage("GXM_column_exist", new Object[] {"UserLastFailedLoginAttempt", "User"}));
			return false ;
		}
		if ( ColumnExist("User", sSchemaVar, "UserFailedLoginAttempts") )
		{
			GXReorganization.setCheckError( localUtil.getMessages().getMessage("GXM_column_exist", new Object[] {"UserFailedLoginAttempts", "User"}));
			return false ;
		}
		if ( ColumnExist("User", sSchemaVar, "UserOTPFailedAttempts") )
		{
			GXReorganization.setCheckError( localUtil.getMessages().getMessage("GXM_column_exist", new Object[] {"UserOTPFailedAttempts", "User"}));
			return false ;
		}
		if ( ColumnExist("User", sSchemaVar, "UserOTPLastDateRequestCode") )
		{
			GXReorganization.setCheckError( localUtil.getMessages().getMessage("GXM_column_exist", new Object[] {"UserOTPLastDateRequestCode", "User"}));
			return false ;
		}
		if ( ColumnExist("User", sSchemaVar, "UserOTPDailyNumberCodes") )
		{
			GXReorganization.setCheckError( localUtil.getMessages().getMessage("GXM_column_exist", new Object[] {"UserOTPDailyNumberCodes", "User"}));
			return false ;
		}
		if ( ColumnExist("User", sSchemaVar, "UserOTPLastLockedDate") )
		{
			GXReorganization.setCheckError( localUtil.getMessages().getMessage("GXM_column_exist", new Object[] {"UserOTPLastLockedDate", "User"}));
			return false ;
		}
		if ( ColumnExist("User", sSchemaVar, "UserOTPNumberLocked") )
		{
			GXReorganization.setCheckError( localUtil.getMessages().getMessage("GXM_column_exist", new Object[] {"UserOTPNumberLocked", "User"}));
			return false ;
		}
		if ( ColumnExist("User", sSchemaVar, "UserEnableTwoFactorAuth") )
		{
			GXReorganization.setCheckError( localUtil.getMessages().getMessage("GXM_column_exist", new Object[] {"UserEnableTwoFactorAuth", "User"}));
			return false ;
		}
		// Refuses if SysConnectionConfig already exists, so the CREATE in
		// CreateSysConnectionConfig normally starts from a free name.
		if ( tableexist("SysConnectionConfig", sSchemaVar) )
		{
			GXReorganization.setCheckError( localUtil.getMessages().getMessage("GXM_table_exist", new Object[] {"SysConnectionConfig"}));
			return false ;
		}
		return true ;
	}

	/**
	 * Runs cursor 6 with the table and schema names and reports whether it yields at least one
	 * row. Each row's values are copied into fields shared with ColumnExist, and status 101 ends
	 * the loop.
	 */
	private boolean tableexist( String sTableName ,
										String sSchemaVar )
	{
		boolean exists = false ;
		pr_default.execute(6, new Object[] {sTableName, sSchemaVar});
		while ( (pr_default.getStatus(6) != 101) )
		{
			tablename = TableExistTablename[0] ;
			ntablename = TableExistNtablename[0] ;
			schemaname = TableExistSchemaname[0] ;
			nschemaname = TableExistNschemaname[0] ;
			exists = true ;
			pr_default.readNext(6);
		}
		// The cursor is closed before returning, so the next probe can execute it again with new
		// arguments.
		pr_default.close(6);
		return exists ;
	}

	/**
	 * Same approach as tableexist, on cursor 7 with the column name as a third parameter; an empty
	 * result means the column is absent.
	 */
	private boolean ColumnExist( String sTableName ,
										 String sSchemaVar ,
										 String sColumnName )
	{
		boolean exists = false ;
		pr_default.execute(7, new Object[] {sTableName, sSchemaVar, sColumnName});
		while ( (pr_default.getStatus(7) != 101) )
		{
			tablename = ColumnExistTablename[0] ;
			ntablename = ColumnExistNtablename[0] ;
			schemaname = ColumnExistSchemaname[0] ;
			nschemaname = ColumnExistNschemaname[0] ;
			columnname = ColumnExistColumnname[0] ;
			ncolumnname = ColumnExistNcolumnname[0] ;
			exists = true ;
			pr_default.readNext(7);
		}
		pr_default.close(7);
		return exists ;
	}

	/**
	 * Queues the seven steps by method name with action ids 1–7. These ids must match the message
	 * slots in setPrecedencetables and the cases in submitReorg, and the names must match the
	 * blocks added there.
	 */
	private void executeOnlyTablesReorganization( )
	{
		callSubmit("ReorganizeRepository", localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"Repository", ""}), 1, new Object[] {});
		callSubmit("ReorganizeSession", localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"Session", ""}), 2, new Object[] {});
		callSubmit("ReorganizeSecurityPolicy", localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"SecurityPolicy", ""}), 3, new Object[] {});
		callSubmit("ReorganizeSessionHistory", localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"SessionHistory", ""}), 4, new Object[] {});
		callSubmit("ReorganizeUser", localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"User", ""}), 5, new Object[] {});
		// Step 6 uses the GXM_filecrea message rather than GXM_fileupdate, since its method
		// creates a table instead of altering one.
		callSubmit("CreateSysConnectionConfig", localUtil.getMessages().getMessage("GXM_filecrea", new Object[] {"SysConnectionConfig", ""}), 6, new Object[] {});
		callSubmit("ReorganizeEventSuscription", localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"EventSuscription", ""}), 7, new Object[] {});
	}

	private void executeOnlyRisReorganization( )
	{
	}

	private void executeTablesReorganization( )
	{
		executeOnlyTablesReorganization();
		executeOnlyRisReorganization();
		// startProcess is called only after all seven steps have been submitted.
		ReorgSubmitThreadPool.startProcess();
	}

	private  void setPrecedence( )
	{
		setPrecedencetables();
		setPrecedenceris();
	}

	/**
	 * Registers progress message slot n and a block named after each step. submitReorg later
	 * overwrites slot n with STARTED and ENDED text, so slot number and action id must agree.
	 */
	private  void setPrecedencetables( )
	{
		GXReorganization.addMsg(1, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"Repository", ""}));
		ReorgSubmitThreadPool.addBlock( "ReorganizeRepository") ;
		GXReorganization.addMsg(2, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"Session", ""}));
		ReorgSubmitThreadPool.addBlock( "ReorganizeSession") ;
		GXReorganization.addMsg(3, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"SecurityPolicy", ""}));
		ReorgSubmitThreadPool.addBlock( "ReorganizeSecurityPolicy") ;
		GXReorganization.addMsg(4, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"SessionHistory", ""}));
		ReorgSubmitThreadPool.addBlock( "ReorganizeSessionHistory") ;
		GXReorganization.addMsg(5, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"User", ""}));
		ReorgSubmitThreadPool.addBlock( "ReorganizeUser") ;
		GXReorganization.addMsg(6, localUtil.getMessages().getMessage("GXM_filecrea", new Object[] {"SysConnectionConfig", ""}));
		ReorgSubmitThreadPool.addBlock( "CreateSysConnectionConfig") ;
		GXReorganization.addMsg(7, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"EventSuscription", ""}));
		ReorgSubmitThreadPool.addBlock( "ReorganizeEventSuscription") ;
	}

	private  void setPrecedenceris( )
	{
	}

	/**
	 * Counts are printed first. When GXReorganization.getRecordCount() is true, the run stops
	 * after counting, so a count-only run issues no DDL.
	 */
	private void executeReorganization( )
	{
		if ( ErrCode == 0 )
		{
			tablesCount();
			if ( ! GXReorganization.getRecordCount() )
			{
				FirstActions();
				// setPrecedence must run before executeTablesReorganization, so the message slots
				// and blocks exist when the steps are queued and started.
				setPrecedence();
				executeTablesReorganization();
			}
		}
	}

	/**
	 * Public wrapper over cleanup, which closes any open cursors.
	 */
	public void UtilsCleanup( )
	{
		cleanup();
	}

	protected  void cleanup( )
	{
		CloseOpenCursors();
		return  ;
	}

	protected  void CloseOpenCursors( )
	{
	}

	/**
	 * Runs one queued step. It creates a UserInformation for the context's namespace and
	 * disconnects it after the step finishes, ignoring any exception. If the step throws, the
	 * SQLException propagates, the ENDED message is not written and the disconnect is skipped. An
	 * id outside 1–7 matches no case and runs nothing.
	 */
	public void submitReorg( int actionId ,
									 Object[] parms )
			throws SQLException
	{
		// Created before the switch so that each case can disconnect it once its DDL is done.
		UserInformation currentUserInfo = Application.getConnectionManager().createUserInformation(Namespace.getNamespace(context.getNAME_SPACE())) ;
		switch ( actionId )
		{
			case 1 :
				// The text is the one registered for this slot in setPrecedencetables with a
				// suffix; for example, slot 1 shows the Repository update message followed by
				// STARTED, then by ENDED.
				GXReorganization.replaceMsg(1, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"Repository", ""}) + " STARTED");
				ReorganizeRepository();
				GXReorganization.replaceMsg(1, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"Repository", ""}) + " ENDED");
				try
				{
					currentUserInfo.disconnect();
				}
				catch (Exception e)
				{
				}
				break;
			case 2 :
				GXReorganization.replaceMsg(2, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"Session", ""}) + " STARTED");
				ReorganizeSession();
				GXReorganization.replaceMsg(2, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"Session", ""}) + " ENDED");
				try
				{
					currentUserInfo.disconnect();
				}
				catch (Exception e)
				{
				}
				break;
			case 3 :
				GXReorganization.replaceMsg(3, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"SecurityPolicy", ""}) + " STARTED");
				ReorganizeSecurityPolicy();
				GXReorganization.replaceMsg(3, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"SecurityPolicy", ""}) + " ENDED");
				try
				{
					currentUserInfo.disconnect();
				}
				catch (Exception e)
				{
				}
				break;
			case 4 :
				GXReorganization.replaceMsg(4, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"SessionHistory", ""}) + " STARTED");
				ReorganizeSessionHistory();
				GXReorganization.replaceMsg(4, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"SessionHistory", ""}) + " ENDED");
				try
				{
					currentUserInfo.disconnect();
				}
				catch (Exception e)
				{
				}
				break;
			case 5 :
				GXReorganization.replaceMsg(5, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"User", ""}) + " STARTED");
				ReorganizeUser();
				GXReorganization.replaceMsg(5, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"User", ""}) + " ENDED");
				try
				{
					currentUserInfo.disconnect();
				}
				catch (Exception e)
				{
				}
				break;
			case 6 :
				// Case 6 repeats the pattern with the GXM_filecrea text that slot 6 was registered
				// with.
				GXReorganization.replaceMsg(6, localUtil.getMessages().getMessage("GXM_filecrea", new Object[] {"SysConnectionConfig", ""}) + " STARTED");
				CreateSysConnectionConfig();
				GXReorganization.replaceMsg(6, localUtil.getMessages().getMessage("GXM_filecrea", new Object[] {"SysConnectionConfig", ""}) + " ENDED");
				try
				{
					currentUserInfo.disconnect();
				}
				catch (Exception e)
				{
				}
				break;
			case 7 :
				GXReorganization.replaceMsg(7, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"EventSuscription", ""}) + " STARTED");
				ReorganizeEventSuscription();
				GXReorganization.replaceMsg(7, localUtil.getMessages().getMessage("GXM_fileupdate", new Object[] {"EventSuscription", ""}) + " ENDED");
				try
				{
					currentUserInfo.disconnect();
				}
				catch (Exception e)
				{
				}
				break;
		}
	}

	/**
	 * Resets all per-run state and builds pr_default. The outer array lists cursor outputs by
	 * index: 0–5 are the count buffers in table order, 6 binds TableExistTablename and
	 * TableExistSchemaname, and 7 binds the three ColumnExist string arrays.
	 */
	public  void initialize( )
	{
		// The arrays are allocated before pr_default, so the objects bound below are the same ones
		// that tablesCount, tableexist and ColumnExist read after each execute.
		RepositoryCountBuffer = new int[1] ;
		SessionCountBuffer = new int[1] ;
		SecurityPolicyCountBuffer = new int[1] ;
		SessionHistoryCountBuffer = new int[1] ;
		UserCountBuffer = new int[1] ;
		EventSuscriptionCountBuffer = new int[1] ;
		sSchemaVar = "" ;
		tablename = "" ;
		ntablename = false ;
		schemaname = "" ;
		nschemaname = false ;
		TableExistTablename = new String[] {""} ;
		TableExistNtablename = new boolean[] {false} ;
		TableExistSchemaname = new String[] {""} ;
		TableExistNschemaname = new boolean[] {false} ;
		columnname = "" ;
		ncolumnname = false ;
		ColumnExistTablename = new String[] {""} ;
		ColumnExistNtablename = new boolean[] {false} ;
		ColumnExistSchemaname = new String[] {""} ;
		ColumnExistNschemaname = new boolean[] {false} ;
		ColumnExistColumnname = new String[] {""} ;
		ColumnExistNcolumnname = new boolean[] {false} ;
		pr_default = new DataStoreProvider(context, remoteHandle, new reorg__default(),
			new Object[][] {
				new Object[] {
				RepositoryCountBuffer
				}
				, new Object[] {
				SessionCountBuffer
				}
				, new Object[] {
				SecurityPolicyCountBuffer
				}
				, new Object[] {
				SessionHistoryCountBuffer
				}
				, new Object[] {
				UserCountBuffer
				}
				, new Object[] {
				EventSuscriptionCountBuffer
				}
				, new Object[] {
				TableExistTablename, TableExistSchemaname
				}
				, new Object[] {
				ColumnExistTablename, ColumnExistSchemaname, ColumnExistColumnname
				}
			}
		);
	}

	/**
	 * Tested by executeReorganization before any work; zero lets the run proceed.
	 */
	protected short ErrCode ;
	/**
	 * Row counts copied from the buffers in tablesCount and printed per table.
	 */
	protected int RepositoryCount ;
	protected int SessionCount ;
	protected int SecurityPolicyCount ;
	protected int SessionHistoryCount ;
	protected int UserCount ;
	protected int EventSuscriptionCount ;
	/**
	 * Current database name, used as the schema in every existence probe.
	 */
	protected String sSchemaVar ;
	/**
	 * Scratch copies of the last row read by tableexist or ColumnExist; the two probes share them.
	 */
	protected boolean ntablename ;
	protected boolean nschemaname ;
	protected boolean ncolumnname ;
	protected String tablename ;
	protected String schemaname ;
	protected String columnname ;
	/**
	 * Data-store provider holding cursors 0–7; created in initialize and used by the counts and
	 * the existence probes.
	 */
	protected IDataStoreProvider pr_default ;
	/**
	 * One-element output buffers, one per counted table, bound to cursors 0–5.
	 */
	protected int[] RepositoryCountBuffer ;
	protected int[] SessionCountBuffer ;
	protected int[] SecurityPolicyCountBuffer ;
	protected int[] SessionHistoryCountBuffer ;
	protected int[] UserCountBuffer ;
	protected int[] EventSuscriptionCountBuffer ;
	/**
	 * Output buffers for cursor 6, read by tableexist.
	 */
	protected String[] TableExistTablename ;
	protected boolean[] TableExistNtablename ;
	protected String[] TableExistSchemaname ;
	protected boolean[] TableExistNschemaname ;
	/**
	 * Output buffers for cursor 7, read by ColumnExist.
	 */
	protected String[] ColumnExistTablename ;
	protected boolean[] ColumnExistNtablename ;
	protected String[] ColumnExistSchemaname ;
	protected boolean[] ColumnExistNschemaname ;
	protected String[] ColumnExistColumnname ;
	protected boolean[] ColumnExistNcolumnname ;

}
