package com.bea.utils.misc;

import java.util.Properties;

/**
* Stand-in for the licence check, which can't be had here. It always
* refuses, so the driver carries on with an empty licence string.
*/
public class ProcessManager
{
	/**
	 * @param info the product, release and component asked for
	 * @exception SecurityException always: no licence is granted
	 */
	public static ProcessManager memCheck(Properties info)
	{
		throw new SecurityException("No licence for " + info.getProperty("component") + ".");
	}

	public String getSignature()
	{
		return null;
	}
}
