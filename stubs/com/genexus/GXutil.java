// Stand-in for the runtime's GXutil: reads the data store's version and database from its connection.
package com.genexus;

import com.genexus.db.UserInformation;

import java.sql.SQLException;

public final class GXutil
{
	public static int dbmsVersion( ModelContext context, int remoteHandle, String dataStore )
	{
		try
		{
			return UserInformation.getConnection().getMetaData().getDatabaseMajorVersion();
		}
		catch (SQLException e)
		{
			throw new IllegalStateException( e );
		}
	}

	public static String databaseName( ModelContext context, int remoteHandle, String dataStore )
	{
		try
		{
			return UserInformation.getConnection().getCatalog();
		}
		catch (SQLException e)
		{
			throw new IllegalStateException( e );
		}
	}
}
