package ralvono.security.api;

import com.genexus.db.IDataStoreHelper;

/**
 * The SQL of reorg's cursors, indexed by the cursor numbers that reorg.initialize fixes: 0 to 5 count
 * the rows of a table, 6 finds a table of a schema and 7 a column of a table of a schema.
 */
final class reorg__default implements IDataStoreHelper
{
	private static final String[] cursors = new String[] {
		"SELECT COUNT(*) FROM `Repository`",
		"SELECT COUNT(*) FROM `Session`",
		"SELECT COUNT(*) FROM `SecurityPolicy`",
		"SELECT COUNT(*) FROM `SessionHistory`",
		"SELECT COUNT(*) FROM `User`",
		"SELECT COUNT(*) FROM `EventSuscription`",
		"SELECT TABLE_NAME, TABLE_SCHEMA FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ? AND TABLE_SCHEMA = ?",
		"SELECT TABLE_NAME, TABLE_SCHEMA, COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? AND TABLE_SCHEMA = ? AND COLUMN_NAME = ?"
	};

	public String getSQL( int cursor )
	{
		return cursors[cursor];
	}
}
