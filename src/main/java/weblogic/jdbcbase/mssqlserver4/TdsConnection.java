package weblogic.jdbcbase.mssqlserver4;

import java.io.DataInputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
* Class TdsConnection extends the <a href="BaseConnection.html">
* BaseConnection</a> to contain extra driver state to allow TDS
* communications and the correct construction of TDS statements
* and result handling.
* <P>
* This class throws an SQLException for all specialized sub-class construction
* like DatabaseMetaData, PreparedStatement, etc.
*
* @see BaseConnection
*/
public abstract class TdsConnection extends BaseConnection
{
	protected int maxRows = 0;
	private   TdsOutputStream  outgoing = null;
	private   TdsInputStream   incoming = null;
	protected int subPacketSize = TdsOutputStream.kDefaultPacketSize;

	/**
	 * Construct a TdsConnection; the TDS login itself is performed
	 * by the subclass through beginLogin.
	 *
	 * @param driver the driver creating this connection
	 * @param info represents connection parameters
	 */
	public TdsConnection(ConnectDriver driver, ConnectionInfo info) throws SQLException
	{
		super(driver, info);
	}

	/**
	 * Subclasses of TdsConnection must define this method to begin
	 * the connection process and send the TDS login.
	 *
	 * @param info represents connection parameters
	 * @exception SQLException always, unless overridden by a subclass
	 */
	protected void beginLogin(ConnectionInfo info) throws SQLException
	{
		throw new SQLException ("-- beginLogin must be invoked from subclass of jdbcbase.mssqlserver4.TdsConnection");
	}

	/**
	 * Close the connection.
	 *
	 * @exception SQLException  if a DatabaseAccessError occurs
	 */
	public void close() throws SQLException
	{
		// Closing twice does nothing. The stream references are dropped before the base class
		// closes.
		if (!isClosed())
		{
			incoming = null;
			outgoing = null;
			metadata = null;
			super.close();
		}
	}
		
	/**
	 * Commit or roll back the open transaction, if any.
	 *
	 * @param goCommit true to commit, otherwise rollback
	 */
	protected void commit(boolean goCommit) throws SQLException
	{
		complainIfClosed();
		PreparedStatement ps = null;
		// The @@trancount guard makes commit and rollback no-ops when no transaction is open.
		final String cmt = "if (@@trancount > 0) commit transaction";
		final String rbk = "if (@@trancount > 0) rollback transaction";
		if (goCommit)
			ps = prepareStatement(cmt);
		else
			ps = prepareStatement(rbk);
		try
		{
			ps.execute ();
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * Return a subclassed statement for this connection.
	 *
	 * @exception SQLException always, unless overridden by a subclass
	 */
	public java.sql.Statement createStatement() throws SQLException
	{
		throw new SQLException("-- createStatement, not implemented in base class");
	}

	/**
	 * Query the number of licenses in use. Fails silently.
	 */
	public int getConnections()
	{
		try
		{
			PreparedStatement ps0 = prepareStatement(((ITdsStatement)createStatement()).getLicenseCountQuery());
			ResultSet r = ps0.executeQuery();
		
			if (r.next())
			{
				int n = r.getInt(1);
				r.close();
				ps0.close();
				// The count includes this connection, so 3 becomes 2, and 0 stays 0. Any
				// SQLException yields 0.
				return (n > 0) ? (n - 1) : n;	// correct for this connection
			}
		}
		catch (SQLException e1)
		{
			/* ignore */
		}//end-try
		
		return 0;
	}

	/**
	 * Return a MetaData object describing the databases meta data.
	 * Implement this in the subclass.
	 *
	 * @exception SQLException always, unless overridden by a subclass
	 */
	public DatabaseMetaData getMetaData() throws SQLException
	{
		throw new SQLException("getMetaData not implemented in base class");
	}

	public int getPacketSize()
	{
		return subPacketSize;
	}

	protected String getProductCode ()
	{
		return "SY";
	}

	/**
	 * Log in, update the type table from the server's master database,
	 * select the requested database and determine the default character set.
	 *
	 * @param info represents connection parameters
	 */
	protected void login (BaseConnection con, ConnectionInfo info) throws SQLException
	{
		// The order matters. updateTypes, the SET statement, setCatalog and the charset query all
		// need the session that beginLogin opens.
		super.login(con, info);
		beginLogin (info);
		
		/*
		* If we haven't already succeeded in reading the driver information
		* from the server, do it now.
		*/
		TdsColumnMetaData.updateTypes(this);
		
		/*
		 * TDS supports quoted identifiers, turn it on for the user
		 */
		try
		{
			// Failure is ignored, and the connection stays usable without quoted identifiers.
			PreparedStatement ps = prepareStatement("SET QUOTED_IDENTIFIER ON");
			try
			{
				ps.execute();
			}
			finally
			{
				ps.close();
			}
		}
		catch (SQLException e1)
		{
			/* ignore the failure */
		}//end-try
		
		// switch to the database given in the connection parameters
		String database = info.getDatabase ();
		if (database != null && database.length() > 0)
		{
			setCatalog (database);
		}//end-if
		// The server's default charset is used only when no encoding was supplied. Errors become a
		// warning on the connection instead of failing the login.
		if (encoding == null || ("").equals(encoding))
		{
			try
			{
				String charsetJava = charset2encoding(((TdsDatabaseMetaData) getMetaData()).getDefaultCharset());
				if (charsetJava != null)
				{
					// switch default string conversion for this connection
					setEncoding(charsetJava);
				}//end-if
			}
			catch (Exception e)
			{
				appendWarning (new SQLWarning ("Could not determine default character set because " + e));
			}//end-catch
		}//end-if
	}

	/**
	 * Return a subclassed prepared call for this connection.
	 *
	 * @exception SQLException always, unless overridden by a subclass
	 */
	public CallableStatement prepareCall(String cmd) throws SQLException
	{
		throw new SQLException("-- prepareCall, not implemented in base class");
	}

	/**
	 * Return a subclassed prepared statement for this connection.
	 *
	 * @exception SQLException always, unless overridden by a subclass
	 */
	public PreparedStatement prepareStatement(String cmd) throws SQLException
	{
		throw new SQLException("-- prepareStatement, not implemented in base class");
	}

	/**
	 * Append an output pipe to the internal write chain, in internal
	 * synchronized cmd.
	 *
	 * @param output an output pipe to be added to the chain
	 */
	protected synchronized void registerOutgoingPipeline(TdsOutputStream output)
	{
		/**
		 * Make a linked list for outbound packets.
		 */
		if (outgoing == null) {
			// The first pipe writes straight to the socket. Later pipes are chained behind the
			// current tail, which becomes this one.
			output.stream = socketExtras.getOutputStream();
		} else {
			outgoing.chain(output);
		}//end-if
		outgoing = output;
	}

	/**
	 * Append an input pipe to the internal read chain, in internal
	 * synchronized cmd.  Return the newly created input pipe.
	 *
	 * @param outgoing an associated pipe which was added to the output chain
	 */
	protected synchronized TdsInputStream registerPipeline(TdsOutputStream outgoing) throws SQLException
	{
		try
		{
			// read all pending input before the next request is sent
			if (incoming != null) {
				// Any unread replies to earlier requests are drained first, so the new pipe's
				// input starts at its own reply.
				incoming.receiveEverything();
			}//end-if
		
			/**
			 * Make a linked list for outbound packets.
			 */
			registerOutgoingPipeline(outgoing);
		
			/**
			 * Make a linked list for inbound packets,
			 */
			TdsInputStream incoming = new TdsInputStream();
			if (this.incoming == null) {
				incoming.stream = new DataInputStream(socketExtras.getInputStream());
			} else {
				this.incoming.chain(incoming);
			}//end-if
			this.incoming = incoming;
			
			return incoming;
		}
		catch (IOException e1)
		{
			throw new TdsException(e1);
		}//end-catch
	}

	/**
	 * Force a a change to autocommit.
	 *
	 * @param autoCommit true if autocommit is desired
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		complainIfClosed();
		
		if (autoCommit != this.autocommit)
		{
			PreparedStatement ps = null;
		
			if (autoCommit)
			{
				// Switching in either direction rolls back any open transaction, so uncommitted
				// work is lost.
				ps = prepareStatement(" if (@@trancount > 0) rollback transaction  set implicit_transactions off");
			}
			else
			{
				ps = prepareStatement(" if (@@trancount > 0) rollback transaction  set implicit_transactions on");
			}//end-if
			
			try
			{
				ps.execute ();
			}
			finally
			{
				ps.close();
			}

			// The flag is updated only after the server accepted the statement.
			this.autocommit = autoCommit;
		}//end-if
	}

	/**
	 * Set the TransactionIsolation level by its name.
	 *
	 * @param level the transaction isolation level
	 */
	public void setMSTransactionIsolation (int level) throws SQLException
	{
		complainIfClosed();
		
		String levelName = null;
		switch (level)
		{
		case Connection.TRANSACTION_READ_UNCOMMITTED:
			levelName = "READ UNCOMMITTED";
			break;
		case Connection.TRANSACTION_READ_COMMITTED:
			levelName = "READ COMMITTED";
			break;
		case Connection.TRANSACTION_REPEATABLE_READ:
			levelName = "REPEATABLE READ";
			break;
		case Connection.TRANSACTION_SERIALIZABLE:
			levelName = "SERIALIZABLE";
			break;
		default:
			throw new SQLException("DBMS only supports levels"
			+ " TRANSACTION_READ_UNCOMMITTED, TRANSACTION_READ_COMMITTED,"+
			" TRANSACTION_REPEATABLE_READ, and TRANSACTION_SERIALIZABLE");
		}
		
		Statement st = createStatement();
		try
		{
			st.execute("set transaction isolation level " + levelName);
		}
		finally
		{
			st.close();
		}
		
		// The level is recorded only after the statement succeeded.
		transactionIsolation = level;
	}

	/**
	 * Set the TransactionIsolation level as a number
	 * 
	 * @param level the transaction isolation level
	 */
	public void setTransactionIsolation (int level) throws SQLException
	{
		complainIfClosed();
		
		int levelNum = 0;
		switch (level)
		{
		case Connection.TRANSACTION_READ_UNCOMMITTED:
			// The level goes to the server as a number. REPEATABLE_READ and SERIALIZABLE both map
			// to 3.
			levelNum = 0;
			break;
		case Connection.TRANSACTION_READ_COMMITTED:
			levelNum = 1;
			break;
		case Connection.TRANSACTION_REPEATABLE_READ:
		case Connection.TRANSACTION_SERIALIZABLE:
			levelNum = 3;
			break;
		default:
			throw new SQLException("DBMS only supports levels"
		  + " TRANSACTION_READ_UNCOMMITTED, TRANSACTION_READ_COMMITTED, TRANSACTION_REPEATABLE_READ, and TRANSACTION_SERIALIZABLE");
		}
		
		Statement st = createStatement();
		try
		{
			st.execute("set transaction isolation level " + levelNum);
		}
		finally
		{
			st.close();
		}
		
		transactionIsolation = level;
	}
}
