package weblogic.jdbcbase.mssqlserver4;

import java.util.Properties;

/**
* Class ConnectionInfo holds what a connection is made from: the URL
* <code>jdbc:mssqlserver4:[database@]host[:port]</code> and the
* properties given with it.
*/
public class ConnectionInfo
{
	static final String kUrlPrefix = "jdbc:mssqlserver4:";
	static final int kDefaultPort = 1433;

	private String host = null;
	private int port = kDefaultPort;
	private String database = null;
	private Properties properties = null;

	/**
	 * @param url a URL accepted by ConnectDriver
	 * @param properties the connection properties, such as user and password
	 */
	public ConnectionInfo(String url, Properties properties)
	{
		// A null argument becomes empty properties, so the getters never meet null.
		this.properties = (properties != null) ? properties : new Properties();

		// Example: jdbc:mssqlserver4:pubs@db1:1500 gives database pubs, host db1 and port 1500;
		// without :1500 the port stays 1433.
		String rest = url.substring(kUrlPrefix.length());
		// The first @ ends the database name; without an @ the database stays null.
		int at = rest.indexOf('@');
		if (at != -1)
		{
			database = rest.substring(0, at);
			rest = rest.substring(at + 1);
		}
		int colon = rest.indexOf(':');
		if (colon != -1)
		{
			// A port that is not a number throws NumberFormatException.
			port = Integer.parseInt(rest.substring(colon + 1));
			rest = rest.substring(0, colon);
		}
		host = rest;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getDatabase()
	{
		return database;
	}

	public String getUserName()
	{
		return properties.getProperty("user", "");
	}

	public String getPassword()
	{
		return properties.getProperty("password", "");
	}

	/** @return the server character set asked for, or null */
	public String getCharset()
	{
		return properties.getProperty("charset");
	}

	public Properties getProperties()
	{
		return properties;
	}
}
