package weblogic.jdbcbase.mssqlserver4;

import java.io.IOException;
import java.io.InputStream;

/**
 *	Widens a single-byte stream to a two-byte Unicode stream by returning
 *	a zero high byte before each byte of the source.
 */
public class UnicodeInputStream extends InputStream
{
	private InputStream source = null;
	private int buffer = -1;

	
	public UnicodeInputStream(InputStream source)
	{
		this.source = source;
	}


	public int available() throws IOException
	{
		// One pending low byte plus two output bytes for every byte the source reports.
		return ((buffer != -1) ? 1 : 0) + (source.available() * 2);
	}


	/**
	 * A source byte b comes out as 0 and then b. At end of source this returns -1 and keeps doing
	 * so.
	 */
	public int read() throws IOException
	{
		if (buffer != -1)
		{
			int i = buffer;
			buffer = -1;
			return i;
		}
		else
		{
			buffer = source.read();
			if (buffer != -1)
				return 0;
			else
				return -1;
		}
	}
}
