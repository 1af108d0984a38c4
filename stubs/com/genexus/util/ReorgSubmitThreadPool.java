// Stand-in for the runtime's ReorgSubmitThreadPool: runs the queued steps one after another in queue order
// and stops at the first step that fails.
package com.genexus.util;

import com.genexus.GXProcedure;
import com.genexus.GXReorganization;

import java.util.ArrayList;
import java.util.List;

public final class ReorgSubmitThreadPool
{
	private record Step( GXProcedure procedure, String message, int actionId, Object[] parms )
	{
	}

	private static final List<Step> queue = new ArrayList<>();

	/** The steps run in queue order, so a block needs no more than its name. */
	public static void addBlock( String blockName )
	{
	}

	public static void submit( GXProcedure procedure, String message, int actionId, Object[] parms )
	{
		queue.add( new Step( procedure, message, actionId, parms ) );
	}

	public static void startProcess( )
	{
		try
		{
			for ( Step step : queue )
			{
				try
				{
					step.procedure().submitReorg( step.actionId(), step.parms() );
				}
				catch (Exception e)
				{
					GXReorganization.error( step.message() + " FAILED: " + e.getMessage() );
					break;
				}
			}
		}
		finally
		{
			queue.clear();
		}
	}
}
