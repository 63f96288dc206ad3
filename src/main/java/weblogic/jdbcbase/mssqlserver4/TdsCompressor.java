/*
 * Gives TDS code an LZSS compressor, always built with fixed constructor arguments 8 and 4.
 */
package weblogic.jdbcbase.mssqlserver4;

public class TdsCompressor extends LzssCompressor
{
	public TdsCompressor()
	{
		super(8,4);
	}
}
