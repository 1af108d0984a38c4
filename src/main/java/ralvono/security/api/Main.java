package ralvono.security.api;

import com.genexus.GXReorganization;

/**
 * Starts reorg with the options -recordcount, -nocheck and -resume; exits 1 when the check refused
 * the run or a step failed.
 */
public final class Main
{
	public static void main( String[] args )
	{
		System.exit( run( args ) );
	}

	static int run( String[] args )
	{
		GXReorganization.setOptions( args );
		new reorg( -1 ).execute();
		return GXReorganization.failed() ? 1 : 0;
	}
}
