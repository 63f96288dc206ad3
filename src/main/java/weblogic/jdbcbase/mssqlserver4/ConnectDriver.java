package weblogic.jdbcbase.mssqlserver4;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
* Class ConnectDriver is the java.sql.Driver for Microsoft SQL Server 4.x/6.x
* and, through the same protocol, Sybase.
* It accepts URLs of the form <code>jdbc:mssqlserver4:[database@]host[:port]</code>,
* port 1433 when it is left out.
*/
public class ConnectDriver implements Driver
{
	/**
	 * Loading the class registers one instance with DriverManager; a failure is only logged there.
	 */
	static
	{
		try
		{
			DriverManager.registerDriver(new ConnectDriver());
		}
		catch (SQLException e)
		{
			DriverManager.println("ConnectDriver - could not register, " + e);
		}
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(ConnectionInfo.kUrlPrefix);
	}

	/**
	 * Log in to the server the URL names, in Sybase's dialect when the
	 * property <code>protocol</code> is <code>sybase</code>, else in Microsoft's.
	 *
	 * @return the connection, or null if the URL is not this driver's
	 */
	public Connection connect(String url, Properties info) throws SQLException
	{
		// Null tells DriverManager the URL belongs to another driver, so it tries the next one.
		if (!acceptsURL(url))
			return null;
		ConnectionInfo connInfo = new ConnectionInfo(url, info);
		// Any other value, or no protocol property, selects Microsoft's login and protocol 2.
		if ("sybase".equalsIgnoreCase(connInfo.getProperties().getProperty("protocol")))
			return new SybaseConnection(this, connInfo);
		return new MsConnection(this, connInfo);
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		// No properties are described, so tools have nothing to prompt for.
		return new DriverPropertyInfo[0];
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		// The signature allows only SQLFeatureNotSupportedException here.
		throw new SQLFeatureNotSupportedException("getParentLogger is not supported.");
	}
}
