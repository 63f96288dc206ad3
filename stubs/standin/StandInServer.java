package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
* Stand-in for Microsoft SQL Server 4.x/6.x, which can't be had here: a
* TDS 4.2 server on a loopback port in front of an in-memory HSQLDB
* database. It answers Sybase's login in Sybase's dialect. HSQLDB does the SQL; each client gets its own HSQLDB session
* (see StandInSession). The server's master data (sysprocesses,
* spt_datatype_info, syscharsets, sysconfigures) are plain tables in
* schema DBO of catalog MASTER.
* <P>
* Run it with <code>java standin.StandInServer port</code>.
*/
public class StandInServer implements Runnable
{
	private static int databases = 0;

	/** The HSQLDB database the sessions open. */
	final String url;
	private ServerSocket listener = null;
	private Connection admin = null;
	private int nextSpid = 1;

	/**
	 * One row for each type the stand-in sends: ss_dtype, type_name,
	 * data_precision, numeric_scale, case_sensitive, nullable, money,
	 * unsigned_attribute, searchable.
	 */
	private static final Object[][] kTypes = {
		{ 0x26, "int", 10, 0, false, true, false, 0, 2 },
		{ 0x32, "bit", 1, 0, false, false, false, 0, 2 },
		{ 0x6d, "float", 15, 0, false, true, false, 0, 2 },
		{ 0x6a, "decimal", 38, 0, false, true, false, 0, 2 },
		{ 0x6c, "numeric", 38, 0, false, true, false, 0, 2 },
		{ 0x6e, "money", 19, 4, false, true, true, 0, 2 },
		{ 0x6f, "datetime", 23, 3, false, true, false, 0, 2 },
		{ 0x2f, "char", 255, 0, true, true, false, 0, 2 },
		{ 0x27, "varchar", 255, 0, true, true, false, 0, 2 },
		{ 0x2d, "binary", 255, 0, false, true, false, 0, 2 },
		{ 0x25, "varbinary", 255, 0, false, true, false, 0, 2 },
		{ 0x23, "text", Integer.MAX_VALUE, 0, true, true, false, 0, 1 },
		{ 0x22, "image", Integer.MAX_VALUE, 0, false, true, false, 0, 0 } };

	/**
	 * Create the database and its master data, and listen on 127.0.0.1.
	 *
	 * @param port the port, 0 for any free one
	 */
	public StandInServer(int port) throws IOException, SQLException
	{
		synchronized (StandInServer.class)
		{
			url = "jdbc:hsqldb:mem:standin" + (++databases);
		}
		admin = DriverManager.getConnection(url + ";sql.syntax_mss=true;hsqldb.tx=mvcc", "SA", "");
		Statement st = admin.createStatement();
		st.execute("ALTER CATALOG PUBLIC RENAME TO MASTER");
		st.execute("CREATE SCHEMA DBO");
		st.execute("SET DATABASE DEFAULT INITIAL SCHEMA DBO");
		st.execute("SET SCHEMA DBO");
		st.execute("CREATE TABLE sysprocesses (spid INT, program_name VARCHAR(30), hostname VARCHAR(30), loginame VARCHAR(30))");
		st.execute("CREATE TABLE spt_datatype_info (ss_dtype INT, type_name VARCHAR(30), data_precision INT, numeric_scale INT,"
			+ " case_sensitive BIT, nullable BIT, money BIT, unsigned_attribute INT, searchable INT)");
		st.execute("CREATE TABLE syscharsets (id INT, name VARCHAR(30))");
		st.execute("CREATE TABLE sysconfigures (config INT, value INT)");
		PreparedStatement ps = admin.prepareStatement("INSERT INTO spt_datatype_info VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
		for (Object[] type : kTypes)
		{
			for (int i = 0; i < type.length; i++)
				ps.setObject(i + 1, type[i]);
			ps.execute();
		}
		update("INSERT INTO syscharsets VALUES (?, ?)", 1, "iso_1");
		update("INSERT INTO sysconfigures VALUES (?, ?)", 131, 1);
		// Clients can connect only from this host, unlike SQL Server, which also accepts clients
		// from other hosts.
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/**
	 * Start a server that accepts clients in the background.
	 *
	 * @param port the port, 0 for any free one
	 */
	public static StandInServer start(int port) throws IOException, SQLException
	{
		StandInServer server = new StandInServer(port);
		Thread t = new Thread(server, "StandInServer");
		t.setDaemon(true);
		t.start();
		return server;
	}

	public int getPort()
	{
		return listener.getLocalPort();
	}

	/** Accept clients until the listener is closed. */
	public void run()
	{
		try
		{
			for (;;)
			{
				StandInSession session = new StandInSession(this, listener.accept());
				session.setDaemon(true);
				session.start();
			}
		}
		catch (IOException e)
		{
			/* the listener was closed */
		}
	}

	/** Run a statement of the master data, with the values given. */
	synchronized void update(String sql, Object... values) throws SQLException
	{
		PreparedStatement ps = admin.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			ps.setObject(i + 1, values[i]);
		ps.execute();
		ps.close();
	}

	/**
	 * Record a logged-in client in sysprocesses.
	 *
	 * @return its spid
	 */
	synchronized int register(String program, String host, String login) throws SQLException
	{
		update("INSERT INTO sysprocesses VALUES (?, ?, ?, ?)", nextSpid, program, host, login);
		return nextSpid++;
	}

	public static void main(String[] args) throws Exception
	{
		StandInServer server = new StandInServer(Integer.parseInt(args[0]));
		System.out.println("Stand-in SQL Server listening on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
