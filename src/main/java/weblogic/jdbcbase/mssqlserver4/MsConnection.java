package weblogic.jdbcbase.mssqlserver4;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
* Class MsConnection is a connection to Microsoft SQL Server: it logs in
* with the Microsoft login record and speaks protocol 2.
*
* @see TdsConnection
*/
public class MsConnection extends TdsConnection
{
	/**
	 * Connect and log in.
	 *
	 * @param driver the driver creating this connection
	 * @param info represents connection parameters
	 */
	public MsConnection(ConnectDriver driver, ConnectionInfo info) throws SQLException
	{
		super(driver, info);
		login(this, info);
	}

	protected void beginLogin(ConnectionInfo info) throws SQLException
	{
		TdsCallableStatement st = (TdsCallableStatement) createStatement();
		st.microsoftLogin(info);
		st.close();
	}

	public Statement createStatement() throws SQLException
	{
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
		st.encoding = encoding;
		st.setProtocol(2);
		return st;
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		if (metadata == null)
			metadata = new TdsDatabaseMetaData(this);
		return metadata;
	}

	/**
	 * SQL Server takes the isolation level by its name.
	 */
	public void setTransactionIsolation(int level) throws SQLException
	{
		setMSTransactionIsolation(level);
	}
}
