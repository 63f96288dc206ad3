package weblogic.jdbcbase.mssqlserver4;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;

import org.junit.Test;

/**
* The connection count, on a server no other test connects to.
*/
public class ConnectionCountTest extends StandInTestCase
{
	@Test
	public void countsTheOtherConnections() throws Exception
	{
		Connection[] cons = { connect(), connect(), connect() };
		// Three connections are open and the count is two, so it leaves out the connection that
		// asks.
		assertEquals(2, ((TdsConnection) cons[0]).getConnections());
		for (Connection con : cons)
			con.close();
	}
}
