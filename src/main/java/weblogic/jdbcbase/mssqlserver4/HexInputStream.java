package weblogic.jdbcbase.mssqlserver4;

import java.io.IOException;
import java.io.InputStream;

/**
*	Reads a byte stream as text: an optional prefix, then each byte
*	as two upper-case hex digits.
*/
public class HexInputStream extends InputStream
{
	private static final String kHexDigits = "0123456789ABCDEF";

	private InputStream source = null;
	private String prefix = null;
	private int prefixRead = 0;
	private int remaining = -1;	// bytes of the source left to read, -1 for all
	private int buffer = -1;


	public HexInputStream(InputStream source)
	{
		this(source, "", -1);
	}


	/**
	 * @param length the number of source bytes to read
	 */
	public HexInputStream(InputStream source, String prefix, int length)
	{
		this.source = source;
		this.prefix = prefix;
		this.remaining = length;
	}


	public int read() throws IOException
	{
		// The prefix comes out first and must not be null.
		if (prefixRead < prefix.length())
			return prefix.charAt(prefixRead++);
		// The low digit saved by the last call comes before the next source byte.
		if (buffer != -1)
		{
			int i = buffer;
			buffer = -1;
			return i;
		}
		// remaining 0 ends the stream. -1 never counts down to 0, so the whole source is read.
		int b = (remaining != 0) ? source.read() : -1;
		if (b == -1)
			return -1;
		if (remaining > 0)
			remaining--;
		// Example: byte 0x3C gives '3' now and 'C' on the next read.
		buffer = kHexDigits.charAt(b & 0x0F);
		return kHexDigits.charAt(b >> 4);
	}
}
