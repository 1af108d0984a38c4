// Stand-in for the runtime's Application: it hands out the connection manager of the data store.
package com.genexus;

import com.genexus.db.Namespace;
import com.genexus.db.UserInformation;

public final class Application
{
	private static final ConnectionManager connectionManager = new ConnectionManager();

	public static ConnectionManager getConnectionManager( )
	{
		return connectionManager;
	}

	public static final class ConnectionManager
	{
		public UserInformation createUserInformation( Namespace namespace )
		{
			return new UserInformation();
		}
	}
}
