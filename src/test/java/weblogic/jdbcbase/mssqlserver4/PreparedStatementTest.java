/*
 * Runs prepared and callable statements through one connection, which the class opens before its
 * tests and closes after them. A parameterised insert writes two rows, using a different setter
 * for each of 18 columns. A parameterised query then reads them back with the matching getters, so
 * every value crosses the driver in both directions. The procedure tests create their own
 * procedure or function on the server and register output parameters once. They then execute the
 * same callable statement several times with new inputs.
 */
package weblogic.jdbcbase.mssqlserver4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
* Prepared statements and stored procedures, through the driver against
* the stand-in server.
*/
public class PreparedStatementTest extends StandInTestCase
{
	/**
	 * Shared by every test in the class, and each test creates its own tables and procedures, so
	 * their names must not clash.
	 */
	private static Connection con = null;

	@BeforeClass
	public static void connectOnce() throws Exception
	{
		con = connect();
	}

	@AfterClass
	public static void closeConnection() throws Exception
	{
		con.close();
	}

	@Test
	public void everySetterReachesTheTable() throws Exception
	{
		con.createStatement().executeUpdate("create table params (k int, i int, l bigint, s smallint, t tinyint,"
			+ " b bit, v varchar(20), d float, r real, n numeric(12,3), dt date, tm time, ts datetime,"
			+ " vb varbinary(10), nl int, o varchar(20), a varchar(20), u varchar(20))");
		PreparedStatement ps = con.prepareStatement("insert into params values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		// Rows with k = 1 and k = 2 give every column a different value per row, so a mix-up
		// between rows would show; for k = 2 the long is 2469135780246 and the short is -600.
		for (int k = 1; k <= 2; k++)
		{
			ps.setInt(1, k);
			ps.setInt(2, -7 * k);
			ps.setLong(3, 1234567890123L * k);
			ps.setShort(4, (short) (-300 * k));
			ps.setByte(5, (byte) (12 * k));
			ps.setBoolean(6, k == 1);
			// The apostrophes here and in the ASCII stream check that quotes inside values survive
			// the trip to the server.
			ps.setString(7, "it's " + k);
			ps.setDouble(8, 2.5 * k);
			ps.setFloat(9, 0.25f * k);
			ps.setBigDecimal(10, new BigDecimal("-12.345").multiply(BigDecimal.valueOf(k)));
			ps.setDate(11, Date.valueOf("2024-02-2" + k));
			ps.setTime(12, Time.valueOf("13:14:1" + k));
			ps.setTimestamp(13, Timestamp.valueOf("2024-02-29 13:14:15.1" + k));
			ps.setBytes(14, new byte[] { (byte) k, (byte) 0xFF });
			ps.setNull(15, Types.INTEGER);
			ps.setObject(16, "object " + k);
			// The length 5 is exactly the byte count of "o'k 1" or "o'k 2".
			ps.setAsciiStream(17, new ByteArrayInputStream(("o'k " + k).getBytes()), 5);
			// The Unicode stream is eight bytes, two per character with the zero byte first, so it
			// reads back as "uni" followed by k.
			ps.setUnicodeStream(18, new ByteArrayInputStream(("\0u\0n\0i\0" + k).getBytes()), 8);
			assertEquals(1, ps.executeUpdate());
		}

		// With both an int marker and a double marker bound, each lookup must return exactly one
		// row.
		PreparedStatement query = con.prepareStatement("select * from params where k = ? and d = ?");
		for (int k = 1; k <= 2; k++)
		{
			query.setInt(1, k);
			query.setDouble(2, 2.5 * k);
			ResultSet rs = query.executeQuery();
			assertTrue(rs.next());
			assertEquals(-7 * k, rs.getInt("i"));
			assertEquals(1234567890123L * k, rs.getLong("l"));
			assertEquals(-300 * k, rs.getShort("s"));
			assertEquals(12 * k, rs.getByte("t"));
			assertEquals(k == 1, rs.getBoolean("b"));
			assertEquals("it's " + k, rs.getString("v"));
			assertEquals(2.5 * k, rs.getDouble("d"), 0);
			assertEquals(0.25f * k, rs.getFloat("r"), 0);
			assertEquals(new BigDecimal("-12.345").multiply(BigDecimal.valueOf(k)), rs.getBigDecimal("n"));
			assertEquals(Date.valueOf("2024-02-2" + k), rs.getDate("dt"));
			assertEquals(Time.valueOf("13:14:1" + k), rs.getTime("tm"));
			assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.1" + k), rs.getTimestamp("ts"));
			assertArrayEquals(new byte[] { (byte) k, (byte) 0xFF }, rs.getBytes("vb"));
			// A null written with setNull reads back as 0 from getInt, and only wasNull tells it
			// apart from a real 0.
			assertEquals(0, rs.getInt("nl"));
			assertTrue(rs.wasNull());
			assertEquals("object " + k, rs.getString("o"));
			assertEquals("o'k " + k, rs.getString("a"));
			assertEquals("uni" + k, rs.getString("u"));
			assertFalse(rs.next());
		}

		// Text bound as a number is sent as a literal, never as SQL.
		query.setObject(1, "2", Types.INTEGER);
		// The text "2" bound as an integer matches the row with k = 2.
		assertTrue(query.executeQuery().next());
		query.setObject(1, "0 or 1 = 1", Types.INTEGER);
		try
		{
			query.executeQuery();
			fail("the text ran as SQL");
		}
		catch (SQLException e)
		{
			// the server cannot read it as a number
		}
	}

	@Test
	public void proceduresGiveTheirOutputs() throws Exception
	{
		con.createStatement().executeUpdate("create procedure twice(in a int, out b int, inout c int)"
			+ " SET (b, c) = (a * 2, c + a)");
		CallableStatement cs = con.prepareCall("{call twice(?, ?, ?)}");
		// The out parameters are registered once, before the loop, and the registration holds for
		// each execution after it.
		cs.registerOutParameter(2, Types.INTEGER);
		cs.registerOutParameter(3, Types.INTEGER);
		for (int a = 5; a <= 6; a++)
		{
			cs.setInt(1, a);
			// The inout value is set again on each pass, so c starts at 100 every call; for a = 5
			// the procedure gives b = 10 and c = 105.
			cs.setInt(3, 100);
			cs.execute();
			assertEquals(String.valueOf(2 * a), cs.getString(2));
			assertFalse(cs.wasNull());
			assertEquals(100 + a, cs.getInt(3));
			// getObject returns the output as an Integer, not as text.
			assertEquals(Integer.valueOf(2 * a), cs.getObject(2));
		}

		con.createStatement().executeUpdate("create function tenfold(a int) returns int return a * 10");
		// In the {?= call} form the return value is parameter 1, so the function's argument is
		// parameter 2; for a = 4 the result is 40.
		CallableStatement f = con.prepareCall("{?= call tenfold(?)}");
		f.registerOutParameter(1, Types.INTEGER);
		for (int a = 4; a <= 5; a++)
		{
			f.setInt(2, a);
			f.execute();
			assertEquals(10 * a, f.getInt(1));
		}
	}

	@Test
	public void aNullOutputIsNull() throws Exception
	{
		con.createStatement().executeUpdate("create procedure blank(out b varchar(10)) SET b = NULL");
		CallableStatement cs = con.prepareCall("{call blank(?)}");
		cs.registerOutParameter(1, Types.VARCHAR);
		cs.execute();
		// A NULL output gives null from getString, and wasNull confirms it.
		assertNull(cs.getString(1));
		assertTrue(cs.wasNull());
	}
}
