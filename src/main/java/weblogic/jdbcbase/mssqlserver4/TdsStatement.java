package weblogic.jdbcbase.mssqlserver4;

import com.bea.utils.misc.ProcessManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;

import weblogic.jdbcbase.common4.util.Day;
import weblogic.version;

public abstract class TdsStatement extends BaseHandler implements Statement, ITdsStatement
{

  // text size used when no field size limit is requested
  private static int kHugeFieldSize = 0x6400000;
  private int maxFieldSize = 0;
  private int maxRows = 0;

  // protocol conversation status
  protected static final int kResultMetadataHeader = 0xee;
  protected static final int kResultMetadataExtrasHeader = 0xae;
  protected static final int kResultDataRowHeader = 0xd1;
  protected static final int kResultUpdateCountHeader = 0xfd;
  protected static final int kProcedureStatusHeader = 0xff;
  protected static final int kProcedureOutParameterHeader = 0xac;
  protected static final int kProcedureResultHeader = 0x79;
  protected static final int kProcedureUpdateCountHeader = 0xfe;
  protected static final int kWarningHeader = 0xe5;
  protected static final int kStatusHeader = 0xe3;

  protected boolean enableEscapeProcessing = true;

  // Microsoft and Sybase use different values to indicate these kinds of
  // messages in the TDS protocol.

  protected static final int kMsResultMetadataHeader = 0xa0;
  protected static final int kMsResultMetadataExtrasHeader = 0xa1;
  protected static final int kMsProcedureStatusHeader = 0x7c;
  protected static final int kMsForBrowseTableInfoHeader = 0xa4;
  protected static final int kMsForBrowseColumnInfoHeader = 0xa5;
  protected static final int kMsWarningHeader = 0xaa;

  // some special messages

  protected static final int kErrorLoginFailed = 4002;
  protected static final int kErrorDeadlockVictim = 1205;

  // State to maintain the ping-pong conversation with the server

  protected TdsConnection connection = null;
  protected TdsInputStream reply = null;
  protected ITdsResultSet result = null;
  protected int count = -1;
  protected int skipUpdateCounts = 0;
  protected int exceptionSeverity = 11;
  protected String encoding = null;

  private int queryTimeout = 0;

  // cached values for use to compute timestamps

  private static volatile Day day = null;

  protected String sql = null;
  protected Vector parameters = new Vector();
  protected ITdsResultSet outResults = null;
  protected boolean needsResult = false;

  public static boolean interpBytesAsString = false;

  static final short kLoginTdsType = 0x200;

  protected static byte [] sybaseTdsData;
  static
  {
    sybaseTdsData = new byte[589];
    sybaseTdsData[0x1F] = (byte) (0x73);
    sybaseTdsData[0x20] = (byte) (0x61);
    sybaseTdsData[0x3D] = (byte) (0x02);
    sybaseTdsData[0x5D] = (byte) (0x32);
    sybaseTdsData[0x5E] = (byte) (0x31);
    sybaseTdsData[0x5F] = (byte) (0x38);
    sybaseTdsData[0x7B] = (byte) (0x03);
    sybaseTdsData[0x7C] = (byte) (0x03);
    sybaseTdsData[0x7D] = (byte) (0x01);
    sybaseTdsData[0x7E] = (byte) (0x06);
    sybaseTdsData[0x7F] = (byte) (0x0A);
    sybaseTdsData[0x80] = (byte) (0x09);
    sybaseTdsData[0x81] = (byte) (0x01);
    sybaseTdsData[0x82] = (byte) (0x01);
    sybaseTdsData[0xC9] = (byte) (0x0C);
    sybaseTdsData[0x1C9] = (byte) (0x02);
    sybaseTdsData[0x1CA] = (byte) (0x05);
    sybaseTdsData[0x1CE] = (byte) (0x43);
    sybaseTdsData[0x1CF] = (byte) (0x54);
    sybaseTdsData[0x1D0] = (byte) (0x2D);
    sybaseTdsData[0x1D1] = (byte) (0x4C);
    sybaseTdsData[0x1D2] = (byte) (0x69);
    sybaseTdsData[0x1D3] = (byte) (0x62);
    sybaseTdsData[0x1D4] = (byte) (0x72);
    sybaseTdsData[0x1D5] = (byte) (0x61);
    sybaseTdsData[0x1D6] = (byte) (0x72);
    sybaseTdsData[0x1D7] = (byte) (0x79);
    sybaseTdsData[0x1D8] = (byte) (0x0A);
    sybaseTdsData[0x1D9] = (byte) (0x05);
    sybaseTdsData[0x1DE] = (byte) (0x0D);
    sybaseTdsData[0x1DF] = (byte) (0x11);
    sybaseTdsData[0x1E0] = (byte) (0x75);
    sybaseTdsData[0x1E1] = (byte) (0x73);
    sybaseTdsData[0x1E2] = (byte) (0x5F);
    sybaseTdsData[0x1E3] = (byte) (0x65);
    sybaseTdsData[0x1E4] = (byte) (0x6E);
    sybaseTdsData[0x1E5] = (byte) (0x67);
    sybaseTdsData[0x1E6] = (byte) (0x6C);
    sybaseTdsData[0x1E7] = (byte) (0x69);
    sybaseTdsData[0x1E8] = (byte) (0x73);
    sybaseTdsData[0x1E9] = (byte) (0x68);
    sybaseTdsData[0x1FE] = (byte) (0x0A);
    sybaseTdsData[0x20D] = (byte) (0x63);
    sybaseTdsData[0x20E] = (byte) (0x70);
    sybaseTdsData[0x20F] = (byte) (0x38);
    sybaseTdsData[0x210] = (byte) (0x35);
    sybaseTdsData[0x211] = (byte) (0x30);
    sybaseTdsData[0x22B] = (byte) (0x05);
    sybaseTdsData[0x22D] = (byte) (0x35);
    sybaseTdsData[0x22E] = (byte) (0x31);
    sybaseTdsData[0x22F] = (byte) (0x32);
    sybaseTdsData[0x233] = (byte) (0x03);
    sybaseTdsData[0x238] = (byte) (0xE2);
    sybaseTdsData[0x239] = (byte) (0x12);
    sybaseTdsData[0x23B] = (byte) (0x01);
    sybaseTdsData[0x23C] = (byte) (0x07);
    sybaseTdsData[0x23D] = (byte) (0x03);
    sybaseTdsData[0x23E] = (byte) (0x6D);
    sybaseTdsData[0x23F] = (byte) (0x7F);
    sybaseTdsData[0x240] = (byte) (0xFF);
    sybaseTdsData[0x241] = (byte) (0xFF);
    sybaseTdsData[0x242] = (byte) (0xFF);
    sybaseTdsData[0x243] = (byte) (0xFE);
    sybaseTdsData[0x244] = (byte) (0x02);
    sybaseTdsData[0x245] = (byte) (0x07);
    sybaseTdsData[0x248] = (byte) (0x0A);
    sybaseTdsData[0x249] = (byte) (0x68);
  }

  protected static byte [] microsoftTdsData;
  static
  {
    microsoftTdsData = new byte[572];
    microsoftTdsData[0x1F] = (byte) (0x73);
    microsoftTdsData[0x20] = (byte) (0x61);
    microsoftTdsData[0x3D] = (byte) (0x02);
    microsoftTdsData[0x5D] = (byte) (0x30);
    microsoftTdsData[0x5E] = (byte) (0x30);
    microsoftTdsData[0x5F] = (byte) (0x30);
    microsoftTdsData[0x60] = (byte) (0x30);
    microsoftTdsData[0x61] = (byte) (0x30);
    microsoftTdsData[0x62] = (byte) (0x30);
    microsoftTdsData[0x63] = (byte) (0x38);
    microsoftTdsData[0x64] = (byte) (0x39);
    microsoftTdsData[0x76] = (byte) (0xA0);
    microsoftTdsData[0x77] = (byte) (0x24);
    microsoftTdsData[0x78] = (byte) (0x6A);
    microsoftTdsData[0x7A] = (byte) (0xAA);
    microsoftTdsData[0x7B] = (byte) (0x08);
    microsoftTdsData[0x7C] = (byte) (0x03);
    microsoftTdsData[0x7D] = (byte) (0x01);
    microsoftTdsData[0x7E] = (byte) (0x06);
    microsoftTdsData[0x7F] = (byte) (0x0A);
    microsoftTdsData[0x80] = (byte) (0x09);
    microsoftTdsData[0x81] = (byte) (0x01);
    microsoftTdsData[0x82] = (byte) (0x01);
    //  these next 16 bytes say
    //  Microsoft ISQL/w
    microsoftTdsData[0x8C] = (byte) (0x4D);
    microsoftTdsData[0x8D] = (byte) (0x69);
    microsoftTdsData[0x8E] = (byte) (0x63);
    microsoftTdsData[0x8F] = (byte) (0x72);
    microsoftTdsData[0x90] = (byte) (0x6F);
    microsoftTdsData[0x91] = (byte) (0x73);
    microsoftTdsData[0x92] = (byte) (0x6F);
    microsoftTdsData[0x93] = (byte) (0x66);
    microsoftTdsData[0x94] = (byte) (0x74);
    microsoftTdsData[0x95] = (byte) (0x20);
    microsoftTdsData[0x96] = (byte) (0x49);
    microsoftTdsData[0x97] = (byte) (0x53);
    microsoftTdsData[0x98] = (byte) (0x51);
    microsoftTdsData[0x99] = (byte) (0x4C);
    microsoftTdsData[0x9A] = (byte) (0x2F);
    microsoftTdsData[0x9B] = (byte) (0x77);

    microsoftTdsData[0xAA] = (byte) (0x10);
    microsoftTdsData[0x1C9] = (byte) (0x02);
    microsoftTdsData[0x1CA] = (byte) (0x04);
    microsoftTdsData[0x1CB] = (byte) (0x02);
    microsoftTdsData[0x1CE] = (byte) (0x4D);
    microsoftTdsData[0x1CF] = (byte) (0x53);
    microsoftTdsData[0x1D0] = (byte) (0x44);
    microsoftTdsData[0x1D1] = (byte) (0x42);
    microsoftTdsData[0x1D2] = (byte) (0x4C);
    microsoftTdsData[0x1D3] = (byte) (0x49);
    microsoftTdsData[0x1D4] = (byte) (0x42);
    microsoftTdsData[0x1D8] = (byte) (0x07);
    microsoftTdsData[0x1D9] = (byte) (0x06);
    microsoftTdsData[0x1DE] = (byte) (0x0D);
    microsoftTdsData[0x1DF] = (byte) (0x11);
    microsoftTdsData[0x1FF] = (byte) (0x01);

    microsoftTdsData[0x22D] = (byte) (0x30);
    microsoftTdsData[0x22E] = (byte) (0x30);
    microsoftTdsData[0x22F] = (byte) (0x30);

    microsoftTdsData[0x233] = (byte) (0x03);
  }

  /**
   * Virtual method to produce an alternative escape clause string if this
   * subclass wants to. This was needed for TdsCallableStatement.
   */

  protected String 
  callableStatementExecute (String sql, ITdsStatement s,
      int handlerProtocol)
  {
    return sql;
  }

  /**
   * Cancels the statement midway through a ping-pong exchange with
   * the database. This allows one thread to cancel the action of
   * another.
   * @exception SQLException Database access error
   */

  public void cancel() throws SQLException
  {
    try {
      // Sends a packet of type 0x600 on the outgoing pipeline without registering for a reply.
      // This lets another thread interrupt a running exchange.
      TdsOutputStream out = new TdsOutputStream(this,
          (short) 0x600,
          encoding, TdsOutputStream.kDefaultPacketSize,
          queryTimeout, connection);
      connection.registerOutgoingPipeline(out);
      out.close();
    }
    catch (IOException iex)
    {
      throw new TdsException(iex);
    }
  }

  /**
   * Clear the current parameters before starting more --
   * i.e., make them available for garbage collection.
   */

  public void clearParameters() throws SQLException
  {
    parameters.removeAllElements();
  }

  /**
   * Clears the results of the statement, discarding them if necessary.
   * This includes discarding all result sets.
   * @exception SQLException A database access error
   */

  protected void clearResults() throws SQLException
  {

    // discard all the result sets so a next statement will not get confused

    boolean foundRowSet = true;
    // Keeps advancing as long as a step yields either a result set or an update count. It stops
    // only when both are absent, so nothing from the last execution is left in the stream.
    while (foundRowSet)
    {
      foundRowSet = getMoreResults();
      if (!foundRowSet && 
          getUpdateCount() != -1) foundRowSet = true;
    }

    try
    {
      // Failures while closing are ignored; the reply is dropped regardless.
      if (reply != null) reply.close();
    }
    catch (Exception e)
    {
    }
    reply = null;
  }

  /**
   * In many JDBC drivers, this method releases the resources
   * associated with the statement. In this driver,
   * it is simply re-used and only used here to discard the
   * results of the last query execution.
   * @exception SQLException Database access error
   */

  public void close() throws SQLException
  {

    if (!isClosed())
    {
      try
      {
        if (reply != null) reply.close();
      }
      catch (IOException e)
      {
        DriverManager.println("Statement.close - closing the stream raised this exception "+e);
      }
      reply = null;
      result = null;
      count = -1;
      super.close();
    }
  }

  /**
   * If escape processing is enabled and the query contains parameter
   * markers, builds a stream that substitutes the current parameters
   * into the query.
   * @param orig The query string
   * @return The newly created input stream, or null if nothing needs
   * substituting
   * @exception SQLException Presumably a syntax error in the escape sequence
   */

  protected TdsPreparedInputStream 
  doEscapeProcessing (String orig) throws SQLException
  {
    if (!enableEscapeProcessing) return null;
    // Returns null when no "?" is found, and the statement is then sent as plain text.
    if (BaseString.indexOf(orig, "?", 0, true) != -1)
    {
      return new TdsPreparedInputStream(orig, parameters, encoding);
    }
    return null;
  }

  /**
   * Execute a statement that is parametrized. This executes the
   * commands and returns true if it generated a result set.
   */

  public boolean execute() throws SQLException
  {

    // count the number of result sets we need to find before we find the
    // one with the data that the user asked for

    skipUpdateCounts = 0;
    // Each predeclared parameter produces one update count ahead of the real results. The number
    // counted here tells getMoreResults how many to swallow.
    for (int i = 0; i < parameters.size(); i++)
    {
      TdsParameter parameter = (TdsParameter) parameters.elementAt(i);
      if (parameter != null && parameter.isPredeclared())
      {
        ++skipUpdateCounts;
      }
    }

    return execute(sql);
  }

  /**
   * Executes the statement given. This is done one of two ways, according
   * to the configuration: If this subclass has implemented the escape
   * processing for database-specific behaviors, parse out the escape clause
   * and parameterize the statement to generate the result we want.
   */

  public synchronized boolean execute(String orig) throws SQLException
  {

    try
    {

      // check whether we want to replace the whole statement string
      // because this is a version of Statement that manages callable
      // statement parameters for stored procedures

      orig = callableStatementExecute(orig, this, handlerProtocol);

      // just in case a previous Statement.execute() killed us

      setMaxRows(maxRows);

      // send the statement to the server

      closed = false;
      // Escape translation and parameter substitution happen only when escape processing is on.
      // Otherwise the text is sent exactly as given.
      String nativeSQL = enableEscapeProcessing ?
        connection.nativeSQL(orig) : orig;
      TdsPreparedInputStream str = doEscapeProcessing(nativeSQL);

      TdsOutputStream out = new TdsOutputStream(this,
          (short) 0x100,
          encoding, connection.getPacketSize(),
          queryTimeout, connection);

      // The reply stream is registered before the request is written so the response can be read
      // back through it.
      reply = connection.registerPipeline(out);
      if (str != null)
      {
        out.writeStream(str);
      }
      else
      {
        out.writeString(nativeSQL);
      }
      out.close();

      // wait for the initial results, if any
      // return if we have output results or if we have a resultset

      return getMoreResults();
    }
    catch (IOException e)
    {
      throw new TdsException(e);
    }
    catch (SQLException e)
    {
      throw e;
    }
  }

  /**
   * Executes the prepared statement as a query.
   * @return ResultSet
   */
  public ResultSet executeQuery() throws SQLException
  {
    return executeQuery(sql);
  }

  /**
   * Executes the command and skips update counts until a result set
   * is found.
   * @return ResultSet
   * @param orig the command to execute
   * @exception SQLException Database access error, or no result set produced
   */
  public synchronized ResultSet executeQuery(String orig)
  throws SQLException
  {

    boolean result = execute(orig);
    // Moves past update counts until a result set appears. It fails if the results run out without
    // one.
    while (!result)
    {
      if (getUpdateCount() == -1)
      {
        String msg = "Statement.executeQuery - No result sets were produced by '"+
          orig+"'";
        throw new TdsException(msg);
      }
      else
      {
        result = getMoreResults();
      }
    }

    return getResultSet();
  }

  /**
   * Execute a parameterized statement which does not return anything. This
   * just calls the other version of the function after setting the sql
   * parameter.
   * @exception SQLException A database access error
   */

  public int executeUpdate() throws SQLException
  {
    // count the number of rows we'll skip

    skipUpdateCounts = 0;
    for (int i = 0; i < parameters.size(); i++)
    {
      TdsParameter parameter = (TdsParameter) parameters.elementAt(i);
      if (parameter != null && parameter.isPredeclared())
      {
        ++skipUpdateCounts;
      }
    }

    return executeUpdate(sql);
  }

  /**
   * This executes a generic statement that does not return a result set.
   * In this driver, this parse result messages from the response message
   * looking for update counts. If a result set is found without an update
   * count, zero is returned.
   * @exception SQLException A database access error
   */

  public synchronized int executeUpdate(String orig) throws SQLException
  {
    boolean result = execute(orig);
    // If a result set is found with no update count attached, 0 is returned instead of a count.
    while (result)
    {
      if (getUpdateCount() == -1)
      {
        return 0;
      }
      else
      {
        result = getMoreResults();
      }
    }

    return getUpdateCount();
  }

  /**
   * Get an output parameter value as a NUMERIC.
   * @param columnIndex  Index of the value to get
   * @param scale  Scale of the result
   * @return value of NUMERIC if found
   */

  public BigDecimal getBigDecimal(int columnIndex, int scale)
  throws SQLException
  {
    clearResults();
    return outResults.getBigDecimal(columnIndex, scale);
  }

  /**
   * Get an output parameter value as a BIT.
   * @param columnIndex  Index of the value to get
   * @return value of BIT if found
   * @exception SQLException A database access error
   */
  public boolean getBoolean(int columnIndex) throws SQLException
  {
    clearResults();
    return outResults.getBoolean(columnIndex);
  }

  /**
   * Get an output parameter value as a TINYINT.
   * @param columnIndex  Index of the value to get
   * @return value of TINYINT if found
   * @exception SQLException A database access error
   */
  public byte getByte(int columnIndex) throws SQLException
  {
    clearResults();
    return outResults.getByte(columnIndex);
  }

  /**
   * Get an output parameter value as a BINARY.
   * @param columnIndex  Index of the value to get
   * @return value of VARBINARY
   * @exception SQLException A database access error
   */
  public byte[] getBytes(int columnIndex) throws SQLException
  {
    clearResults();
    return outResults.getBytes(columnIndex);
  }

  /**
   * Get an output parameter value as a DATE.
   * @param columnIndex  Index of the value to get
   * @return value of DATE, if found
   * @exception SQLException A database access error
   */
  public Date getDate(int columnIndex) throws SQLException
  {
    clearResults();
    return outResults.getDate(columnIndex);
  }

  /**
   * Get an output parameter value as a DOUBLE.
   * @param columnIndex  Index of the value to get
   * @return value of DOUBLE if found
   * @exception SQLException A database access error
   */
  public double getDouble(int columnIndex) throws SQLException
  {
    clearResults();
    return outResults.getDouble(columnIndex);
  }

  /**
   * Get an output parameter value as a REAL.
   * @param columnIndex  Index of the value to get
   * @return value of FLOAT if found
   * @exception SQLException A database access error
   */
  public float getFloat(int columnIndex) throws SQLException
  {
    clearResults();
    return outResults.getFloat(columnIndex);
  }

  /**
   * Get an output parameter value as an INTEGER.
   * @param columnIndex  Index of the value to get
   * @return value of INTEGER if found
   * @exception SQLException A database access error
   */
  public int getInt(int columnIndex) throws SQLException
  {
    clearResults();
    return outResults.getInt(columnIndex);
  }

  /**
   * Returns the SQL statement which counts the connections this
   * application has open on a SQL server.
   * @return the SQL query which operates against master.dbo.sysprocesses
   */

  public String getLicenseCountQuery()
  {
    // Counts server processes whose program name starts with the same prefix and license string
    // that the login writes.
    return "select count(*) from master.dbo.sysprocesses"+
      " where program_name like '"+getProgName()+getLicenseStr()+"%'";
  }

  protected String getLicenseStr()
  {
    String secname = BaseConnection.ocifileprop;

    Properties pi = new Properties();
    pi.put("product",version.getPLInfo()[0]);
    pi.put("release",version.getPLInfo()[1]);
    pi.put("component",secname);
    pi.put("ip", "");

    String cifr;
    try
    {
      // Any failure while getting the signature gives an empty license string. Otherwise the first
      // 15 characters are used.
      cifr = ProcessManager.memCheck(pi).getSignature();
    }
    catch (Exception e)
    {
      cifr = null;
    }

    if (cifr == null)
      cifr = "";
    else
      cifr = cifr.substring(0,15);
    return cifr;
  }

  /**
   * Get an output parameter value as a BIGINT.
   * @param columnIndex  Index of the value to get
   * @return value of BIGINT if found
   * @exception SQLException A database access error
   */
  public long getLong(int columnIndex) throws SQLException
  {
    clearResults();
    return outResults.getLong(columnIndex);
  }

  /**
   * For varbinary fields, we will cap the number we retrieve.
   * @return the field size limit, or 0 if there is no limit
   * @exception SQLException A database access error
   */
  public int getMaxFieldSize() throws SQLException
  {
    // setMaxFieldSize stores kHugeFieldSize in place of 0, so it is mapped back to 0 ("no limit")
    // here.
    return (maxFieldSize != kHugeFieldSize) ? maxFieldSize : 0;
  }

  public int getMaxRows() throws SQLException
  {
    return maxRows;
  }

  /**
   * Moves to the next result in the list. This can be used when there
   * are multiple result sets
   * @return This is true if the next result set exists.
   * @exception SQLException A database access error
   */
  public synchronized boolean getMoreResults() throws SQLException
  {

    complainIfClosed();
    try
    {

      if (result != null)
      {
        result.close();
        result = null;
      }
      count = -1;

      // advance until we find a result set

      ITdsResultSetMetaData metaData = null;
      ITdsResultSet recordSet = null;

      for (;;)
      {

        if (reply == null) return false;

        // The header byte is only peeked at and pushed back, because each parse method begins by
        // skipping its own header byte. End of stream closes the reply, and every later call then
        // returns false straight away.
        int header = reply.read();
        if (header == -1)
        {
          reply.close();
          reply = null;
          return false;
        }
        reply.unread(header);

        switch (header)
        {
          case kResultUpdateCountHeader:

            // A count of -1 means the server reported no count. If a result set was opened earlier
            // in this call, that set is returned and the count stays readable. Otherwise the first
            // skipUpdateCounts counts are thrown away, one for each predeclared parameter, and the
            // next count ends the call with false.
            int updateCount = parseResultUpdateCount();
            if (updateCount != -1)
            {
              count = updateCount;
              if (recordSet != null)
              {
                result = recordSet;
                return true;
              }
              else
              {
                if (skipUpdateCounts > 0)
                {
                  --skipUpdateCounts;
                  count = -1;
                }
                else
                {
                  return false;
                }
              }
            }
            break;

          case kProcedureResultHeader:
            int res = parseProcedureResult();
            setProcedureResult(res);
            break;

          case kStatusHeader:
            parseStatus();
            break;

          case kProcedureStatusHeader:
            parseProcedureStatus();
            if (recordSet != null)
            {
              result = recordSet;
              return true;
            }
            break;

          case kWarningHeader:
            parseWarning();
            break;

          case kProcedureOutParameterHeader:
            TdsEntry entry = parseProcedureOutParameter();
            setProcedureOutParameter(entry);
            break;

          case kProcedureUpdateCountHeader:

            // Follows the same rules as the result update count above.
            updateCount = parseProcedureUpdateCount();
            if (updateCount != -1)
            {
              count = updateCount;
              if (recordSet != null)
              {
                result = recordSet;
                return true;
              }
              else
              {
                if (skipUpdateCounts > 0)
                {
                  --skipUpdateCounts;
                  count = -1;
                }
                else
                {
                  return false;
                }
              }
            }
            break;

          // Builds the result set but keeps reading. It is handed out only when a data row, an
          // update count or a procedure status follows.
          case kResultMetadataHeader:
            metaData = makeResultSetMetaData(reply, encoding);
            recordSet = makeResultSet(metaData, reply, maxRows);
            recordSet.setProtocol(handlerProtocol);
            break;

          // The first data row makes the pending record set the current result. The row itself
          // stays in the stream for the result set to read.
          case kResultDataRowHeader:
            result = recordSet;
            return true;

          case kMsWarningHeader:
            parseMsWarning();
            break;

          case kMsResultMetadataHeader:
            metaData = makeResultSetMetaData(reply, encoding);
            recordSet = makeResultSet(metaData, reply, maxRows);
            recordSet.setProtocol(handlerProtocol);
            break;

          case kResultMetadataExtrasHeader:
            // Uses the metadata from a metadata header read earlier in this same call.
            metaData.parseExtras(reply);
            break;

          case kMsProcedureStatusHeader:
            parseMsProcedureStatus();
            if (recordSet != null)
            {
              result = recordSet;
              return true;
            }
            break;

          default:
            // Unknown headers are skipped a packet at a time rather than parsed.
            reply.skipPacket();
        }
      }
    }
    catch (IOException e)
    {
      // After an I/O failure the stream position is unknown, so the server is asked to cancel
      // before the error is raised.
      cancel();
      throw new TdsException(e);
    }
  }

  /**
   * Get an output parameter value of any type.
   * @param columnIndex  Index of the value to get
   * @return value of field
   * @exception SQLException A database access error
   */
  public Object getObject(int columnIndex) throws SQLException
  {
    clearResults();
    return outResults.getObject(columnIndex);
  }

  /**
   * Returns the prefix of the program name sent to the server at login
   * and used by the license count query.
   */

  protected String getProgName()
  {
    return "WL ";
  }

  /**
   * Returns the query timeout. The default is 0.
   * @return the query timeout
   */
  public int getQueryTimeout() throws SQLException
  {
    return (this.queryTimeout);
  }

  /**
   * Get the result set
   * @return ResultSet
   */
  public ResultSet getResultSet()
  {
    return result;
  }

  /**
   * Get an output parameter value as a SMALLINT.
   * @param columnIndex  Index of the value to get
   * @return value of SMALLINT if found
   * @exception SQLException A database access error
   */
  public short getShort(int columnIndex) throws SQLException
  {
    clearResults();
    return outResults.getShort(columnIndex);
  }

  /**
   * Get an output parameter value as a CHAR.
   * @param columnIndex  Index of the value to get
   * @return value of CHAR if found
   * @exception SQLException A database access error
   */
  public String getString(int columnIndex) throws SQLException
  {
    clearResults();
    return outResults.getString(columnIndex);
  }

  public Time getTime(int columnIndex) throws SQLException
  {
    clearResults();
    return outResults.getTime(columnIndex);
  }

  /**
   * Get an output parameter value as a Timestamp.
   * @param columnIndex  Index of the value to get
   * @return value TS if found
   * @exception SQLException A database access error
   */
  public Timestamp getTimestamp(int columnIndex) throws SQLException
  {
    clearResults();
    return outResults.getTimestamp(columnIndex);
  }

  /**
   * This method converts a day count (which dates from January 1, 1900)
   * plus time fields into the equivalent Java Timestamp object.
   */

  protected static Timestamp
  getTimestampFrom (long days, 
      long hours, long minutes, 
      long seconds, long subseconds)
  {
    // The shared Day is created lazily, with a second check under the class lock so two threads
    // cannot both create it.
    if (day == null)
    {
      synchronized (TdsStatement.class)
      {
        if (day == null)
        {
          day = new Day(1900,1,1);
        }
      }
    }

    Timestamp datetime = null;
    // The one Day is shared by all callers, so it is moved forward and then back under its own
    // lock. It must end at day 0 again, or every later conversion would be shifted. For example,
    // days=1 gives the second day of 1900.
    synchronized (day)
    {
      day.advance((int) days);
      // Timestamp takes a year offset from 1900 and a 0-based month. The nanosecond argument is
      // subseconds*1000000, so subseconds is taken as milliseconds.
      datetime = new
        Timestamp(day.getYear()-1900, day.getMonth()-1,
            day.getDay(), (int) hours,
            (int) minutes, (int) seconds,
            1000000 * (int) subseconds);
      day.advance(-(int) days);
    }
    return datetime;
  }

  /**
   * Returns the current update count. Logically, this just depends on whether
   * a result set is available, in which case this will return -1. Otherwise,
   * this value is set in the result headers.
   * @return number of updates performed by operation
   */

  public int getUpdateCount()
  {
    // While a result set is current the count is hidden as -1, as JDBC requires.
    return result == null ? count : -1;
  }

  /**
   * Copies at most l-i characters, keeping only the low byte of each char, and zero-fills the rest
   * of the field up to l. It then stores the count of copied characters at d[l], so d must be at
   * least l+1 long. For example, "sa" at i=0x1F, l=0x3D fills 0x1F and 0x20, zeroes 0x21 to 0x3C,
   * and writes 2 at 0x3D. A string longer than the field is cut off, and its length byte then
   * equals the field width.
   */
  static void insertString (String s, byte [] d, int i, int l)
  {
    int j = 0;
    for (int index = i, top = Math.min(s.length(),l-i); j < top; j++, index++)
    {
      d[index] = (byte) s.charAt(j);
    }
    for (int index = i+j; index < l; index++)
    {
      d[index] = 0;
    }
    d[l] = (byte) j;
  }

  /**
   * Writes 31 bytes: up to 30 characters at i through i+29, then the used length at i+30. Each
   * field in the login templates is laid out this way.
   */
  static void insertString30 (String s, byte [] d, int i)
  {
    insertString(s, d, i, i+30);
  }

  /**
   * Make a result set reading rows from the reply. Subclasses must
   * implement this.
   * @param metaData  The meta data describing the records returned
   * @exception SQLException If for some reason we can't
   */

  public ITdsResultSet
  makeResultSet (ITdsResultSetMetaData metaData, TdsInputStream input,
      int maxRows)
  throws SQLException
  {
    throw new SQLException ("--  jdbcbase.TdsStatement.makeResultSet needs to be subclassed");
  }

  /**
   * Make the result set meta data read from the reply. Subclasses must
   * implement this.
   * @param input  The stream positioned at the meta data
   * @exception SQLException If for some reason we can't
   */

  public ITdsResultSetMetaData 
  makeResultSetMetaData (TdsInputStream input, String encoding)
  throws SQLException
  {
    throw new SQLException ("--  jdbcbase.TdsStatement.makeResultSetMetaData needs to be subclassed");
  }
  /**
   * Process the login by handing the server a login packet with the username
   * and password packed into the correct places with all the other defaults
   * set to reasonable values. The only interesting decision here is that
   * we also pack in the name of the program to make it easier to identify
   * with "sp_who".
   */
  public void microsoftLogin(ConnectionInfo connInfo) throws SQLException
  {

    // establish the login conditions

    byte [] data = microsoftTdsData;
    // The template is copied so the static table is never changed by the per-login fields.
    byte [] login = new byte[data.length];
    for (int index = 0; index < data.length; index++)
    {
      login[index] = data[index];
    }

    insertString30(connInfo.getUserName(), login, 0x1F);
    String pp = connInfo.getPassword();
    // The password is written to two separate fields of the login packet.
    insertString30(pp, login, 0x3E);
    insertString30(pp, login, 0xCC);

    Properties p = connInfo.getProperties();
    String programName = p.getProperty("programname", "");
    // "programname" takes priority over "appname". Either is appended after the program prefix and
    // license string, and the whole value is cut to 30 characters.
    if (programName.equals("")) programName  = p.getProperty("appname","");
    String licenseStr = getLicenseStr();
    insertString30(getProgName()+licenseStr+
        ((programName != null) ? " "+programName : ""), login, 0x8C);

    // record where this connection is coming from

    String hostName = p.getProperty("hostname", "");
    // An empty or missing "hostname" falls back to the local host name, and then to a fixed text
    // if name lookup fails.
    if (hostName.equals(""))
    {
      try
      {
        hostName = InetAddress.getLocalHost().getHostName();
      }
      catch (Exception whatever)
      {
        hostName = "host unreported";
      }
    }
    insertString30(hostName, login, 0);

    // set the default language for error messages

    String language = p.getProperty("language", "us_english");
    if (language.length() > 30) language = language.substring(0, 29);
    insertString30(language, login, 0x1E0);

    // translate the character encoding. we happen to 
    // know that the official names are pretty similar
    // or why do it this way?

    String charset = connInfo.getCharset();
    if (charset != null) insertString30(charset, login, 0x20D);

    // interp_bytes_as_string is on if "Y" or "y". Defaults to "N".

    String var = p.getProperty(
        "weblogic.mssqlserver4.interp_bytes_as_string", "N");
    // Only "y" or "Y" turn this on. This flag is static, so the last login sets it for every
    // statement.
    if (var.equals("y") || var.equals("Y"))
      interpBytesAsString = true;
    else
      interpBytesAsString = false;

    try
    {

      // sent the request

      TdsOutputStream out = new TdsOutputStream(this,
          kLoginTdsType,
          encoding, TdsOutputStream.kDefaultPacketSize,
          2, DriverManager.getLoginTimeout(), connection);

      // Auto-flush is off, so the login goes out in one piece when the stream is closed.
      out.setAutoFlush(false);
      reply = connection.registerPipeline (out);

      out.write(login);
      out.close();

      // wait for the reply

      try
      {
        // Reading the reply runs the login messages through processWarning, so a failed login
        // surfaces here as an SQLException.
        clearResults();
      }
      catch (SQLException badLogin)
      {
        throw new SQLException(badLogin.getMessage()+
            " Unable to connect, please check your server's version and availability.",
            badLogin.getSQLState(), badLogin.getErrorCode());
      }
    }
    catch (IOException e)
    {
      throw new TdsException(e);
    }
  }

  /**
   * Skips the header and the 8 bytes that follow it.
   */
  private void parseMsProcedureStatus() throws IOException
  {
    reply.skipByte(kMsProcedureStatusHeader);
    reply.skipBytes(8);
  }

  private void parseMsWarning() throws IOException, SQLException
  {

    reply.skipByte(kMsWarningHeader);
    reply.readUnsignedLsbShort();

    int severity, errorNumber, row, status;

    // The error number is a 4-byte word here, while the other message format uses a 2-byte short.
    // Procedure and server names are joined into the location text.
    errorNumber = (int) reply.readUnsignedLsbWord();
    status = reply.readUnsignedByte();
    severity = reply.readUnsignedByte();
    String msg = reply.readFixedString(reply.readUnsignedLsbShort());

    // read the procedure name and server name and line number

    String procedureName = reply.readPascalString();
    String serverName = reply.readPascalString();
    row = reply.readUnsignedLsbShort(); 

    // low severities become warnings, high ones exceptions

    processWarning (errorNumber, severity, status, row, 
        procedureName+" "+serverName, msg);
  }

  /** 
   * A handy outlet to get encapsulated parameter return values from
   * a stored procedure. The format of these is pretty simple. They just
   * have a header, a simple object reference, and the contents of the call.
   * @return the procedure parameter
   */

  private TdsEntry parseProcedureOutParameter()
  throws IOException, SQLException
  {

    reply.skipByte(kProcedureOutParameterHeader);
    reply.readLsbShort();

    TdsColumnMetaData metaData = new TdsColumnMetaData (reply, encoding);
    TdsEntry entry =  new TdsEntry (metaData, reply);
    entry.handlerProtocol = handlerProtocol;

    return entry;
  }

  private int parseProcedureResult() throws IOException
  {
    reply.skipByte(kProcedureResultHeader);
    return reply.readLsbInt();
  }

  private void parseProcedureStatus() throws IOException
  {
    reply.skipByte(kProcedureStatusHeader);
    reply.skipBytes(8);
  }

  private synchronized int parseProcedureUpdateCount() throws IOException
  {
    reply.skipByte(kProcedureUpdateCountHeader);
    return parseUpdateCount();
  }

  private synchronized int parseResultUpdateCount() throws IOException
  {
    reply.skipByte(kResultUpdateCountHeader);
    return parseUpdateCount();
  }

  private void parseStatus() throws IOException, SQLException
  {

    reply.skipByte(kStatusHeader);
    reply.readUnsignedLsbShort();

    int status;

    // Status 1 reports a change of current database. The first string names the new database and
    // is passed to the connection as its catalog. The second string is read only to move past it.
    status = reply.readUnsignedByte();

    String s1 = reply.readPascalString();
    reply.readPascalString();

    // status 1 reports a change of the current database

    switch (status)
    {

      case 1:
        connection.setCatalog(s1, false);
        break;

      default:
        break;
    }
  }

  /**
   * This method handles reading the update count which is just one of two
   * possible header values that can be waiting for you. A status of 2
   * means no count is available, in which case -1 is returned.
   * @return number of updates performed by the last statement execution
   */
  private synchronized int parseUpdateCount() throws IOException
  {

    // The layout is a status byte, a zero byte, a next-command byte, a zero byte, then a 4-byte
    // LSB-first count. Only a status of exactly 2 turns the count into -1. The next-command byte
    // is read but not used.
    int status = reply.readUnsignedByte();

    reply.skipByte(0);

    reply.readByte();

    reply.skipByte(0);
    int count = reply.readLsbInt();
    if (status == 2) count = -1;

    return count;
  }

  private void parseWarning() throws IOException, SQLException
  {

    int severity, errorNumber, row, status;

    try
    {
      // The skipByte calls consume fixed bytes at set positions in the message, so the order of
      // reads must match the message layout exactly.
      reply.skipByte(kWarningHeader);
      reply.readUnsignedLsbShort();

      errorNumber = reply.readUnsignedLsbShort();

      reply.skipByte(0);
      reply.skipByte(0);

      status = reply.readUnsignedByte();
      severity = reply.readUnsignedByte(); // class

      reply.readPascalString();

      reply.skipByte(0);
      reply.skipByte(1);
      reply.skipByte(0);

      String msg = reply.readFixedString(reply.readUnsignedLsbShort());
      reply.readPascalString();
      String procedureName = reply.readPascalString();

      row = reply.readUnsignedLsbShort();

      processWarning (errorNumber, severity, status, row, procedureName, msg);
    }
    catch (IOException e)
    {
      DriverManager.println("TdsStatement.parseWarning - exception while reading warning "+e);
      throw e;
    }
  }

  private void processWarning (int errorNumber, int severity, int status,
      int row, String procedureName, String msg)
  throws SQLException
  {

    // A message becomes an exception when its severity is at least exceptionSeverity (11 by
    // default), or when it is a failed login or a deadlock victim whatever its severity. Anything
    // less is chained as a warning.
    boolean fatal = severity >= exceptionSeverity;
    if (errorNumber == kErrorLoginFailed || errorNumber == kErrorDeadlockVictim)
    {
      fatal = true;
    }

    String text = msg+
      " Severity "+severity+
      ", State "+status+
        ((procedureName != null) ? ", Procedure '"+procedureName+"'" : "")+
        ", Line "+row;

    if (!fatal)
    {
      appendWarning( new SQLWarning(text, "01000", errorNumber));
    }
    else
    {
      throw new SQLException(text, "01000", errorNumber);
    }
  }

  /**
   * Just declare a parameter as an output parameter for later retrieval.
   */

  public void registerOutParameter(int parameterIndex, int type)
  throws SQLException
  {
    int precision = 0;
    switch (type)
    {

      case Types.DECIMAL:
      case Types.NUMERIC:
        // DECIMAL and NUMERIC out-parameters are given 5 when no precision is supplied. Other
        // types get 0.
        precision = 5;
        break;

      default:
        break;
    }
    registerOutParameter(parameterIndex, type, precision);
  }

  public void registerOutParameter(int parameterIndex, int type, int precision)
  throws SQLException
  {
    TdsParameter l = new TdsParameter(parameterIndex, type, precision);
    l.setOutputParameter(true);
    setParameter(parameterIndex, l);
  }

  /**
   * Assign an ASCII stream as a character parameter.
   * @exception SQLException A database access error
   */

  public void setAsciiStream(int parameterIndex, java.io.InputStream x,
      int length)
  throws SQLException
  {
    if (x != null)
    {
      setInParameter(parameterIndex, Types.LONGVARCHAR, 0, x, length, true, true);
    }
    else
    {
      setInParameter(parameterIndex, Types.LONGVARCHAR, 0, "null");
    }
  }

  public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) 
  throws SQLException
  {
    String value = x != null ? x.toString() : "null";
    setInParameter(parameterIndex, Types.NUMERIC, x != null ? x.scale() : 0, value);
  }

  public void setBinaryStream(int parameterIndex, java.io.InputStream x,
      int length)
  throws SQLException
  {
    if (x != null)
    {

      // use a filter to write the data as "0x" followed by two hex digits per byte

      HexInputStream rawStream = new HexInputStream(x, "0x", length);
      // The hex form is "0x" plus two characters per byte. For example, 3 bytes give 2 + 6 = 8
      // characters.
      int capacity = 2 + 2 * length;

      setInParameter(parameterIndex, Types.LONGVARBINARY, 0,
          rawStream, capacity, false, false);
    }
    else
    {
      setInParameter(parameterIndex, Types.LONGVARBINARY, 0, "null");
    }
  }

  public void setBoolean(int parameterIndex, boolean x)
  throws SQLException
  {
    setInParameter(parameterIndex, Types.BIT, 0, x ? "1" : "0");
  }

  public void setByte(int parameterIndex, byte x)
  throws SQLException
  {
    setInParameter(parameterIndex, Types.TINYINT, 0, Integer.toString(x));
  }

  /**
   * Assign an array of bytes as a parameter. The bytes are sent as a
   * binary stream.
   * @exception SQLException A database access error
   */
  public void setBytes(int parameterIndex, byte [] x)
  throws SQLException
  {
    if (x != null)
    {
      InputStream in = new ByteArrayInputStream(x);
      setBinaryStream(parameterIndex, in, x.length);
    }
    else
    {
      setInParameter(parameterIndex, Types.VARBINARY, 0, "null");
    }
  }

  public void setCursorName(String name) throws SQLException
  {
    // for now, we do not support the syntax WHERE CURRENT OF ... in
    // conjunction with cursornames.
  }

  public void setDate(int parameterIndex, Date x)
  throws SQLException
  {
    String value = x != null ? "\'"+x.toString()+"\'" : "null";
    setInParameter(parameterIndex, Types.DATE, 0, value);
  }
  public void setDouble(int parameterIndex, double x)
  throws SQLException
  {
    setInParameter(parameterIndex, Types.FLOAT, 0, Double.toString(x));
  }

  public void setEscapeProcessing(boolean flag)
  throws SQLException
  {
    this.enableEscapeProcessing = flag;
  }

  /**
   * Assign a float parameter to the current statement.
   */
  public void setFloat(int parameterIndex, float x)
  throws SQLException
  {
    setInParameter(parameterIndex, Types.REAL, 0, Float.toString(x));
  }

  /**
   * Sets an input parameter from an input stream that has already been filtered
   * appropriately. In particular, it has to be pre-converted to the
   * escape/string form for character fields, and in binary or hex form for
   * binary.
   * @param parameterIndex The 1-based parameter number
   * @param type The sql type that this represents
   * @param scale The scale of the value
   * @param x The input stream containing the parameter data
   * @param length The number of bytes in the stream
   * @param needsQuote Set this to true if the stream value should be quoted
   * for substitution
   * @param translate Whether the characters should be translated into server 
   * encoding or not.  This should be true unless the characters are known
   * to represent a BINARY data type
   */

  private void setInParameter(int parameterIndex, int type, int scale,
      java.io.InputStream x, int length,
      boolean needsQuote, boolean translate)
  {

    TdsParameter l = new TdsParameter(parameterIndex, type, scale,
        x, length, needsQuote, translate);
    l.setInputParameter(true);
    setParameter(parameterIndex, l);
  }

  /**
   * Sets an input parameter. The type code is used to select from the list
   * of types. These numbers are defined in java.sql.Types.
   * @param parameterIndex The 1-based parameter number
   * @param type The sql type that this represents
   * @param scale The scale of the value
   * @param target The value to set as a parameter in this statement
   */
  private void setInParameter(int parameterIndex, int type, int scale,
      String target)
  {

    // if this is a text parameter, be prepared to convert it to
    // the server's character set

    TdsParameter l = new TdsParameter(parameterIndex, type, scale,
        target, encoding);
    l.setInputParameter(true);
    setParameter(parameterIndex, l);
  }

  /**
   * Assign an integer parameter to the current statement.
   */
  public void setInt(int parameterIndex, int x)
  throws SQLException
  {
    setInParameter(parameterIndex, Types.INTEGER, 0, Integer.toString(x));
  }

  /**
   * Assign a long integer parameter to the current statement.
   */
  public void setLong(int parameterIndex, long x)
  throws SQLException
  {
    setInParameter(parameterIndex, Types.BIGINT, 0, Long.toString(x));
  }

  /**
   * For varbinary fields, we will cap the number we retrieve.
   * @param max  This is the flag we use to limit field retrievals
   * @exception SQLException A database access error
   */
  public void setMaxFieldSize(int max) throws SQLException
  {

    // do a reality check - let zero mean there is no limit, but
    // otherwise take the argument at face value

    if (max == 0) max = kHugeFieldSize;

    // send the statement to the server

    execute ("set textsize "+max);

    maxFieldSize = max;
  }

  public void setMaxRows(int max) throws SQLException
  {

    // do a reality check - let zero mean there is no limit, but
    // otherwise take the argument at face value

    if (max < 0) max = 0;
    this.maxRows = max;

    // The row limit is a setting of the whole connection. The last value sent is cached on the
    // connection, and "set rowcount" is sent only when it changes. This is also what ends the
    // nested call from execute.
    synchronized (connection)
    {
      if (connection.maxRows != maxRows)
      {
        connection.maxRows = maxRows;

        // send the statement to the server

        execute ("set rowcount "+maxRows);
      }
    }
  }

  /**
   * After setting up the statement and possibly the user params, you might
   * just choose to not worry about what result set is going to go where.
   * If you turn on this flag, however, the procedure's return value will
   * come back as the first output entry.
   * @param needsOutput TRUE if we want the results in an unnatural result set
   */

  public void setNeedsResult(boolean needsOutput)
  {
    needsResult = needsOutput;
  }

  /**
   * This sets a parameter to be NULL. This is just a convenience function
   * that can be used in place of setting it to null (probably not). On the
   * other hand, if the a parameterized command has other inputs which have
   * to the assigned null, then this may be a handy thing to have around.
   * @exception SQLException A database access error
   */

  public void setNull(int parameterIndex, int type)
  throws SQLException
  {
    // Null is sent as SQL text with surrounding spaces.
    setInParameter(parameterIndex, type, 0, " null ");
  }


  /**
   * Assign an object to the statement. We determine the best type to use
   * from the class of the object. OTHER is used as the default.
   */
  public void setObject (int parameterIndex, Object x)
  throws SQLException
  {

    int type = Types.OTHER;
    if (x != null)
    {
      String n = x.getClass().getName();
      // Byte and Short are matched by exact class name, and all other types by instanceof.
      if ("java.lang.Byte".equals(n))
      {
        type = Types.TINYINT;
      }
      else if ("java.lang.Short".equals(n))
      {
        type = Types.SMALLINT;
      }
      else if (x instanceof Integer)
      {
        type = Types.INTEGER;
      }
      else if (x instanceof Long)
      {
        type = Types.BIGINT;
      }
      else if (x instanceof Float)
      {
        type = Types.REAL;
      }
      else if (x instanceof Double)
      {
        type = Types.FLOAT;
      }
      else if (x instanceof BigDecimal)
      {
        type = Types.NUMERIC;
      }
      else if (x instanceof Boolean)
      {
        type = Types.BIT;
      }
      else if (x instanceof String)
      {
        type = Types.VARCHAR;
      }
      else if (x instanceof byte[])
      {
        type = Types.VARBINARY;
      }
      else if (x instanceof java.sql.Timestamp)
      {
        type = Types.TIMESTAMP;
      }
      else if (x instanceof java.sql.Date)
      {
        type = Types.DATE;
      }
      else if (x instanceof java.sql.Time)
      {
        type = Types.TIME;
      }
    }

    setObject(parameterIndex, x, type, 0);
  }

  /**
   * Assign an object to the statement using the specific SQL type. The
   * value is converted to the closest SQL type and then stored. If it
   * is invalid conceptually, it throws an exception. 
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType)
  throws SQLException
  {
    setObject(parameterIndex, x, targetSqlType, 0);
  }

  /**
   * Assign an object to the statement using the specific SQL type. The
   * value is converted to the closest SQL type and then stored. If it
   * is invalid conceptually, it throws an exception. 
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType,
      int scale)
  throws SQLException
  {

    String s = null;
    // A null value is sent as SQL null whatever its target type.
    if (x == null)
    {
      s = "null";
      setInParameter(parameterIndex, targetSqlType, scale, s);
      return;
    }

    switch (targetSqlType)
    {

      /*
       * The following types are sent as a binary stream.
       */

      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
        setBytes(parameterIndex, (byte[]) x);
        break;

        /*
         * The following types require using an String.
         */

      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
        setString(parameterIndex, (String) x);
        break;

      case Types.DECIMAL:
      case Types.NUMERIC:

        if (x instanceof BigDecimal)
        {
          setBigDecimal(parameterIndex, (BigDecimal) x);
        }
        else if (x instanceof String)
        {
          try
          {
            setBigDecimal(parameterIndex, new BigDecimal((String) x));
          }
          catch (NumberFormatException e)
          {
            throw new SQLException ("Invalid Number: "+x);
          }
        }
        else if (x instanceof Integer)
        {
          try
          {
            setBigDecimal(parameterIndex, new BigDecimal(((Integer) x).toString()));
          }
          catch (NumberFormatException e)
          {
            throw new SQLException ("Invalid Number: "+x);
          }
        }
        else if (x instanceof Double)
        {
          // The BigDecimal keeps the exact binary value of the double, so its scale may be large.
          setBigDecimal(parameterIndex, new BigDecimal(((Double) x).doubleValue()));
        }
        else if (x instanceof byte[])
        {
          // The bytes are read as a two's-complement big-endian integer with scale 0.
          setBigDecimal(parameterIndex, new BigDecimal(new BigInteger((byte[]) x)));
        }
        else
        {
          throw new SQLException ("Cannot translate "+
              x+" to column column type "+targetSqlType);
        }
        break;

      case Types.BIT:
        setBoolean(parameterIndex, ((java.lang.Boolean) x).booleanValue());
        break;

      case Types.REAL:
        setFloat(parameterIndex, ((java.lang.Float) x).floatValue());
        break;

      case Types.DOUBLE:
      case Types.FLOAT:
        setDouble(parameterIndex, ((java.lang.Double) x).doubleValue());
        break;

      case Types.TIMESTAMP:
        setTimestamp(parameterIndex, (java.sql.Timestamp) x);
        break;

      case Types.TIME:
        setTime(parameterIndex, (java.sql.Time) x);
        break;

      case Types.DATE:
        setDate(parameterIndex, (java.sql.Date) x);
        break;

      default:
        // A number goes in as it is; any other value is spliced in as a quoted literal, so its
        // text cannot become SQL.
        s = x instanceof Number ? x.toString() : "\'"+BaseString.escapeQuotes(x.toString())+"\'";
        setInParameter(parameterIndex, targetSqlType, scale, s);
        break;
    }
  }

  public void setOutResults(ITdsResultSet entries)
  {
    this.outResults = entries;
  }

  protected void setParameter(int parameterIndex, TdsParameter param)
  {
    // Parameter indexes are 1-based. The vector grows to fit, and any gaps are left null.
    if (parameters.size() < parameterIndex)
    {
      parameters.setSize(parameterIndex);
    }

    // if somebody has already placed a parameter here do not overwrite it

    TdsParameter oldParameter = (TdsParameter) parameters.elementAt(parameterIndex-1);
    if (oldParameter != null)
    {
      // Once a slot is marked as output, a later input value keeps the output flag and the
      // registered type and scale.
      if (oldParameter.isOutputParameter())
      {
        param.setOutputParameter(true);
        param.xopenType = oldParameter.xopenType;
        param.scale = oldParameter.scale;
      }

      // in case of disagreement, make it an output parameter

      if (oldParameter.isInputParameter() &&
          param.isOutputParameter())
      {
        oldParameter.setOutputParameter(true);
        oldParameter.xopenType = param.xopenType;
        oldParameter.scale = param.scale;
        return;
      }
    }

    parameters.setElementAt(param, parameterIndex-1);
  }

  /** 
   * A handy outlet to get encapsulated output from a stored procedure. 
   * Use the separate outResults to collect the outputs from each of the
   * output parameters as they enter. If all of them are already filled,
   * an error is logged.
   * @param entry The entry returned to us
   */

  protected void 
  setProcedureOutParameter (TdsEntry entry) throws SQLException
  {

    // Out-parameter entries arrive in order. Each one fills the first output slot, counting from
    // 1, that has no entry yet.
    for (int i = 1; i <= parameters.size(); i++)
    {
      TdsParameter parameter = (TdsParameter) parameters.elementAt(i-1);
      if (parameter != null && parameter.isOutputParameter())
      {
        if (!outResults.hasEntry(i))
        {
          outResults.setEntry(i, entry);
          return;
        }
      }
    }
    DriverManager.println("TdsCallableStatement.setProcedureOutResult - error - all parameters have already been filled");
  }

  protected void setProcedureResult (int result) throws SQLException
  {
    if (needsResult)
    {
      TdsEntry entry = new TdsEntry(result);
      entry.handlerProtocol = handlerProtocol;
      // The procedure return value always goes into slot 1, replacing whatever is there.
      outResults.hasEntry(1);
      outResults.setEntry(1, entry);
    }
  }

  /**
   * Set the query timeout. The default is 0.
   * @param value the query timeout
   */
  public void setQueryTimeout(int value) throws SQLException
  {
    this.queryTimeout = value;
  }

  /**
   * Assign a short integer parameter to the current statement.
   */
  public void setShort(int parameterIndex, short x)
  throws SQLException
  {

    setInParameter(parameterIndex, Types.SMALLINT, 0, Integer.toString(x));
  }

  /**
   * Assign a string parameter to the current statement.
   */
  public void setString(int parameterIndex, String x)
  throws SQLException
  {
    // Embedded quotes are escaped before the value is wrapped in quotes, because the value is
    // spliced into the SQL text.
    String str = x != null ? "\'"+BaseString.escapeQuotes(x)+"\'" : " null ";
    setInParameter(parameterIndex, Types.VARCHAR, 0, str);
  }

  public void setTime(int parameterIndex, Time x) throws SQLException
  {
    String str = x != null ? "\'"+x.toString()+"\'" : "null";
    setInParameter(parameterIndex, Types.TIME, 0, str);
  }

  public void setTimestamp(int parameterIndex, Timestamp x)
  throws SQLException
  {
    if (x == null)
    {
      setInParameter(parameterIndex, Types.TIMESTAMP, 0, "null");
      return;
    }

    // clip to 3 sig figs in the subseconds

    String s = x.toString();
    // The text form is "yyyy-mm-dd hh:mm:ss." (20 characters) followed by up to 9 fraction digits.
    // Cutting it at 23 characters keeps milliseconds. Shorter forms are sent as they are.
    if (s.length() > 22) s = s.substring(0, 23);

    setInParameter(parameterIndex, Types.TIMESTAMP, 0, "\'"+s+"\'");
  }

  public void setUnicodeStream(int parameterIndex, java.io.InputStream x,
      int length)
  throws SQLException
  {

    if (x != null)
    {

      // transform the data in a filter on the fly

      AsciiInputStream rawStream = new AsciiInputStream(x, 1);
      // The stream is given 2 bytes per input character, so the output length is half the input
      // length. For example, 10 bytes give 5.
      int capacity = length / 2;

      setInParameter(parameterIndex, Types.LONGVARCHAR, 0,
          rawStream, capacity, true, false);
    }
    else
    {
      setInParameter(parameterIndex, Types.LONGVARCHAR, 0, "null");
    }
  }

  /**
   * Process the login by handing Sybase a login packet with the
   * username and password packed into the correct places with all
   * the other defaults set to reasonable values. The only interesting
   * decision here is that we also pack in the name of the program to
   * make it easier to identify with "sp_who".
   */

  public void sybaseLogin(ConnectionInfo connInfo)
  throws SQLException
  {

    // establish the login conditions

    byte [] data = sybaseTdsData;
    byte [] login = new byte[data.length];
    for (int index = 0; index < data.length; index++)
    {
      login[index] = data[index];
    }

    insertString30(connInfo.getUserName(), login, 0x1F);
    String pp = connInfo.getPassword();
    insertString30(pp, login, 0x3E);
    insertString30(pp, login, 0xCC);

    Properties p = connInfo.getProperties();

    // record where this connection is coming from

    insertString30(p.getProperty("hostname", ""), login, 0);
    // Sybase logins also carry "hostprocess". A missing hostname is written as an empty field.
    insertString30(p.getProperty("hostprocess", ""), login, 0x5D);

    String programName = p.getProperty("programname");
    String var = p.getProperty("weblogic.mssqlserver4.interp_bytes_as_string", 
        "N");
    if (var.equals("y") || var.equals("Y"))
      interpBytesAsString = true;
    else
      interpBytesAsString = false;

    insertString30("FastForward"+
        ((programName != null) ? " "+programName : ""), login, 0x8C);

    // translate the character encoding. we happen to 
    // know that the official names are pretty similar
    // or why do it this way?

    String charset = connInfo.getCharset();
    if (charset != null) insertString30(charset, login, 0x20D);

    try
    {

      // sent the request

      TdsOutputStream out = new TdsOutputStream(this,
          kLoginTdsType,
          encoding, TdsOutputStream.kDefaultPacketSize,
          DriverManager.getLoginTimeout(), connection);

      reply = connection.registerPipeline(out);

      out.write(login);
      out.close();

      // wait for the reply

      try
      {
        clearResults();
      }
      catch (SQLException badLogin)
      {
        throw new SQLException(badLogin.getMessage()+
            " Unable to connect, please check your server's version and availability.",
            badLogin.getSQLState(), badLogin.getErrorCode());
      }
    }
    catch (IOException e)
    {
      throw new TdsException(e);
    }
  }

  /**
   * Returns true if the last value returned was null. 
   */

  public boolean wasNull() throws SQLException
  {
    return outResults.wasNull();
  }
  // -- (Partial) JDBC 2.0 Extensions --

  public abstract int getFetchDirection() throws SQLException;
  public abstract int getResultSetType() throws SQLException;
  public abstract void setFetchSize(int rows) throws SQLException;
  public abstract int getResultSetConcurrency() throws SQLException;
  public abstract int getFetchSize() throws SQLException;
  public abstract int[] executeBatch() throws SQLException;
  public abstract void addBatch(String sql) throws SQLException;
  public abstract Connection getConnection() throws SQLException;
  public abstract void clearBatch() throws SQLException;
  public abstract void setFetchDirection( int direction) throws SQLException;
}
