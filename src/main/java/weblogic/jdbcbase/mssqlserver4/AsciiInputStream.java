package weblogic.jdbcbase.mssqlserver4;

import java.io.IOException;
import java.io.InputStream;

/**
*	Narrows a two-byte Unicode stream to a single-byte stream by keeping
*	one byte of each character, the inverse of UnicodeInputStream.
*/
public class AsciiInputStream extends InputStream
{
	private InputStream source = null;
	private int position = 1;


	/**
	 * @param position which byte of each character is kept, 0 or 1
	 */
	public AsciiInputStream(InputStream source, int position)
	{
		this.source = source;
		this.position = position;
	}


	public int read() throws IOException
	{
		// Both bytes of a pair are read before one is chosen, so the source stays aligned on
		// characters.
		int first = source.read();
		int second = source.read();
		// An odd trailing byte ends the stream and is dropped.
		if (second == -1)
			return -1;
		return (position == 0) ? first : second;
	}
}
