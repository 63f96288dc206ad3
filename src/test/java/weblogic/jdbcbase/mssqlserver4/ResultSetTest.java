/*
 * Reads one row through the driver's result set, holding a value of each of 16 column types plus a
 * null int. It checks what each getter, the metadata and the error paths give for that row. The
 * row is inserted and fetched once, before any test runs. Every test then reads the same open
 * cursor without moving it, so the tests do not depend on the order they run in. A separate test
 * opens its own connection, with a property that changes how binary values are read.
 */
package weblogic.jdbcbase.mssqlserver4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
* Every column type the stand-in sends, read through the driver's result set.
*/
public class ResultSetTest extends StandInTestCase
{
	private static Connection con = null;
	/**
	 * readARow positions this on the only row, and no test calls next, so it stays there.
	 */
	private static ResultSet rs = null;

	@BeforeClass
	public static void readARow() throws Exception
	{
		con = connect();
		Statement st = con.createStatement();
		st.executeUpdate("create table alltypes (i int, si smallint, ti tinyint, b bit, r real, f float,"
			+ " d decimal(10,2), n numeric(12,3), m decimal(19,4), dt datetime, c char(5), v varchar(20),"
			+ " tx longvarchar, bn binary(3), vb varbinary(10), im varbinary(1000), nn int)");
		st.executeUpdate("insert into alltypes values (-123456, -300, 100, 1, 1.5, -2.25, 12345.67, -1234.567,"
			+ " 12.3456, '1999-12-31 23:59:58.5', 'ab', 'it''s', 'long text', 0x010203, 0xCAFE, 0x00FF10, null)");
		rs = st.executeQuery("select * from alltypes");
		assertTrue(rs.next());
	}

	@AfterClass
	public static void closeConnection() throws Exception
	{
		con.close();
	}

	private static String ascii(InputStream in) throws Exception
	{
		// ISO8859_1 maps each byte to one char, so the stream's bytes come back unchanged as text.
		return new String(in.readAllBytes(), "ISO8859_1");
	}

	@Test
	public void objectsHaveTheirJavaTypes() throws Exception
	{
		assertEquals(Integer.valueOf(-123456), rs.getObject("i"));
		// The small integer types also come back as Integer, and the real column comes back as a
		// Double, not a Float.
		assertEquals(Integer.valueOf(-300), rs.getObject("si"));
		assertEquals(Integer.valueOf(100), rs.getObject("ti"));
		assertEquals(Boolean.TRUE, rs.getObject("b"));
		assertEquals(Double.valueOf(1.5), rs.getObject("r"));
		assertEquals(Double.valueOf(-2.25), rs.getObject("f"));
		// compareTo ignores scale, so these checks hold whatever scale the driver gives the
		// BigDecimal.
		assertEquals(0, new BigDecimal("12345.67").compareTo((BigDecimal) rs.getObject("d")));
		assertEquals(0, new BigDecimal("-1234.567").compareTo((BigDecimal) rs.getObject("n")));
		assertEquals(0, new BigDecimal("12.3456").compareTo((BigDecimal) rs.getObject("m")));
		assertEquals(Timestamp.valueOf("1999-12-31 23:59:58.5"), rs.getObject("dt"));
		// The char(5) value comes back padded with blanks to its full width.
		assertEquals("ab   ", rs.getObject("c"));
		assertEquals("it's", rs.getObject("v"));
		assertEquals("long text", rs.getObject("tx"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) rs.getObject("bn"));
		assertArrayEquals(new byte[] { (byte) 0xCA, (byte) 0xFE }, (byte[]) rs.getObject("vb"));
		assertArrayEquals(new byte[] { 0, (byte) 0xFF, 0x10 }, (byte[]) rs.getObject("im"));
		// wasNull reflects only the last getter: it is false after im, true after the null nn, and
		// true again after getInt returns 0.
		assertFalse(rs.wasNull());
		assertNull(rs.getObject("nn"));
		assertTrue(rs.wasNull());
		assertEquals(0, rs.getInt("nn"));
		assertTrue(rs.wasNull());
	}

	@Test
	public void gettersConvert() throws Exception
	{
		assertEquals("-123456", rs.getString(1));
		assertEquals(-123456L, rs.getLong(1));
		assertEquals(-300, rs.getShort(2));
		assertEquals(-2.25, rs.getDouble(6), 0);
		assertEquals(1.5f, rs.getFloat(5), 0);
		// getInt drops the fraction: 12345.67 becomes 12345.
		assertEquals(12345, rs.getInt(7));
		assertEquals(new BigDecimal("-1234.567"), rs.getBigDecimal(8));
		// At scale 1, -2.25 becomes -2.3.
		assertEquals(new BigDecimal("-2.3"), rs.getBigDecimal(6, 1));
		assertTrue(rs.getBoolean(4));
		assertEquals("1999-12-31 23:59:58.5", rs.getString(10));
		assertEquals(Timestamp.valueOf("1999-12-31 23:59:58.5"), rs.getTimestamp(10));
		// getDate keeps only the day, and getTime keeps the time of day without the half second.
		assertEquals(Date.valueOf("1999-12-31"), rs.getDate(10));
		assertEquals(Time.valueOf("23:59:58"), rs.getTime(10));
		// A binary column read as a string, or as an ASCII stream, gives its bytes as upper-case
		// hex digits.
		assertEquals("CAFE", rs.getString(15));
		assertArrayEquals("it's".getBytes(), rs.getBytes(12));
		assertEquals("long text", ascii(rs.getAsciiStream(13)));
		assertEquals("long text", new BufferedReader(rs.getCharacterStream("tx")).readLine());
		assertEquals("CAFE", ascii(rs.getAsciiStream(15)));
		assertArrayEquals(new byte[] { 0, (byte) 0xFF, 0x10 }, rs.getBinaryStream(16).readAllBytes());
		// The Unicode stream gives two bytes per character, with the zero byte first.
		assertEquals("\0i\0t\0'\0s", ascii(rs.getUnicodeStream(12)));
		// On the null column these getters return null rather than throwing.
		assertNull(rs.getString(17));
		assertNull(rs.getCharacterStream(17));
		assertNull(rs.getTimestamp(17));
	}

	@Test
	public void badColumnsAndConversionsAreRefused() throws Exception
	{
		try
		{
			rs.getInt("nosuch");
			fail();
		}
		catch (SQLException e)
		{
			// The message for an unknown column includes the column's name.
			assertTrue(e.getMessage().contains("nosuch"));
		}
		try
		{
			rs.getTimestamp("i");
			fail();
		}
		catch (SQLException e)
		{
			// An int column cannot be read as a timestamp, and the driver refuses with SQL state
			// IM001.
			assertEquals("IM001", e.getSQLState());
		}
		try
		{
			rs.getInt(18);
			fail();
		}
		catch (SQLException e)
		{
			// The row has 17 columns, so index 18 is out of range and gives SQL state S1002.
			assertEquals("S1002", e.getSQLState());
		}
	}

	@Test
	public void metaDataDescribesTheColumns() throws Exception
	{
		ResultSetMetaData md = rs.getMetaData();
		assertEquals(17, md.getColumnCount());
		// The name comes back in upper case, although the table was created with "i".
		assertEquals("I", md.getColumnName(1));
		// The tinyint column is reported as INTEGER.
		assertEquals(Types.INTEGER, md.getColumnType(3));
		assertEquals(Types.DECIMAL, md.getColumnType(7));
		assertEquals(10, md.getPrecision(7));
		assertEquals(2, md.getScale(7));
		assertEquals("numeric", md.getColumnTypeName(8));
		assertEquals(3, md.getScale(8));
		assertEquals(4, md.getScale(9));
		assertEquals(Types.TIMESTAMP, md.getColumnType(10));
		// Character columns report their declared length as precision: 5 for char(5), 20 for
		// varchar(20).
		assertEquals(5, md.getPrecision(11));
		assertEquals(Types.VARCHAR, md.getColumnType(12));
		assertEquals(20, md.getPrecision(12));
		assertEquals(Types.LONGVARCHAR, md.getColumnType(13));
		assertEquals(Types.BINARY, md.getColumnType(14));
		// The varbinary(1000) column is reported as LONGVARBINARY.
		assertEquals(Types.LONGVARBINARY, md.getColumnType(16));
		assertEquals("java.math.BigDecimal", md.getColumnClassName(9));
	}

	@Test
	public void hexTextBecomesBytesWhenAskedFor() throws Exception
	{
		Properties props = new Properties();
		// With this property set, getBytes reads the value's content as hex text rather than
		// returning the raw bytes.
		props.put("weblogic.mssqlserver4.interp_bytes_as_string", "Y");
		Connection interp = connect("", props);
		// the bytes of the text 0xC12BDE
		ResultSet hex = interp.createStatement().executeQuery("select X'3078433132424445' from (values(0))");
		assertTrue(hex.next());
		// So the eight bytes sent give three bytes, one for each pair of hex digits after the
		// prefix.
		assertArrayEquals(new byte[] { (byte) 0xC1, 0x2B, (byte) 0xDE }, hex.getBytes(1));
		interp.close();
	}
}
