package weblogic.jdbcbase.mssqlserver4;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
* Class BaseConnection holds the socket to the server and the state of a
* connection that does not depend on the protocol spoken over it.
*
* @see TdsConnection
*/
public abstract class BaseConnection extends BaseHandler implements Connection
{
	/** The component name the licence properties carry. */
	public static String ocifileprop = "mssqlserver4";

	/**
	 * Null until login opens the socket; setQueryTimeout and close both use it.
	 */
	protected SocketExtras socketExtras = null;
	/** The Java encoding of the server's strings, null when unknown. */
	protected String encoding = null;
	protected boolean autocommit = true;
	protected int transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
	protected DatabaseMetaData metadata = null;
	/**
	 * Set only by setCatalog(name, false), so it holds the last database the server reported, and
	 * null before any.
	 */
	private String catalog = null;

	/**
	 * The socket to the server, its output stream opened with it.
	 */
	protected static class SocketExtras extends Socket
	{
		private OutputStream output = null;

		SocketExtras(String host, int port) throws IOException
		{
			// Socket(host, port) connects at once, so an unreachable server fails here with an
			// IOException.
			super(host, port);
			// Fetched once, so every caller gets the same stream object and getOutputStream never
			// throws.
			output = super.getOutputStream();
		}

		public OutputStream getOutputStream()
		{
			return output;
		}
	}

	/**
	 * @param driver the driver creating this connection
	 * @param info represents connection parameters
	 */
	public BaseConnection(ConnectDriver driver, ConnectionInfo info)
	{
		// The driver argument is not kept. The encoding is null when the charset property is
		// absent or Java lacks it.
		this.encoding = charset2encoding(info.getCharset());
	}

	/**
	 * Open the socket to the server the connection parameters name.
	 *
	 * @param con the connection to open the socket for
	 * @param info represents connection parameters
	 */
	protected void login(BaseConnection con, ConnectionInfo info) throws SQLException
	{
		try
		{
			// The socket is set on con, which need not be this object.
			con.socketExtras = new SocketExtras(info.getHost(), info.getPort());
		}
		catch (IOException e)
		{
			// Connection failures surface as a TdsException wrapping the IOException.
			throw new TdsException(e);
		}
	}

	/**
	 * Commit or roll back the open transaction, if any.
	 *
	 * @param goCommit true to commit, otherwise rollback
	 */
	protected abstract void commit(boolean goCommit) throws SQLException;

	/**
	 * Translate a server character set name to a Java encoding.
	 *
	 * @return the Java encoding, or null if Java has none for it
	 */
	protected String charset2encoding(String serverCharset)
	{
		// Java has no charset named iso_1, so it is mapped by hand; any other name passes only if
		// Java supports it.
		if ("iso_1".equalsIgnoreCase(serverCharset))
			return "ISO8859_1";
		return (serverCharset != null && Charset.isSupported(serverCharset)) ? serverCharset : null;
	}

	protected void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	/**
	 * Make the named database the current one.
	 */
	public void setCatalog(String name) throws SQLException
	{
		setCatalog(name, true);
	}

	/**
	 * @param send true to ask the server to switch; false to record the
	 * name the server reported as the current database
	 */
	public void setCatalog(String name, boolean send) throws SQLException
	{
		if (send)
		{
			Statement st = createStatement();
			try
			{
				// The name goes into the SQL as given. catalog is not updated here, only when the
				// server's report comes through setCatalog(name, false).
				st.execute("use " + name);
			}
			finally
			{
				// Closed in finally, so a failed use does not leave the statement open.
				st.close();
			}
		}
		else
		{
			catalog = name;
		}
	}

	public String getCatalog() throws SQLException
	{
		return catalog;
	}

	/**
	 * Translate the JDBC escape clauses {d ...}, {t ...}, {ts ...}, {fn ...},
	 * {oj ...} and {escape ...} into the server's SQL.
	 */
	public String nativeSQL(String sql) throws SQLException
	{
		int close;
		// the innermost clause first, so nested ones come out too
		while (sql != null && (close = BaseString.indexOf(sql, "}", 0, true)) != -1)
		{
			int open = -1;
			// open ends as the last { before the first }, the brace that pairs with it.
			for (int i; (i = BaseString.indexOf(sql, "{", open + 1, true)) != -1 && i < close; )
				open = i;
			String body = sql.substring(open + 1, close).trim();
			String keyword = body.split("\\s", 2)[0].toLowerCase();
			// A } with no { before it, or an empty or unknown keyword, throws. A { with no } after
			// it is left in place.
			if (open == -1 || !keyword.matches("d|t|ts|fn|oj|escape"))
				throw new TdsException("Invalid escape clause in '" + sql + "'.");
			// {escape '\'} becomes escape '\', while {oj a left outer join b on ...} becomes a
			// left outer join b on ....
			if (!keyword.equals("escape"))
				body = body.substring(keyword.length()).trim();
			sql = sql.substring(0, open) + body + sql.substring(close + 1);
		}
		// A null sql comes back as null.
		return sql;
	}

	/**
	 * Wait at most this long for each read from the server.
	 *
	 * @param seconds the timeout, 0 for none
	 */
	public void setQueryTimeout(int seconds) throws SQLException
	{
		try
		{
			// This applies to the socket, so it bounds every read on the connection, not one
			// statement. 30 seconds gives 30000 ms; 0 disables the timeout.
			socketExtras.setSoTimeout(seconds * 1000);
		}
		catch (IOException e)
		{
			throw new TdsException(e);
		}
	}

	public void close() throws SQLException
	{
		try
		{
			// A failure closing the socket is ignored so that the connection is still marked
			// closed.
			socketExtras.close();
		}
		catch (IOException e)
		{
			/* the connection is gone either way */
		}
		super.close();
	}

	public void commit() throws SQLException
	{
		// rollback passes false to the same method.
		commit(true);
	}

	public void rollback() throws SQLException
	{
		commit(false);
	}

	public boolean getAutoCommit() throws SQLException
	{
		return autocommit;
	}

	public int getTransactionIsolation() throws SQLException
	{
		return transactionIsolation;
	}

	public boolean isReadOnly() throws SQLException
	{
		return false;
	}

	public void setReadOnly(boolean readOnly) throws SQLException
	{
		/* a hint only: the server decides what may be written */
	}

	public int getHoldability() throws SQLException
	{
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public boolean isValid(int timeout) throws SQLException
	{
		// Only the local closed flag is checked. The server is not contacted and timeout is
		// ignored.
		return !isClosed();
	}

	/**
	 * Each of these throws an SQLException with SQLState S1C00 naming the method that was called.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { throw notSupported(); }
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw notSupported(); }
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw notSupported(); }
	public Map<String, Class<?>> getTypeMap() throws SQLException { throw notSupported(); }
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw notSupported(); }
	public void setHoldability(int holdability) throws SQLException { throw notSupported(); }
	public Savepoint setSavepoint() throws SQLException { throw notSupported(); }
	public Savepoint setSavepoint(String name) throws SQLException { throw notSupported(); }
	public void rollback(Savepoint savepoint) throws SQLException { throw notSupported(); }
	public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw notSupported(); }
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw notSupported(); }
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw notSupported(); }
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw notSupported(); }
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw notSupported(); }
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw notSupported(); }
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw notSupported(); }
	public Clob createClob() throws SQLException { throw notSupported(); }
	public Blob createBlob() throws SQLException { throw notSupported(); }
	public NClob createNClob() throws SQLException { throw notSupported(); }
	public SQLXML createSQLXML() throws SQLException { throw notSupported(); }
	/**
	 * The signature allows only SQLClientInfoException, so notSupported cannot be used here.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	public String getClientInfo(String name) throws SQLException { throw notSupported(); }
	public Properties getClientInfo() throws SQLException { throw notSupported(); }
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw notSupported(); }
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw notSupported(); }
	public void setSchema(String schema) throws SQLException { throw notSupported(); }
	public String getSchema() throws SQLException { throw notSupported(); }
	public void abort(Executor executor) throws SQLException { throw notSupported(); }
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw notSupported(); }
	public int getNetworkTimeout() throws SQLException { throw notSupported(); }
	public <T> T unwrap(Class<T> iface) throws SQLException { throw notSupported(); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw notSupported(); }
}
