package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.Charset;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* Stand-in for Microsoft SQL Server 4.x/6.x, which can't be had here: the
* session of one client of StandInServer. It reads the client's TDS 4.2
* packets, runs the SQL on its own HSQLDB session, does itself the few
* T-SQL statements HSQLDB lacks, and answers in the tokens the driver reads.
* A client that logs in with Sybase's record is answered in Sybase's forms.
*/
class StandInSession extends Thread
{
	private static final String kQuoted = "'(?:[^']++|'')*+'";
	private static final String kLiteral = kQuoted + "|[-+.\\w]+";

	/** The statements of a batch, tried in this order; the last takes anything up to a ';'. */
	private static final Pattern[] kStatements = {
		Pattern.compile("declare\\s+(@\\w+)\\s+(double\\s+precision|\\w+)(?:\\s*\\(\\s*(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?\\))?", Pattern.CASE_INSENSITIVE),
		Pattern.compile("select\\s+(@\\w+)\\s*=\\s*(" + kLiteral + ")", Pattern.CASE_INSENSITIVE),
		Pattern.compile("exec(?:ute)?\\s+(?:(@\\w+)\\s*=\\s*)?([\\w.]+)((?:" + kQuoted + "|[^';])*+)", Pattern.CASE_INSENSITIVE),
		Pattern.compile("set\\s+(rowcount|textsize)\\s+(\\d+)", Pattern.CASE_INSENSITIVE),
		Pattern.compile("set\\s+quoted_identifier\\s+on", Pattern.CASE_INSENSITIVE),
		Pattern.compile("set\\s+transaction\\s+isolation\\s+level\\s+(read\\s+uncommitted|read\\s+committed|repeatable\\s+read|serializable|[013])", Pattern.CASE_INSENSITIVE),
		Pattern.compile("set\\s+implicit_transactions\\s+(on|off)", Pattern.CASE_INSENSITIVE),
		Pattern.compile("if\\s*\\(\\s*@@trancount\\s*>\\s*0\\s*\\)\\s*(commit|rollback)\\s+transaction", Pattern.CASE_INSENSITIVE),
		Pattern.compile("use\\s+(\\w+)", Pattern.CASE_INSENSITIVE),
		Pattern.compile("waitfor\\s+delay\\s+'(\\d+):(\\d+):(\\d+)'", Pattern.CASE_INSENSITIVE),
		Pattern.compile("raiserror\\s*\\(\\s*(" + kQuoted + "|\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)", Pattern.CASE_INSENSITIVE),
		Pattern.compile("(?:" + kQuoted + "|'[^']*+$|[^';]++)++") };

	/** What the SQL handed to HSQLDB has rewritten: quoted text is left alone. */
	private static final Pattern kRewrites = Pattern.compile(kQuoted + "|(@\\w+)|\\b0x([0-9a-fA-F]*)|\\b(\\w+)\\.\\.(?=\\w)");
	private static final Pattern kArgument = Pattern.compile("\\s*(" + kLiteral + "|@\\w+)(\\s+output)?\\s*", Pattern.CASE_INSENSITIVE);
	private static final LocalDate kDayZero = LocalDate.of(1900, 1, 1);

	private StandInServer server = null;
	private Socket socket = null;
	private DataInputStream in = null;
	private OutputStream out = null;
	private ByteArrayOutputStream reply = new ByteArrayOutputStream();
	private ByteArrayOutputStream outer = null;	// the reply while a token's body is written

	private Connection db = null;
	private String charset = "ISO-8859-1";
	private String database = "master";
	private int spid = 0;
	private int rowcount = 0;
	private int textsize = 0;
	private boolean attention = false;
	private boolean sybase = false;	// the client logged in with Sybase's record: protocol 1

	// the batch's variables: their declared types and the values assigned
	private Map<String, int[]> declared = new HashMap<String, int[]>();
	private Map<String, Object> variables = new HashMap<String, Object>();


	StandInSession(StandInServer server, Socket socket) throws IOException
	{
		this.server = server;
		this.socket = socket;
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = socket.getOutputStream();
	}


	/** Answer the client's messages until it goes. */
	public void run()
	{
		try
		{
			for (;;)
			{
				ByteArrayOutputStream message = new ByteArrayOutputStream();
				int type = readMessage(message);
				if (type == 2 && !login(message.toByteArray()))
					break;
				if (type == 1)
					batch(new String(message.toByteArray(), charset));
				// an attention with no batch running has nothing to stop
			}
		}
		catch (IOException e)
		{
			/* the client has gone */
		}
		finally
		{
			try
			{
				if (spid != 0)
					server.update("DELETE FROM sysprocesses WHERE spid = ?", spid);
				if (db != null)
					db.close();
				socket.close();
			}
			catch (Exception e)
			{
				/* nothing more to clean */
			}
		}
	}


	/**
	 * Read the packets of one message.
	 *
	 * @return the message type
	 */
	private int readMessage(ByteArrayOutputStream message) throws IOException
	{
		int type;
		int status;
		do
		{
			type = in.readUnsignedByte();
			status = in.readUnsignedByte();
			byte[] data = new byte[in.readUnsignedShort() - 8];
			in.readInt();
			in.readFully(data);
			message.write(data);
		}
		while ((status & 0x01) == 0);
		return type;
	}


	/** @return true once an attention has come from the client */
	private boolean attended() throws IOException
	{
		if (!attention && in.available() > 0)
			attention = readMessage(new ByteArrayOutputStream()) == 6;
		return attention;
	}


	/** Send the reply as packets of at most 512 bytes. */
	private void send() throws IOException
	{
		byte[] data = reply.toByteArray();
		reply.reset();
		int offset = 0;
		do
		{
			int length = Math.min(504, data.length - offset);
			boolean last = offset + length == data.length;
			out.write(new byte[] { 0x04, (byte) (last ? 1 : 0), (byte) ((length + 8) >> 8), (byte) (length + 8), 0, 0, 0, 0 });
			out.write(data, offset, length);
			offset += length;
		}
		while (offset < data.length);
		out.flush();
	}


	/** A field of the login record: 30 bytes, then its length. */
	private static String field(byte[] login, int offset)
	{
		return new String(login, offset, login[offset + 30] & 0xFF, Charset.forName("ISO-8859-1"));
	}


	/**
	 * Open an HSQLDB session for the login record's user.
	 *
	 * @return false if the login failed
	 */
	private boolean login(byte[] login) throws IOException
	{
		// Sybase's record asks for TDS 5.0, Microsoft's for 4.2
		sybase = login[0x1CA] == 5;
		String user = field(login, 0x1F);
		String name = field(login, 0x20D);
		if (!name.isEmpty() && Charset.isSupported(name))
			charset = name;
		try
		{
			db = DriverManager.getConnection(server.url, user.toUpperCase(), field(login, 0x3E));
			spid = server.register(field(login, 0x8C), field(login, 0x00), user);
		}
		catch (SQLException e)
		{
			message(4002, 1, 14, "Login failed for user '" + user + "'.");
			done(0xFD, 0x02, 0);
			send();
			return false;
		}
		beginToken();
		b(1);
		reply.write(new byte[] { 4, 2, 0, 0 });
		pascal("SQL Server");
		reply.write(new byte[] { 6, 0, 0, 0 });
		endToken(0xAD);
		environment(database);
		done(0xFD, 0, 0);
		send();
		return true;
	}


	/**
	 * Run the statements of a batch one after another, each answered in turn.
	 */
	private void batch(String sql) throws IOException
	{
		declared.clear();
		variables.clear();
		attention = false;

		List<Integer> kinds = new ArrayList<Integer>();
		List<MatchResult> statements = new ArrayList<MatchResult>();
		for (int at = 0; ; )
		{
			while (at < sql.length() && (Character.isWhitespace(sql.charAt(at)) || sql.charAt(at) == ';'))
				at++;
			if (at == sql.length())
				break;
			for (int kind = 0; kind < kStatements.length; kind++)
			{
				Matcher m = kStatements[kind].matcher(sql).region(at, sql.length());
				if (m.lookingAt())
				{
					kinds.add(kind);
					statements.add(m.toMatchResult());
					at = m.end();
					break;
				}
			}
		}

		for (int i = 0; i < statements.size() && !attended(); i++)
		{
			int more = (i < statements.size() - 1) ? 0x01 : 0;
			try
			{
				execute(kinds.get(i), statements.get(i), more);
			}
			catch (SQLException e)
			{
				// Error numbers and texts here are HSQLDB's own, unlike SQL Server's.
				message(Math.abs(e.getErrorCode()), 1, 16, e.getMessage());
				done(0xFD, 0x02 | more, 0);
			}
		}
		if (attention)
			done(0xFD, 0x20, 0);
		send();
	}


	/**
	 * Run one statement of a batch and write its answer.
	 *
	 * @param more 0x01 if other statements follow it
	 */
	private void execute(int kind, MatchResult m, int more) throws IOException, SQLException
	{
		// A "set quoted_identifier on" only gets a done token here and changes nothing, unlike SQL
		// Server, where double-quoted text then names an identifier.
		switch (kind)
		{
			case 0:	// declare @name type
				int precision = (m.group(3) != null) ? Integer.parseInt(m.group(3)) : 18;
				int scale = (m.group(4) != null) ? Integer.parseInt(m.group(4)) : 0;
				declared.put(m.group(1).toLowerCase(), column(declaredType(m.group(2)), precision, scale));
				return;
			case 1:	// select @name = value
				variables.put(m.group(1).toLowerCase(), value(m.group(2)));
				done(0xFD, 0x10 | more, 1);
				return;
			case 2:
				exec(m.group(1), m.group(2), m.group(3));
				done(0xFE, more, 0);
				return;
			case 3:	// set rowcount | textsize
				if (m.group(1).equalsIgnoreCase("rowcount"))
					rowcount = Integer.parseInt(m.group(2));
				else
					textsize = Integer.parseInt(m.group(2));
				break;
			case 5:
				String level = m.group(1).toLowerCase().replaceAll("\\s+", " ");
				db.setTransactionIsolation(level.matches("read uncommitted|0") ? Connection.TRANSACTION_READ_UNCOMMITTED
					: level.matches("read committed|1") ? Connection.TRANSACTION_READ_COMMITTED
					: level.equals("repeatable read") ? Connection.TRANSACTION_REPEATABLE_READ
					: Connection.TRANSACTION_SERIALIZABLE);
				break;
			case 6:	// implicit transactions on means no autocommit
				db.setAutoCommit(m.group(1).equalsIgnoreCase("off"));
				break;
			case 7:	// if (@@trancount > 0) commit | rollback transaction
				if (!db.getAutoCommit() && m.group(1).equalsIgnoreCase("commit"))
					db.commit();
				else if (!db.getAutoCommit())
					db.rollback();
				break;
			case 8:	// use name: the databases are HSQLDB schemas, master's is DBO
				db.createStatement().execute("SET SCHEMA " + (m.group(1).equalsIgnoreCase("master") ? "DBO" : m.group(1)));
				String old = database;
				database = m.group(1).toLowerCase();
				environment(old);
				break;
			case 9:	// waitfor delay 'hh:mm:ss', until an attention comes
				long end = System.currentTimeMillis() + 1000L * (3600 * Integer.parseInt(m.group(1))
					+ 60 * Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(3)));
				while (System.currentTimeMillis() < end && !attended())
					pause();
				if (attention)
					return;
				break;
			case 10:	// raiserror(text | number, severity, state)
				String text = m.group(1);
				int number = text.startsWith("'") ? 50000 : Integer.parseInt(text);
				int severity = Integer.parseInt(m.group(2));
				message(number, Integer.parseInt(m.group(3)), severity,
					text.startsWith("'") ? (String) value(text) : "User message " + number + ".");
				done(0xFD, ((severity > 10) ? 0x02 : 0) | more, 0);
				return;
			case 11:
				Statement st = db.createStatement();
				// This limits only the rows a query returns, unlike SQL Server, where set rowcount
				// also stops an update or delete after that many rows.
				st.setMaxRows(rowcount);
				if (st.execute(rewrite(m.group())))
					done(0xFD, 0x10 | more, result(st.getResultSet()));
				else
					done(0xFD, 0x10 | more, st.getUpdateCount());
				st.close();
				return;
		}
		done(0xFD, more, 0);
	}


	/** Sleep a little while a waitfor runs. */
	private static void pause()
	{
		try
		{
			Thread.sleep(10);
		}
		catch (InterruptedException e)
		{
			/* look again */
		}
	}


	/**
	 * exec [@status =] name arg, ... [@v output]: with a status variable,
	 * call the HSQLDB function name and send its value as the return
	 * status; else call the HSQLDB procedure name, send return status 0 and
	 * the output arguments.
	 */
	private void exec(String status, String name, String arguments) throws IOException, SQLException
	{
		List<String> args = new ArrayList<String>();
		Matcher a = Pattern.compile(kQuoted + "|[^',]++|,").matcher(arguments);
		StringBuilder arg = new StringBuilder();
		while (a.find())
		{
			if (a.group().equals(","))
			{
				args.add(arg.toString());
				arg.setLength(0);
			}
			else
				arg.append(a.group());
		}
		if (!arg.toString().trim().isEmpty() || !args.isEmpty())
			args.add(arg.toString());

		String call = "CALL " + rewrite(name) + "(" + "?, ".repeat(args.size()).replaceAll(", $", "") + ")";
		CallableStatement cs = db.prepareCall(call);
		List<String> outputs = new ArrayList<String>();
		for (int i = 0; i < args.size(); i++)
		{
			Matcher m = kArgument.matcher(args.get(i));
			if (!m.matches())
				throw new SQLException("Incorrect syntax near '" + args.get(i).trim() + "'.");
			String v = m.group(1).toLowerCase();
			if (m.group(2) != null)
				cs.registerOutParameter(i + 1, declared.get(v)[4]);
			if (m.group(2) == null || variables.containsKey(v))
				cs.setObject(i + 1, value(m.group(1)));
			outputs.add((m.group(2) != null) ? v : null);
		}

		if (status != null)
		{
			ResultSet rs = cs.executeQuery();
			rs.next();
			returnStatus(rs.getInt(1));
			return;
		}
		cs.execute();
		// The return status here is always 0, unlike SQL Server, which sends the value the
		// procedure's RETURN gives.
		returnStatus(0);
		for (int i = 0; i < outputs.size(); i++)
		{
			if (outputs.get(i) != null)
			{
				Object v = cs.getObject(i + 1);
				variables.put(outputs.get(i), v);
				beginToken();
				pascal(outputs.get(i));
				b(1);
				format(declared.get(outputs.get(i)));
				value(declared.get(outputs.get(i)), v);
				endToken(0xAC);
			}
		}
	}


	/** The java.sql.Types of a type name a DECLARE gives. */
	private static int declaredType(String name)
	{
		switch (name.toLowerCase().replaceAll("\\s+", " "))
		{
			case "tinyint": return Types.TINYINT;
			case "smallint": return Types.SMALLINT;
			case "int": return Types.INTEGER;
			case "bit": return Types.BIT;
			case "real": return Types.REAL;
			case "float":
			case "double precision": return Types.DOUBLE;
			case "decimal": return Types.DECIMAL;
			case "numeric": return Types.NUMERIC;
			case "char": return Types.CHAR;
			case "binary": return Types.BINARY;
			case "varbinary": return Types.VARBINARY;
			case "datetime": return Types.TIMESTAMP;
			default: return Types.VARCHAR;
		}
	}


	/** The value a literal, or a variable, of the batch stands for. */
	private Object value(String literal)
	{
		if (literal.startsWith("'"))
			return literal.substring(1, literal.length() - 1).replace("''", "'");
		if (literal.startsWith("@"))
			return variables.get(literal.toLowerCase());
		if (literal.equalsIgnoreCase("null"))
			return null;
		if (literal.regionMatches(true, 0, "0x", 0, 2))
			return HexFormat.of().parseHex(literal.substring(2));
		return new BigDecimal(literal);
	}


	/** A value as an HSQLDB literal. */
	private static String literal(Object v)
	{
		if (v == null)
			return "NULL";
		if (v instanceof Number || v instanceof Boolean)
			return v.toString();
		if (v instanceof byte[])
			return "X'" + HexFormat.of().formatHex((byte[]) v) + "'";
		return "'" + v.toString().replace("'", "''") + "'";
	}


	/**
	 * Make the SQL HSQLDB's: variables replaced by their values, 0x...
	 * literals written as X'...' and db..name as db.dbo.name.
	 */
	private String rewrite(String sql)
	{
		Matcher m = kRewrites.matcher(sql);
		StringBuffer result = new StringBuffer();
		while (m.find())
		{
			String r = m.group();
			if (m.group(1) != null && declared.containsKey(m.group(1).toLowerCase()))
				r = literal(variables.get(m.group(1).toLowerCase()));
			else if (m.group(2) != null)
				r = "X'" + m.group(2) + "'";
			else if (m.group(3) != null)
				r = m.group(3) + ".dbo.";
			m.appendReplacement(result, Matcher.quoteReplacement(r));
		}
		m.appendTail(result);
		return result.toString();
	}


	/**
	 * The TDS form of a column: { TDS type, size, precision, scale, java.sql.Types }.
	 */
	private static int[] column(int type, int precision, int scale)
	{
		switch (type)
		{
			case Types.TINYINT: return new int[] { 0x26, 1, 0, 0, type };
			case Types.SMALLINT: return new int[] { 0x26, 2, 0, 0, type };
			case Types.INTEGER: return new int[] { 0x26, 4, 0, 0, type };
			case Types.BIGINT: return new int[] { 0x6c, 17, 19, 0, type };
			case Types.BIT:
			case Types.BOOLEAN: return new int[] { 0x32, 1, 0, 0, type };
			case Types.REAL: return new int[] { 0x6d, 4, 0, 0, type };
			case Types.FLOAT:
			case Types.DOUBLE: return new int[] { 0x6d, 8, 0, 0, type };
			case Types.DECIMAL:
			case Types.NUMERIC:
				if (type == Types.DECIMAL && precision == 19 && scale == 4)
					return new int[] { 0x6e, 8, 19, 4, type };
				return new int[] { (type == Types.DECIMAL) ? 0x6a : 0x6c, 17, Math.min(precision, 38), scale, type };
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP: return new int[] { 0x6f, 8, 0, 0, type };
			case Types.CHAR: if (precision <= 255) return new int[] { 0x2f, precision, 0, 0, type };
			case Types.VARCHAR: if (precision <= 255) return new int[] { 0x27, precision, 0, 0, type };
				break;
			case Types.BINARY: if (precision <= 255) return new int[] { 0x2d, precision, 0, 0, type };
			case Types.VARBINARY: if (precision <= 255) return new int[] { 0x25, precision, 0, 0, type };
			case Types.LONGVARBINARY:
			case Types.BLOB: return new int[] { 0x22, Integer.MAX_VALUE, 0, 0, type };
		}
		return new int[] { 0x23, Integer.MAX_VALUE, 0, 0, type };
	}


	/**
	 * Send a result: column names (0xA0), their formats (0xA1), then the
	 * rows (0xD1); to Sybase, the row format (0xEE) with names and formats,
	 * an empty 0xAE, then the rows.
	 *
	 * @return the number of rows
	 */
	private int result(ResultSet rs) throws IOException, SQLException
	{
		ResultSetMetaData md = rs.getMetaData();
		int[][] columns = new int[md.getColumnCount()][];
		beginToken();
		if (sybase)
			s2(columns.length);
		for (int i = 0; i < columns.length; i++)
		{
			columns[i] = column(md.getColumnType(i + 1), md.getPrecision(i + 1), md.getScale(i + 1));
			pascal(md.getColumnLabel(i + 1));
			if (sybase)
			{
				b(0);	// status
				format(columns[i]);
				b(0);	// the last status byte
			}
		}
		endToken(sybase ? 0xEE : 0xA0);
		beginToken();
		if (!sybase)
			for (int[] c : columns)
				format(c);
		endToken(sybase ? 0xAE : 0xA1);
		int rows = 0;
		for (; rs.next() && !attended(); rows++)
		{
			b(0xD1);
			for (int i = 0; i < columns.length; i++)
				value(columns[i], rs.getObject(i + 1));
		}
		return rows;
	}


	/** Write a column's format as the driver's TdsColumnMetaData reads it. */
	private void format(int[] c)
	{
		i4(0);	// user type
		b(c[0]);
		if (c[0] == 0x23 || c[0] == 0x22)
		{
			i4(c[1]);
			s2(0);	// no table name
		}
		else if (c[0] != 0x32)
			b(c[1]);
		if (c[0] == 0x6a || c[0] == 0x6c)
		{
			b(c[2]);
			b(c[3]);
		}
	}


	/** Write a value as the driver's TdsEntry reads it: NULL as length 0. */
	private void value(int[] c, Object v) throws IOException
	{
		byte[] data = null;
		switch (c[0])
		{
			case 0x32:
				b((v instanceof Boolean) ? (((Boolean) v) ? 1 : 0) : (v != null && ((Number) v).intValue() != 0) ? 1 : 0);
				return;
			case 0x26:
				data = (v == null) ? null : lsb(((Number) v).longValue(), c[1]);
				break;
			case 0x6d:
				data = (v == null) ? null : (c[1] == 4) ? lsb(Float.floatToIntBits(((Number) v).floatValue()), 4)
					: lsb(Double.doubleToLongBits(((Number) v).doubleValue()), 8);
				break;
			case 0x6e:
				if (v != null)
				{
					long money = new BigDecimal(v.toString()).movePointRight(4).longValue();
					data = new byte[8];
					System.arraycopy(lsb(money >> 32, 4), 0, data, 0, 4);
					System.arraycopy(lsb(money, 4), 0, data, 4, 4);
				}
				break;
			case 0x6a:
			case 0x6c:
				if (v != null)
				{
					BigInteger unscaled = new BigDecimal(v.toString()).setScale(c[3], BigDecimal.ROUND_HALF_UP).unscaledValue();
					byte[] magnitude = unscaled.abs().toByteArray();
					data = new byte[magnitude.length + 1];
					// protocol 1: 1 is negative, most significant byte first; protocol 2: 0 is negative, least first
					data[0] = (byte) (((unscaled.signum() < 0) == sybase) ? 1 : 0);
					for (int i = 0; i < magnitude.length; i++)
						data[i + 1] = magnitude[sybase ? i : magnitude.length - 1 - i];
				}
				break;
			case 0x6f:
				if (v != null)
				{
					LocalDateTime t = (v instanceof java.sql.Timestamp) ? ((java.sql.Timestamp) v).toLocalDateTime()
						: (v instanceof java.sql.Date) ? ((java.sql.Date) v).toLocalDate().atStartOfDay()
						: kDayZero.atTime(((java.sql.Time) v).toLocalTime());
					data = new byte[8];
					System.arraycopy(lsb(ChronoUnit.DAYS.between(kDayZero, t.toLocalDate()), 4), 0, data, 0, 4);
					System.arraycopy(lsb(Math.round(t.toLocalTime().toNanoOfDay() * 3 / 1e7), 4), 0, data, 4, 4);
				}
				break;
			case 0x2d:
			case 0x25:
			case 0x22:
				data = (byte[]) v;
				break;
			default:
				// SQL Server 6.x sends an empty string as one space
				data = (v == null) ? null : (v.toString().isEmpty() ? " " : v.toString()).getBytes(charset);
		}
		if (c[0] == 0x23 || c[0] == 0x22)
		{
			if (data == null)
			{
				b(0);
				return;
			}
			int length = (textsize > 0) ? Math.min(textsize, data.length) : data.length;
			b(16);
			reply.write(new byte[16 + 8]);	// text pointer and timestamp
			i4(length);
			reply.write(data, 0, length);
			return;
		}
		if (data == null)
		{
			b(0);
			return;
		}
		int length = Math.min(255, data.length);
		b(length);
		reply.write(data, 0, length);
	}


	/** @return the low bytes of n, least significant first */
	private static byte[] lsb(long n, int bytes)
	{
		byte[] data = new byte[bytes];
		for (int i = 0; i < bytes; i++)
			data[i] = (byte) (n >> (8 * i));
		return data;
	}


	/** Send a message (0xAA, to Sybase 0xE5): the driver makes severity 11 and up an exception. */
	private void message(int number, int state, int severity, String text) throws IOException
	{
		beginToken();
		i4(number);
		b(state);
		b(severity);
		if (sybase)
		{
			pascal("");	// no SQL state
			reply.write(new byte[] { 0, 1, 0 });
		}
		byte[] t = text.getBytes(charset);
		s2(t.length);
		reply.write(t);
		pascal("STANDIN");
		pascal("");
		s2(1);
		endToken(sybase ? 0xE5 : 0xAA);
	}


	/** Send an environment change (0xE3) of the current database. */
	private void environment(String old) throws IOException
	{
		beginToken();
		b(1);
		pascal(database);
		pascal(old);
		endToken(0xE3);
	}


	private void returnStatus(int status)
	{
		b(0x79);
		i4(status);
	}


	/**
	 * Send a done token.
	 *
	 * @param token 0xFD, or 0xFE in a procedure
	 * @param status 0x01 more follows, 0x02 error, 0x10 count valid, 0x20 attention
	 */
	private void done(int token, int status, int count)
	{
		b(token);
		s2(status);
		s2(0);
		i4(count);
	}


	/** Write what follows into a token's body, until endToken. */
	private void beginToken()
	{
		outer = reply;
		reply = new ByteArrayOutputStream();
	}


	/** Write the token: its type, the length of its body, the body. */
	private void endToken(int token) throws IOException
	{
		byte[] body = reply.toByteArray();
		reply = outer;
		b(token);
		s2(body.length);
		reply.write(body);
	}


	private void b(int v)
	{
		reply.write(v);
	}


	private void s2(int v)
	{
		reply.write(v);
		reply.write(v >> 8);
	}


	private void i4(int v)
	{
		s2(v);
		s2(v >> 16);
	}


	private void pascal(String s) throws IOException
	{
		byte[] data = (s != null) ? s.getBytes(charset) : new byte[0];
		b(data.length);
		reply.write(data);
	}
}
