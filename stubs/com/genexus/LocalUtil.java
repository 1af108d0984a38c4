// Stand-in for the runtime's localization: short texts of its own for the message keys reorg uses.
package com.genexus;

import java.text.MessageFormat;
import java.util.Map;

public final class LocalUtil
{
	private static final Map<String, String> texts = Map.of(
		"GXM_fileupdate", "Update table {0}{1}",
		"GXM_filecrea", "Create table {0}{1}",
		"GXM_column_exist", "Column {0} already exists in table {1}",
		"GXM_table_exist", "Table {0} already exists",
		"GXM_bad_DBMS_version", "The DBMS version must be {0} or later");

	private final Messages messages = new Messages();

	public Messages getMessages( )
	{
		return messages;
	}

	public static final class Messages
	{
		public String getMessage( String key, Object[] args )
		{
			return MessageFormat.format( texts.get( key ), args );
		}
	}
}
