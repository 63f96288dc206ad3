package weblogic.jdbcbase.mssqlserver4;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
* Class BaseHandler holds what the driver's connections, statements,
* result sets and entries share: the protocol they speak, whether they
* are closed, and the warnings they have collected.
*/
public abstract class BaseHandler
{
	/** The protocol spoken: 1 for Sybase, 2 for Microsoft. */
	protected int handlerProtocol = 0;
	protected boolean closed = false;
	/**
	 * Head of the chain; later warnings hang behind it.
	 */
	private SQLWarning warnings = null;

	public int getProtocol()
	{
		return handlerProtocol;
	}

	public void setProtocol(int protocol)
	{
		handlerProtocol = protocol;
	}

	public boolean isClosed()
	{
		return closed;
	}

	public void close() throws SQLException
	{
		closed = true;
	}

	/**
	 * @exception SQLException if this object has been closed
	 */
	protected void complainIfClosed() throws SQLException
	{
		// The message names the runtime class, so it shows the subclass that was closed.
		if (closed)
			throw new TdsException(getClass().getName() + " is closed.");
	}

	/**
	 * Chain a warning behind the ones already collected.
	 *
	 * @param warning the warning to add
	 */
	protected void appendWarning(SQLWarning warning)
	{
		// setNextWarning on the head appends at the chain's end, so warnings come back in the
		// order they arrived.
		if (warnings == null)
			warnings = warning;
		else
			warnings.setNextWarning(warning);
	}

	public SQLWarning getWarnings() throws SQLException
	{
		return warnings;
	}

	public void clearWarnings() throws SQLException
	{
		warnings = null;
	}

	/**
	 * The exception thrown by the JDBC methods this driver does not support;
	 * it names the method that was called.
	 */
	static SQLException notSupported()
	{
		// Frame 0 is notSupported itself and frame 1 is its caller, so the message names, for
		// example, createBlob.
		return new SQLException(new Throwable().getStackTrace()[1].getMethodName() + " is not supported.", "S1C00");
	}
}
