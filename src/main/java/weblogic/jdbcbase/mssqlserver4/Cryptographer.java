package weblogic.jdbcbase.mssqlserver4;

/**
* Encrypts and decrypts byte ranges in place.
*/
public abstract class Cryptographer
{
	/**
	 * Both work in place on buffer[offset] to buffer[offset + count - 1].
	 */
	public abstract void encrypt(byte[] buffer, int offset, int count);

	public abstract void decrypt(byte[] buffer, int offset, int count);
}
