/*
 * Scrambles or restores byte ranges in place by XOR-ing each byte with a cycling key byte and with
 * the previous plain byte, so each output depends on all earlier bytes. count and previous persist
 * across calls, so bytes must pass through in stream order, with one instance per direction.
 */
package weblogic.jdbcbase.mssqlserver4;

public class XorCryptographer extends Cryptographer
{

	private byte[] key = null;
	private int count = 0;
	private byte previous = (byte) 0xe3;

	
	public XorCryptographer()
	{
		this("XOR_KEY_PLACEHOLDER");
	}


	public XorCryptographer(String k)
	{
		int l = k.length();
		key = new byte[l];
		// Keeps only the low eight bits of each char.
		k.getBytes(0, l, key, 0);
	}


	public void decrypt(byte[] buffer, int offset, int count)
	{
		int c = offset;
		int e = offset + count;
		for (; c < e; c++)
		{
			buffer[c] = (byte)(buffer[c] ^ previous ^ key[(this.count++) % key.length]);
			previous = buffer[c];
		}
	}

	
	public void encrypt(byte[] buffer, int offset, int count)
	{
		int c = offset;
		int e = offset + count;
		byte aux;
		for (; c < e; c++)
		{
			aux = buffer[c];
			buffer[c] = (byte)(buffer[c] ^ previous ^ key[(this.count++) % key.length]);
			previous = aux;
		}
	}
}
