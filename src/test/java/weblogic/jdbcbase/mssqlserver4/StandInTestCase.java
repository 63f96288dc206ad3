package weblogic.jdbcbase.mssqlserver4;

import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.BeforeClass;

import standin.StandInServer;

/**
* Starts a stand-in server of its own for each test class, on a free
* loopback port, and connects to it through the driver.
*/
public abstract class StandInTestCase
{
	protected static StandInServer server = null;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 lets the system choose a free port; getPort gives the one chosen.
		server = StandInServer.start(0);
	}

	/**
	 * @param database "name@" for a database, or ""
	 * @param props the properties; user sa with an empty password unless they say otherwise
	 */
	protected static Connection connect(String database, Properties props) throws SQLException
	{
		// Keeps a password the caller set, such as a wrong one; the caller's props are changed.
		props.putIfAbsent("user", "sa");
		props.putIfAbsent("password", "");
		// The URL is jdbc:mssqlserver4:[database@]host:port.
		return DriverManager.getConnection("jdbc:mssqlserver4:" + database + "127.0.0.1:" + server.getPort(), props);
	}

	protected static Connection connect() throws SQLException
	{
		return connect("", new Properties());
	}

	/** @return the first column of the query's first row, as a string */
	protected static String queryString(Connection con, String sql) throws SQLException
	{
		ResultSet rs = con.createStatement().executeQuery(sql);
		// A query with no rows fails the test.
		assertTrue(rs.next());
		return rs.getString(1);
	}
}
