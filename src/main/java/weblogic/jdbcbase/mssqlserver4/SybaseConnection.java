package weblogic.jdbcbase.mssqlserver4;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
* Class SybaseConnection is a connection that logs in with the Sybase
* login record and speaks protocol 1. It keeps TdsConnection's
* setTransactionIsolation, which sends the level as a number.
* MsConnection, Microsoft's dialect of the same protocol, extends it.
*
* @see TdsConnection
*/
public class SybaseConnection extends TdsConnection
{
	/**
	 * Connect and log in.
	 *
	 * @param driver the driver creating this connection
	 * @param info represents connection parameters
	 */
	public SybaseConnection(ConnectDriver driver, ConnectionInfo info) throws SQLException
	{
		this(driver, info, 1);
	}

	/**
	 * @param protocol the protocol the connection's statements speak
	 */
	protected SybaseConnection(ConnectDriver driver, ConnectionInfo info, int protocol) throws SQLException
	{
		super(driver, info);
		// Order matters: prepareCall copies getProtocol() into each statement, so the protocol is
		// set before login.
		setProtocol(protocol);
		login(this, info);
	}

	protected void beginLogin(ConnectionInfo info) throws SQLException
	{
		TdsCallableStatement st = (TdsCallableStatement) createStatement();
		st.sybaseLogin(info);
		st.close();
		// the login record asks for cp850 unless a charset is given
		if (info.getCharset() == null)
			setEncoding("Cp850");
	}

	public Statement createStatement() throws SQLException
	{
		// Going through prepareCall also runs complainIfClosed, so a closed connection refuses
		// plain statements too.
		return prepareCall(null);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		return prepareCall(sql);
	}

	/**
	 * One statement class serves Statement, PreparedStatement and CallableStatement.
	 */
	public CallableStatement prepareCall(String sql) throws SQLException
	{
		complainIfClosed();
		TdsCallableStatement st = new TdsCallableStatement(this, sql);
		// Encoding and protocol are read once here, so a statement keeps the values current when
		// it was made.
		st.encoding = encoding;
		st.setProtocol(getProtocol());
		return st;
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		// Built on the first call and returned to every later caller.
		if (metadata == null)
			metadata = new TdsDatabaseMetaData(this);
		return metadata;
	}
}
