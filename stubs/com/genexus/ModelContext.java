// Stand-in for the runtime's ModelContext: it only names the namespace of the class it is made for.
package com.genexus;

public class ModelContext
{
	private final String nameSpace;

	public ModelContext( Class<?> packageClass )
	{
		nameSpace = packageClass.getPackageName();
	}

	public String getNAME_SPACE( )
	{
		return nameSpace;
	}
}
