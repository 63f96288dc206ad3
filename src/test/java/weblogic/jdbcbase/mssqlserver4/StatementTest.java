/*
 * Runs plain statements through one connection, which the class opens before its tests and closes
 * after them. Before the tests it also fills the table nums with rows n = 1 to 5 and text "number
 * n". The tests cover update counts, several results from one execute, escape clauses, errors,
 * batches, row and field limits, timeout and cancel, and messages raised by the server. Tests that
 * change data create their own tables, so nums keeps its five rows. Later counts of 5 therefore
 * confirm that a statement still works after a failure, a timeout or a cancel.
 */
package weblogic.jdbcbase.mssqlserver4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
* Statements, batches, limits, cancel and server messages, through the
* driver against the stand-in server.
*/
public class StatementTest extends StandInTestCase
{
	private static Connection con = null;

	@BeforeClass
	public static void createTable() throws Exception
	{
		con = connect();
		Statement st = con.createStatement();
		st.executeUpdate("create table nums (n int, t varchar(1000))");
		for (int n = 1; n <= 5; n++)
			st.executeUpdate("insert into nums values (" + n + ", 'number " + n + "')");
	}

	@AfterClass
	public static void closeConnection() throws Exception
	{
		con.close();
	}

	/**
	 * Returns the exception the statement throws, or fails the test with an AssertionError when
	 * the SQL runs without one.
	 */
	private static SQLException failure(Statement st, String sql)
	{
		try
		{
			st.execute(sql);
		}
		catch (SQLException e)
		{
			return e;
		}
		throw new AssertionError("no SQLException from " + sql);
	}

	@Test
	public void updatesCountAndQueriesReturnRows() throws Exception
	{
		Statement st = con.createStatement();
		// Creating a table counts no rows.
		assertEquals(0, st.executeUpdate("create table pets (name varchar(10), age int)"));
		assertEquals(1, st.executeUpdate("insert into pets values ('rex', 3)"));
		assertEquals(2, st.executeUpdate("insert into pets values ('tom', 5), ('kit', 1)"));
		// rex (3) and tom (5) are over 2, so two rows change, leaving rex 4, tom 6 and kit 1.
		assertEquals(2, st.executeUpdate("update pets set age = age + 1 where age > 2"));
		ResultSet rs = st.executeQuery("select name, age from pets order by age");
		assertTrue(rs.next());
		assertEquals("kit", rs.getString(1));
		assertTrue(rs.next());
		// Ordered by age, the second row is rex, now aged 4.
		assertEquals(4, rs.getInt("age"));
		assertTrue(rs.next());
		// Column labels match regardless of case.
		assertEquals("tom", rs.getString("NAME"));
		assertFalse(rs.next());
		assertEquals(3, st.executeUpdate("delete from pets"));
	}

	@Test
	public void executeWalksThroughSeveralResults() throws Exception
	{
		Statement st = con.createStatement();
		// execute returns false because the first result is an update count: 0, from the create.
		assertFalse(st.execute("create table walk (n int); insert into walk values (1), (2); select n from walk; delete from walk"));
		assertEquals(0, st.getUpdateCount());
		assertFalse(st.getMoreResults());
		// Next comes the insert's count of 2, then the select, whose rows give -1 as the update
		// count.
		assertEquals(2, st.getUpdateCount());
		assertTrue(st.getMoreResults());
		assertEquals(-1, st.getUpdateCount());
		ResultSet rs = st.getResultSet();
		assertTrue(rs.next());
		assertTrue(rs.next());
		assertFalse(rs.next());
		// the done that ends the rows carries their count
		assertFalse(st.getMoreResults());
		assertEquals(2, st.getUpdateCount());
		// Then comes the delete of both rows, and finally false with -1 once no results remain.
		assertFalse(st.getMoreResults());
		assertEquals(2, st.getUpdateCount());
		assertFalse(st.getMoreResults());
		assertEquals(-1, st.getUpdateCount());
	}

	@Test
	public void escapeClausesBecomeTheServersSql() throws Exception
	{
		// {d} becomes a quoted date and the {fn} wrapper is dropped around the function, while
		// braces inside a quoted string stay as they are.
		assertEquals("select '2024-01-02', ucase('{d}') from t", con.nativeSQL("select {d '2024-01-02'}, {fn ucase('{d}')} from t"));
		// abs(n - 9) = 6 holds for n = 3 and n = 15, and only 3 is in nums.
		ResultSet rs = con.createStatement().executeQuery("select n from nums where {fn abs(n - 9)} = 6 and {ts '2024-01-02 03:04:05'} > {d '2024-01-01'}");
		assertTrue(rs.next());
		assertEquals(3, rs.getInt(1));
		assertFalse(rs.next());
		try
		{
			con.nativeSQL("select {x 1}");
			fail();
		}
		catch (SQLException e)
		{
			// An unknown escape is refused, and the message quotes the clause.
			assertTrue(e.getMessage().contains("{x 1}"));
		}
	}

	@Test
	public void failuresBecomeExceptions() throws Exception
	{
		Statement st = con.createStatement();
		try
		{
			st.executeQuery("update nums set n = n where n = 0");
			fail();
		}
		catch (SQLException e)
		{
			// executeQuery refuses SQL that returns no result set.
			assertTrue(e.getMessage().contains("No result sets"));
		}
		// The server's error text reaches the exception message.
		assertTrue(failure(st, "select * from nosuch").getMessage().contains("object not found: NOSUCH"));
		ResultSet rs = st.executeQuery("select count(*) from nums");
		assertTrue(rs.next());
		assertEquals(5, rs.getInt(1));
	}

	@Test
	public void batchesReturnEachCount() throws Exception
	{
		Statement st = con.createStatement();
		st.addBatch("create table batched (n int)");
		st.addBatch("insert into batched values (1), (2), (3)");
		st.addBatch("delete from batched where n > 1");
		// The delete removes 2 and 3, so the counts are 0, 3 and 2, in the order the statements
		// were added.
		assertArrayEquals(new int[] { 0, 3, 2 }, st.executeBatch());
		// The batch is emptied after it runs, so a second run gives no counts.
		assertArrayEquals(new int[0], st.executeBatch());
	}

	@Test
	public void limitsCutRowsAndText() throws Exception
	{
		Statement st = con.createStatement();
		st.setMaxRows(2);
		ResultSet rs = st.executeQuery("select n from nums order by n");
		assertTrue(rs.next());
		assertTrue(rs.next());
		// With a limit of 2, the third next returns false although nums has five rows.
		assertFalse(rs.next());
		// A limit of 0 removes the limit.
		st.setMaxRows(0);
		rs = st.executeQuery("select n from nums");
		int rows = 0;
		while (rs.next())
			rows++;
		assertEquals(5, rows);

		st.setMaxFieldSize(4);
		rs = st.executeQuery("select t from nums where n = 3");
		assertTrue(rs.next());
		// A field size of 4 cuts "number 3" to its first four characters.
		assertEquals("numb", rs.getString(1));
		st.setMaxFieldSize(0);
		assertEquals(0, st.getMaxFieldSize());
		rs = st.executeQuery("select t from nums where n = 3");
		assertTrue(rs.next());
		assertEquals("number 3", rs.getString(1));
	}

	@Test
	public void aQueryTimeoutEndsAWaitfor() throws Exception
	{
		Statement st = con.createStatement();
		st.setQueryTimeout(1);
		long start = System.currentTimeMillis();
		failure(st, "waitfor delay '00:00:05'");
		// The 1-second timeout ends the 5-second wait with an exception, well before the wait
		// would finish.
		assertTrue(System.currentTimeMillis() - start < 4000);
		// The statement is still usable after the timeout.
		ResultSet rs = st.executeQuery("select t from nums where n = 2");
		assertTrue(rs.next());
		assertEquals("number 2", rs.getString(1));
	}

	@Test
	public void cancelEndsAWaitforFromAnotherThread() throws Exception
	{
		final Statement st = con.createStatement();
		Thread canceller = new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(500);
					st.cancel();
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		};
		canceller.start();
		long start = System.currentTimeMillis();
		// Cancelled after about 500 ms, the wait ends early, and here execute returns without
		// throwing.
		st.execute("waitfor delay '00:00:05'");
		assertTrue(System.currentTimeMillis() - start < 4000);
		// Joining makes sure the cancel has finished before the statement is used again.
		canceller.join();
		ResultSet rs = st.executeQuery("select count(*) from nums");
		assertTrue(rs.next());
		assertEquals(5, rs.getInt(1));
	}

	@Test
	public void serverMessagesBecomeExceptionsOrWarnings() throws Exception
	{
		Statement st = con.createStatement();
		String message = failure(st, "raiserror('out of stock', 16, 1)").getMessage();
		// Severity 16 becomes an exception whose message adds the severity and state to the text.
		assertTrue(message, message.startsWith("out of stock Severity 16, State 1"));

		assertNull(st.getWarnings());
		// Severity 10 is not an error: execute returns normally, and the message becomes a warning
		// with code 50000.
		assertFalse(st.execute("raiserror('low on stock', 10, 2)"));
		SQLWarning warning = st.getWarnings();
		assertTrue(warning.getMessage().startsWith("low on stock Severity 10, State 2"));
		assertEquals(50000, warning.getErrorCode());

		// Message number 1205 throws even at severity 10, and the exception keeps 1205 as its
		// code.
		assertEquals(1205, failure(st, "raiserror(1205, 10, 1)").getErrorCode());
	}
}
