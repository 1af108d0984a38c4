// Stand-in for the runtime's GXProcedure: holds the context of a procedure and queues its reorganization steps.
package com.genexus;

import com.genexus.util.ReorgSubmitThreadPool;

import java.sql.SQLException;

public abstract class GXProcedure
{
	protected final int remoteHandle;
	protected final ModelContext context;
	protected final LocalUtil localUtil = new LocalUtil();

	public GXProcedure( int remoteHandle, ModelContext context, String location )
	{
		this.remoteHandle = remoteHandle;
		this.context = context;
	}

	protected void callSubmit( String blockName, String message, int actionId, Object[] parms )
	{
		ReorgSubmitThreadPool.submit( this, message, actionId, parms );
	}

	public abstract void submitReorg( int actionId, Object[] parms )
			throws SQLException;
}
