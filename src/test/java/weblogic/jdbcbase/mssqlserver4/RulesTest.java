package weblogic.jdbcbase.mssqlserver4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/**
* The rules the driver's classes carry that need no server.
*/
public class RulesTest
{
	private static String read(InputStream in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1; )
			out.write(b);
		return out.toString("ISO8859_1");
	}

	@Test
	public void timestampsCountDaysFrom1900()
	{
		assertEquals("1900-02-01 00:00:00.0", TdsStatement.getTimestampFrom(31, 0, 0, 0, 0).toString());
		assertEquals("1900-03-01 00:00:00.0", TdsStatement.getTimestampFrom(59, 0, 0, 0, 0).toString());
		assertEquals("2000-02-29 13:14:15.5", TdsStatement.getTimestampFrom(36583, 13, 14, 15, 500).toString());
		assertEquals("1999-12-31 23:59:59.997", TdsStatement.getTimestampFrom(36523, 23, 59, 59, 997).toString());
		assertEquals("2000-01-01 00:00:00.0", TdsStatement.getTimestampFrom(36524, 0, 0, 0, 0).toString());
		assertEquals("1899-12-31 00:00:00.0", TdsStatement.getTimestampFrom(-1, 0, 0, 0, 0).toString());
	}

	@Test
	public void parametersFillTheMarkersOutsideQuotes() throws Exception
	{
		TdsCallableStatement st = new TdsCallableStatement(null, null);
		st.setString(1, "it's");
		st.setInt(2, 5);
		String sql = read(st.doEscapeProcessing("select * from t where a = '?' and b = ? and c = ?"));
		assertEquals("DECLARE @INPAR1 varchar(255)\nDECLARE @INPAR2 int\n"
			+ "select * from t where a = '?' and b =  'it''s'  and c =  5 ", sql);
		assertNull(st.doEscapeProcessing("select '?' from t"));
	}

	@Test
	public void callEscapesBecomeExec()
	{
		TdsCallableStatement st = new TdsCallableStatement(null, null);
		assertEquals("exec p ?, ?", st.callableStatementExecute("{call p(?, ?)}", st, 2));
		assertFalse(st.needsResult);
		assertEquals("exec ?= f ?", st.callableStatementExecute("{?= call f(?)}", st, 2));
		assertTrue(st.needsResult);
		assertEquals("select 1", st.callableStatementExecute("select 1", st, 2));
	}

	@Test
	public void xorDecryptsWhatItEncrypted()
	{
		byte[] plain = "The quick brown fox jumps over the lazy dog".getBytes();
		for (XorCryptographer[] pair : new XorCryptographer[][] {
			{ new XorCryptographer(), new XorCryptographer() },
			{ new XorCryptographer("key"), new XorCryptographer("key") } })
		{
			byte[] data = plain.clone();
			pair[0].encrypt(data, 0, data.length);
			assertFalse(Arrays.equals(plain, data));
			pair[1].decrypt(data, 0, data.length);
			assertArrayEquals(plain, data);
		}
	}

	@Test
	public void compressorRoundTrips()
	{
		byte[] repetitive = new byte[4000];
		for (int i = 0; i < repetitive.length; i++)
			repetitive[i] = (byte) "abcdefg".charAt(i % 7);
		byte[] random = new byte[1000];
		new Random(42).nextBytes(random);

		byte[] packed = new TdsCompressor().compress(repetitive);
		assertTrue(packed.length < repetitive.length / 4);
		assertArrayEquals(repetitive, new TdsCompressor().decompress(packed));
		assertArrayEquals(random, new TdsCompressor().decompress(new TdsCompressor().compress(random)));
		assertArrayEquals(new byte[0], new TdsCompressor().decompress(new TdsCompressor().compress(new byte[0])));
	}

	@Test
	public void driverTakesItsOwnUrls() throws Exception
	{
		assertTrue(DriverManager.getDriver("jdbc:mssqlserver4:dbhost") instanceof ConnectDriver);
		ConnectDriver driver = new ConnectDriver();
		assertFalse(driver.acceptsURL("jdbc:hsqldb:mem:x"));
		assertNull(driver.connect("jdbc:hsqldb:mem:x", null));

		ConnectionInfo info = new ConnectionInfo("jdbc:mssqlserver4:pubs@dbhost:1500", null);
		assertEquals("dbhost", info.getHost());
		assertEquals(1500, info.getPort());
		assertEquals("pubs", info.getDatabase());
		info = new ConnectionInfo("jdbc:mssqlserver4:dbhost", null);
		assertEquals(1433, info.getPort());
		assertNull(info.getDatabase());
		assertEquals("", info.getPassword());
	}
}
