// Stand-in for the runtime's UserInformation: holds the connection of the DEFAULT data store, opened from
// security.properties or from the file that the system property security.settings names.
package com.genexus.db;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public final class UserInformation
{
	private static Properties settings;
	private static Connection connection;

	public static Connection getConnection( )
			throws SQLException
	{
		if ( settings == null )
		{
			Properties loaded = new Properties();
			String file = System.getProperty( "security.settings" );
			try (InputStream in = file == null ? UserInformation.class.getResourceAsStream( "/security.properties" ) : new FileInputStream( file ))
			{
				loaded.load( in );
			}
			catch (IOException e)
			{
				throw new SQLException( "Cannot read the settings", e );
			}
			settings = loaded;
		}
		if ( connection == null || connection.isClosed() )
		{
			connection = DriverManager.getConnection( settings.getProperty( "url" ), settings.getProperty( "user" ), settings.getProperty( "password" ) );
		}
		return connection;
	}

	/** Closes the connection of this step; the next use opens a new one. */
	public void disconnect( )
			throws SQLException
	{
		if ( connection != null )
		{
			connection.close();
		}
	}
}
