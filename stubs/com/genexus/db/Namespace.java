// Stand-in for the runtime's Namespace: only a name.
package com.genexus.db;

public final class Namespace
{
	private final String name;

	private Namespace( String name )
	{
		this.name = name;
	}

	public static Namespace getNamespace( String name )
	{
		return new Namespace( name );
	}
}
