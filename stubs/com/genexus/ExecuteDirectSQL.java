// Stand-in for the runtime's ExecuteDirectSQL: runs a statement on the data store's connection.
package com.genexus;

import com.genexus.db.UserInformation;

import java.sql.SQLException;
import java.sql.Statement;

public final class ExecuteDirectSQL
{
	public static void executeWithThrow( ModelContext context, int remoteHandle, String dataStore, String sql )
			throws SQLException
	{
		try (Statement statement = UserInformation.getConnection().createStatement())
		{
			statement.execute( sql );
		}
	}
}
