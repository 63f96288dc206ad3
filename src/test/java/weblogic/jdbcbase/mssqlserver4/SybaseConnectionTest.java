/*
 * Connects with the protocol property set to Sybase and checks that login, decimal and text
 * values, nulls, errors, warnings and isolation levels behave under that dialect. A wrong password
 * is tried first, then the same properties with an empty password.
 */
package weblogic.jdbcbase.mssqlserver4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

/**
* Sybase's dialect, asked for with the property protocol=sybase, against the stand-in server.
*/
public class SybaseConnectionTest extends StandInTestCase
{
	@Test
	public void speaksSybasesDialect() throws Exception
	{
		Properties props = new Properties();
		props.put("protocol", "Sybase");
		props.put("password", "wrong");
		try
		{
			connect("", props);
			fail();
		}
		catch (SQLException e)
		{
			// The refused login carries the same 4002 code as with the default protocol.
			assertEquals(4002, e.getErrorCode());
		}

		props.put("password", "");
		Connection con = connect("", props);
		Statement st = con.createStatement();
		// Checks the program name the server records for this session.
		assertEquals("FastForward", queryString(con, "select program_name from master.dbo.sysprocesses"));
		st.executeUpdate("create table accounts (d decimal(10,2), n numeric(12,3), v varchar(10), z int)");
		st.executeUpdate("insert into accounts values (-12345.67, 1234.567, 'café', null)");
		ResultSet rs = st.executeQuery("select * from accounts");
		assertTrue(rs.next());
		assertEquals(new BigDecimal("-12345.67"), rs.getBigDecimal(1));
		assertEquals(new BigDecimal("1234.567"), rs.getBigDecimal("n"));
		assertEquals("café", rs.getString(3));
		assertNull(rs.getObject(4));
		Connection ms = connect();
		// A connection using the default protocol reads the same word, so both dialects store the
		// text alike.
		assertEquals("café", queryString(ms, "select v from accounts"));
		ms.close();

		try
		{
			st.executeQuery("select * from nosuch");
			fail();
		}
		catch (SQLException e)
		{
			assertTrue(e.getMessage().contains("NOSUCH"));
		}
		st.execute("raiserror('careful', 10, 1)");
		assertTrue(st.getWarnings().getMessage().startsWith("careful"));

		con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
		assertEquals(Connection.TRANSACTION_REPEATABLE_READ, con.getTransactionIsolation());
		// REPEATABLE_READ is kept by the getter but runs on the server as SERIALIZABLE, as with
		// the default protocol.
		assertEquals("SERIALIZABLE", queryString(con, "select SESSION_ISOLATION_LEVEL() from (values(0))"));
		con.close();
	}
}
