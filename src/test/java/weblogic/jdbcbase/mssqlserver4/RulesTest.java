/*
 * Exercises the driver's classes directly, with no server or connection. It covers day arithmetic,
 * parameter substitution, call escapes, the XOR cipher, the compressor, URL parsing, and the input
 * and output streams. Where a stream is needed, the reply helper wraps fixed bytes in a
 * TdsInputStream, so each test controls exactly what the stream reads. Statements are built with
 * null arguments, and the tests call only their text-building methods.
 */
package weblogic.jdbcbase.mssqlserver4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.Test;

/**
* The rules the driver's classes carry that need no server.
*/
public class RulesTest
{
	/**
	 * Reads byte by byte to the end of the stream, then decodes with ISO8859_1, one char per byte.
	 */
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
		// Day 0 is 1900-01-01, so day 31 is 1 February.
		assertEquals("1900-02-01 00:00:00.0", TdsStatement.getTimestampFrom(31, 0, 0, 0, 0).toString());
		// 1900 is not a leap year, so 31 + 28 = 59 lands on 1 March.
		assertEquals("1900-03-01 00:00:00.0", TdsStatement.getTimestampFrom(59, 0, 0, 0, 0).toString());
		// The last argument is milliseconds: 500 gives .5.
		assertEquals("2000-02-29 13:14:15.5", TdsStatement.getTimestampFrom(36583, 13, 14, 15, 500).toString());
		assertEquals("1999-12-31 23:59:59.997", TdsStatement.getTimestampFrom(36523, 23, 59, 59, 997).toString());
		assertEquals("2000-01-01 00:00:00.0", TdsStatement.getTimestampFrom(36524, 0, 0, 0, 0).toString());
		// Negative day counts fall before 1900: -1 is 31 December 1899.
		assertEquals("1899-12-31 00:00:00.0", TdsStatement.getTimestampFrom(-1, 0, 0, 0, 0).toString());
	}

	@Test
	public void parametersFillTheMarkersOutsideQuotes() throws Exception
	{
		TdsCallableStatement st = new TdsCallableStatement(null, null);
		st.setString(1, "it's");
		st.setInt(2, 5);
		// Each set parameter gets a DECLARE line with its SQL type. The quoted ? is not counted,
		// so parameter 1 fills b and parameter 2 fills c, with the quote in it's doubled.
		String sql = read(st.doEscapeProcessing("select * from t where a = '?' and b = ? and c = ?"));
		assertEquals("DECLARE @INPAR1 varchar(255)\nDECLARE @INPAR2 int\n"
			+ "select * from t where a = '?' and b =  'it''s'  and c =  5 ", sql);
		// With no marker outside quotes there is nothing to substitute, and the result is null.
		assertNull(st.doEscapeProcessing("select '?' from t"));
	}

	@Test
	public void callEscapesBecomeExec()
	{
		TdsCallableStatement st = new TdsCallableStatement(null, null);
		// The call escape becomes exec, with the arguments listed after the name.
		assertEquals("exec p ?, ?", st.callableStatementExecute("{call p(?, ?)}", st, 2));
		assertFalse(st.needsResult);
		// The {?= form keeps ?= before the name and sets needsResult.
		assertEquals("exec ?= f ?", st.callableStatementExecute("{?= call f(?)}", st, 2));
		assertTrue(st.needsResult);
		// Text without an escape is returned unchanged.
		assertEquals("select 1", st.callableStatementExecute("select 1", st, 2));
	}

	@Test
	public void xorDecryptsWhatItEncrypted()
	{
		byte[] plain = "The quick brown fox jumps over the lazy dog".getBytes();
		// The check runs once with the no-argument constructor and once with a key; each pair is
		// two separate instances, so decryption cannot lean on one object's state.
		for (XorCryptographer[] pair : new XorCryptographer[][] {
			{ new XorCryptographer(), new XorCryptographer() },
			{ new XorCryptographer("key"), new XorCryptographer("key") } })
		{
			byte[] data = plain.clone();
			pair[0].encrypt(data, 0, data.length);
			// Encryption must change the bytes in place.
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

		// 4000 bytes of a repeating seven-byte pattern must shrink below 1000.
		byte[] packed = new TdsCompressor().compress(repetitive);
		assertTrue(packed.length < repetitive.length / 4);
		assertArrayEquals(repetitive, new TdsCompressor().decompress(packed));
		// Seeded random bytes, which hardly compress, and an empty array must still come back
		// exactly.
		assertArrayEquals(random, new TdsCompressor().decompress(new TdsCompressor().compress(random)));
		assertArrayEquals(new byte[0], new TdsCompressor().decompress(new TdsCompressor().compress(new byte[0])));
	}

	@Test
	public void driverTakesItsOwnUrls() throws Exception
	{
		assertTrue(DriverManager.getDriver("jdbc:mssqlserver4:dbhost") instanceof ConnectDriver);
		ConnectDriver driver = new ConnectDriver();
		assertFalse(driver.acceptsURL("jdbc:hsqldb:mem:x"));
		// A URL for another driver is not accepted, and connect returns null instead of throwing.
		assertNull(driver.connect("jdbc:hsqldb:mem:x", null));

		// The database comes before @, and the port follows the host after a colon.
		ConnectionInfo info = new ConnectionInfo("jdbc:mssqlserver4:pubs@dbhost:1500", null);
		assertEquals("dbhost", info.getHost());
		assertEquals(1500, info.getPort());
		assertEquals("pubs", info.getDatabase());
		info = new ConnectionInfo("jdbc:mssqlserver4:dbhost", null);
		// Without a port the default is 1433; without a database it is null; with no properties
		// the password is empty.
		assertEquals(1433, info.getPort());
		assertNull(info.getDatabase());
		assertEquals("", info.getPassword());
	}

	private static TdsInputStream reply(byte[] wire)
	{
		TdsInputStream in = new TdsInputStream();
		in.stream = new DataInputStream(new ByteArrayInputStream(wire));
		return in;
	}

	@Test(timeout = 5000)
	public void repliesReadPastEmptyPacketsAndHandTheSocketOn() throws Exception
	{
		// An empty packet, the last packet of the first reply, then the next reply's packet.
		TdsInputStream first = reply(new byte[] { 4, 0, 0, 8, 0, 0, 0, 0, 4, 1, 0, 9, 0, 0, 0, 0, 42,
			4, 1, 0, 9, 0, 0, 0, 0, 43 });
		TdsInputStream next = new TdsInputStream();
		// Chaining lets next continue reading from the same bytes once first's reply is finished.
		first.chain(next);
		assertFalse(first.isFinished());
		// The empty packet is skipped, and the first byte read is the payload of the packet after
		// it.
		assertEquals(42, first.read());
		assertTrue(first.isFinished());
		// After the reply's last packet has been read, first returns end of stream, while next
		// reads on from the following packet.
		assertEquals(-1, first.read());
		assertEquals(43, next.read());
	}

	@Test
	public void unknownColumnTypesAreRefused() throws Exception
	{
		TdsInputStream in = reply(new byte[] { 4, 1, 0, 13, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xE7 });
		try
		{
			// 0xE7 is 231 in decimal, the number the error message must contain.
			new TdsColumnMetaData("c", null).readMetaData(in, false);
			fail("type 0xE7 was read");
		}
		catch (TdsException e)
		{
			assertTrue(e.getMessage().contains("231"));
		}
	}

	@Test(timeout = 5000)
	public void waitingForTheSocketCanBeInterrupted() throws Exception
	{
		// The output stream is built from null arguments, so closing it has to wait.
		TdsOutputStream out = new TdsOutputStream(new TdsCallableStatement(null, null), (short) 0x100, null, 512, 0, null);
		// Two waits are tried: a read on a TdsInputStream that was never given a stream, and
		// closing the output stream.
		for (Callable<?> wait : new Callable<?>[] { () -> new TdsInputStream().read(), () -> { out.close(); return null; } })
		{
			FutureTask<?> task = new FutureTask<>(wait);
			Thread waiting = new Thread(task);
			waiting.start();
			// Polling until the thread is WAITING makes sure the interrupt arrives during the
			// wait, not before it.
			while (waiting.getState() != Thread.State.WAITING)
				Thread.sleep(10);
			waiting.interrupt();
			try
			{
				task.get();
				fail("the wait ended without the socket");
			}
			catch (ExecutionException e)
			{
				// The interrupt must end the wait with an InterruptedIOException, which FutureTask
				// wraps in an ExecutionException.
				assertTrue(e.getCause() instanceof InterruptedIOException);
			}
		}
	}
}
