// Stand-in for the runtime's IDataStoreProvider: the cursor operations that reorg calls.
package com.genexus.db;

public interface IDataStoreProvider
{
	void execute( int cursor );

	void execute( int cursor, Object[] parms );

	int getStatus( int cursor );

	void readNext( int cursor );

	void close( int cursor );
}
