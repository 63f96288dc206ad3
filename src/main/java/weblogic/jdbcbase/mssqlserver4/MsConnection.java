package weblogic.jdbcbase.mssqlserver4;

import java.sql.SQLException;

/**
* Class MsConnection is a connection to Microsoft SQL Server: it logs in
* with the Microsoft login record and speaks protocol 2. Its statements
* and metadata are made as SybaseConnection makes them.
*
* @see SybaseConnection
*/
public class MsConnection extends SybaseConnection
{
	/**
	 * Connect and log in.
	 *
	 * @param driver the driver creating this connection
	 * @param info represents connection parameters
	 */
	public MsConnection(ConnectDriver driver, ConnectionInfo info) throws SQLException
	{
		// 2 is the protocol number BaseHandler gives for Microsoft.
		super(driver, info, 2);
	}

	protected void beginLogin(ConnectionInfo info) throws SQLException
	{
		// The cast requires createStatement to return a TdsCallableStatement.
		TdsCallableStatement st = (TdsCallableStatement) createStatement();
		st.microsoftLogin(info);
		st.close();
	}

	/**
	 * SQL Server takes the isolation level by its name.
	 */
	public void setTransactionIsolation(int level) throws SQLException
	{
		setMSTransactionIsolation(level);
	}
}
