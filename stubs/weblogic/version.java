package weblogic;

/**
* Stand-in for the product version class, which can't be had here.
*/
public class version
{
	/** @return the product and its release */
	public static String[] getPLInfo()
	{
		return new String[] { "mssqlserver4", "1.0" };
	}
}
