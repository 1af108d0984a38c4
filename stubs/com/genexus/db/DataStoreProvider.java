// Stand-in for the runtime's DataStoreProvider: runs a cursor's SQL with bound parameters on the DEFAULT
// data store and puts each column of the current row in slot 0 of the buffer of the same position.
package com.genexus.db;

import com.genexus.ModelContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class DataStoreProvider implements IDataStoreProvider
{
	private final IDataStoreHelper helper;
	private final Object[][] buffers;
	private final ResultSet[] results;
	private final int[] status;

	public DataStoreProvider( ModelContext context, int remoteHandle, IDataStoreHelper helper, Object[][] buffers )
	{
		this.helper = helper;
		this.buffers = buffers;
		results = new ResultSet[buffers.length];
		status = new int[buffers.length];
	}

	public void execute( int cursor )
	{
		execute( cursor, new Object[] {} );
	}

	public void execute( int cursor, Object[] parms )
	{
		try
		{
			PreparedStatement statement = UserInformation.getConnection().prepareStatement( helper.getSQL( cursor ) );
			for ( int i = 0; i < parms.length; i++ )
			{
				statement.setObject( i + 1, parms[i] );
			}
			results[cursor] = statement.executeQuery();
		}
		catch (SQLException e)
		{
			throw new IllegalStateException( e );
		}
		readNext( cursor );
	}

	/** 0 while a row is read, 101 when no row is left. */
	public int getStatus( int cursor )
	{
		return status[cursor];
	}

	public void readNext( int cursor )
	{
		try
		{
			ResultSet result = results[cursor];
			status[cursor] = result.next() ? 0 : 101;
			for ( int j = 0; status[cursor] == 0 && j < buffers[cursor].length; j++ )
			{
				if ( buffers[cursor][j] instanceof int[] )
				{
					((int[]) buffers[cursor][j])[0] = result.getInt( j + 1 );
				}
				else
				{
					((String[]) buffers[cursor][j])[0] = result.getString( j + 1 );
				}
			}
		}
		catch (SQLException e)
		{
			throw new IllegalStateException( e );
		}
	}

	public void close( int cursor )
	{
		try
		{
			results[cursor].getStatement().close();
		}
		catch (SQLException e)
		{
			throw new IllegalStateException( e );
		}
	}
}
