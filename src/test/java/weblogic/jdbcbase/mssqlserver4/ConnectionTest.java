/*
 * Opens connections through the driver to the server that StandInTestCase starts for this class,
 * and checks what connection-level calls reach on that server: login and choice of database,
 * column type names, string encoding, commit and rollback, and isolation levels. Each test opens
 * and closes its own connections. Several tests use a second connection, so they see only what the
 * server really stored.
 */
package weblogic.jdbcbase.mssqlserver4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

/**
* Logging in, the current database, character sets, transactions, through the driver against the stand-in server.
*/
public class ConnectionTest extends StandInTestCase
{
	@Test
	public void logsInToTheDatabaseTheUrlNames() throws Exception
	{
		Connection con = connect();
		assertEquals("master", con.getCatalog());
		con.createStatement().executeUpdate("create schema pubs");
		con.close();
		assertTrue(con.isClosed());

		con = connect("pubs@", new Properties());
		assertEquals("pubs", con.getCatalog());
		con.createStatement().executeUpdate("create table authors (name varchar(20))");
		// The catalog is set in upper case but read back as "master", so the driver does not just
		// echo the name it was given.
		con.setCatalog("MASTER");
		assertEquals("master", con.getCatalog());
		try
		{
			con.setCatalog("nosuch");
			fail();
		}
		catch (SQLException e)
		{
			// A refused setCatalog leaves the connection in the database it was in before the
			// call.
			assertEquals("master", con.getCatalog());
		}
		con.setCatalog("pubs");
		// Finding authors without qualifying it, with zero rows, shows the switch back to pubs
		// reached the server.
		assertEquals("0", queryString(con, "select count(*) from authors"));
		con.close();
	}

	@Test
	public void aWrongPasswordIsRefused()
	{
		Properties props = new Properties();
		props.put("password", "wrong");
		try
		{
			connect("", props);
			fail();
		}
		catch (SQLException e)
		{
			// The refused login must carry error code 4002.
			assertEquals(4002, e.getErrorCode());
		}
	}

	@Test
	public void typeNamesComeFromTheServer() throws Exception
	{
		Connection con = connect();
		ResultSet rs = con.createStatement().executeQuery("select cast(1 as decimal(19,4)), cast('x' as longvarchar) from (values(0))");
		// The type names come from the server: a decimal(19,4) column is reported as money, and a
		// longvarchar column as text.
		assertEquals("money", rs.getMetaData().getColumnTypeName(1));
		assertEquals("text", rs.getMetaData().getColumnTypeName(2));
		con.close();
	}

	@Test
	public void stringsUseTheServersOrTheAskedCharset() throws Exception
	{
		Connection con = connect();
		// With no charset property, the connection decodes strings with ISO8859_1.
		assertEquals("ISO8859_1", ((BaseConnection) con).encoding);
		Statement st = con.createStatement();
		st.executeUpdate("create table words (word varchar(20))");
		st.executeUpdate("insert into words values ('café')");
		assertEquals("café", queryString(con, "select word from words"));

		Properties props = new Properties();
		props.put("charset", "utf8");
		Connection utf8 = connect("", props);
		assertEquals("utf8", ((BaseConnection) utf8).encoding);
		// The word stored through the ISO8859_1 connection still matches a literal sent through
		// the utf8 connection, so both connections agree on the stored text.
		assertEquals("café", queryString(utf8, "select word from words where word = 'café'"));
		utf8.close();
		con.close();
	}

	@Test
	public void commitKeepsAndRollbackUndoes() throws Exception
	{
		Connection con = connect();
		Connection other = connect();
		con.createStatement().executeUpdate("create table ledger (n int)");
		con.setAutoCommit(false);
		assertFalse(con.getAutoCommit());
		con.createStatement().executeUpdate("insert into ledger values (1)");
		con.rollback();
		// The second connection sees no row, so the rollback dropped the insert of 1.
		assertEquals("0", queryString(other, "select count(*) from ledger"));
		con.createStatement().executeUpdate("insert into ledger values (2)");
		con.commit();
		// Only the committed 2 is there, so the sum is 2.
		assertEquals("2", queryString(other, "select sum(n) from ledger"));
		con.setAutoCommit(true);
		con.createStatement().executeUpdate("insert into ledger values (3)");
		// Back in autocommit, the insert of 3 is visible at once: 2 + 3 = 5.
		assertEquals("5", queryString(other, "select sum(n) from ledger"));
		other.close();
		con.close();
	}

	@Test
	public void isolationLevelsReachTheServer() throws Exception
	{
		Connection con = connect();
		int[] levels = { Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED,
			Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE };
		// HSQLDB runs the first as READ COMMITTED and the third as SERIALIZABLE
		String[] names = { "READ COMMITTED", "READ COMMITTED", "SERIALIZABLE", "SERIALIZABLE" };
		for (int i = 0; i < levels.length; i++)
		{
			con.setTransactionIsolation(levels[i]);
			// The getter returns the JDBC level that was asked for, even where the server gives
			// that level a different name.
			assertEquals(levels[i], con.getTransactionIsolation());
			assertEquals(names[i], queryString(con, "select SESSION_ISOLATION_LEVEL() from (values(0))"));
		}
		try
		{
			con.setTransactionIsolation(Connection.TRANSACTION_NONE);
			fail();
		}
		catch (SQLException e)
		{
			// TRANSACTION_NONE is refused, and the level stays at SERIALIZABLE, the last one set
			// in the loop.
			assertEquals(Connection.TRANSACTION_SERIALIZABLE, con.getTransactionIsolation());
		}
		con.close();
	}
}
