// Stand-in for the runtime's data store helper type: gives the SQL of each cursor.
package com.genexus.db;

public interface IDataStoreHelper
{
	String getSQL( int cursor );
}
