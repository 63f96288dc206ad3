/*
 * Adds the JDBC result set methods that TdsResultSet leaves open. A result set is built either
 * empty, for the statement to fill with output parameters, or over a reply stream together with
 * its meta data and a row limit. Each column-name overload looks up the column index with
 * findColumn and then calls the index overload, so name and index reads always give the same
 * value. Positioning, updating, calendar-aware, LOB, national-character and wrapper methods all
 * throw the exception built by notSupported(), which names the method that was called.
 */
package weblogic.jdbcbase.mssqlserver4;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
* Class MsResultSet is a forward-only, read-only result from Microsoft SQL Server.
*/
public class MsResultSet extends TdsResultSet
{
	/**
	 * A result set that the statement fills with output parameters.
	 */
	public MsResultSet(Statement s)
	{
		// The statement goes to the TdsResultSet constructor; no reply stream is given, so rows
		// come only from what the statement sets.
		super(s);
	}

	/**
	 * A result set reading its rows from the reply.
	 */
	public MsResultSet(Statement s, ITdsResultSetMetaData metadata, TdsInputStream reply, int maxRows)
	{
		// The three-argument parent constructor does not take the statement, so it is assigned on
		// the next line; without that, getStatement would return no statement for a result set
		// read from a reply.
		super(metadata, reply, maxRows);
		statement = s;
	}

	/**
	 * Returns the inherited statement field, which the second constructor sets directly.
	 */
	public Statement getStatement() throws SQLException
	{
		return statement;
	}

	/**
	 * The scale is taken from the column's meta data and passed to the two-argument getBigDecimal,
	 * so the caller need not know it; for a decimal(10,2) column, getScale reports 2 and that 2
	 * becomes the scale argument.
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException
	{
		return getBigDecimal(columnIndex, getMetaData().getScale(columnIndex));
	}

	/**
	 * A lookup such as getBigDecimal("price") passes through findColumn and then through the index
	 * overload above, so it also gets the column's declared scale.
	 */
	public BigDecimal getBigDecimal(String columnName) throws SQLException
	{
		return getBigDecimal(findColumn(columnName));
	}

	/** @return the column's string as a Reader, or null for NULL */
	public Reader getCharacterStream(int columnIndex) throws SQLException
	{
		// The whole value is read as a String first, so the Reader holds it in memory rather than
		// reading it from the reply stream.
		String s = getString(columnIndex);
		// The null check is needed because StringReader throws NullPointerException on a null
		// string; a SQL NULL therefore yields a null Reader.
		return (s != null) ? new StringReader(s) : null;
	}

	public Reader getCharacterStream(String columnName) throws SQLException
	{
		return getCharacterStream(findColumn(columnName));
	}

	/**
	 * Always throws; a caller that asks every result set for its holdability must catch the
	 * SQLException.
	 */
	public int getHoldability() throws SQLException { throw notSupported(); }
	/** A hint, taken and not used. */
	public void setFetchSize(int rows) throws SQLException { }
	/**
	 * Returns 0, the JDBC value for no fetch size, which matches setFetchSize ignoring what it is
	 * given.
	 */
	public int getFetchSize() throws SQLException { return 0; }
	/**
	 * The three getters below return fixed values, so any direction, concurrency or type a caller
	 * sets or asks for is never reflected here.
	 */
	public int getFetchDirection() throws SQLException { return FETCH_FORWARD; }
	public int getConcurrency() throws SQLException { return CONCUR_READ_ONLY; }
	public int getType() throws SQLException { return TYPE_FORWARD_ONLY; }
	/** A hint, taken and not used. */
	public void setFetchDirection(int direction) throws SQLException { }
	/**
	 * Rows are read forward from the reply, so any method that asks for or changes the cursor
	 * position throws; next() is the only way to move.
	 */
	public boolean isBeforeFirst() throws SQLException { throw notSupported(); }
	public boolean isAfterLast() throws SQLException { throw notSupported(); }
	public boolean isFirst() throws SQLException { throw notSupported(); }
	public boolean isLast() throws SQLException { throw notSupported(); }
	public void beforeFirst() throws SQLException { throw notSupported(); }
	public void afterLast() throws SQLException { throw notSupported(); }
	public boolean first() throws SQLException { throw notSupported(); }
	public boolean last() throws SQLException { throw notSupported(); }
	public int getRow() throws SQLException { throw notSupported(); }
	public boolean absolute(int row) throws SQLException { throw notSupported(); }
	public boolean relative(int rows) throws SQLException { throw notSupported(); }
	public boolean previous() throws SQLException { throw notSupported(); }
	/**
	 * All row-change queries and row edits throw, in keeping with the CONCUR_READ_ONLY that
	 * getConcurrency reports.
	 */
	public boolean rowUpdated() throws SQLException { throw notSupported(); }
	public boolean rowInserted() throws SQLException { throw notSupported(); }
	public boolean rowDeleted() throws SQLException { throw notSupported(); }
	public void insertRow() throws SQLException { throw notSupported(); }
	public void updateRow() throws SQLException { throw notSupported(); }
	public void deleteRow() throws SQLException { throw notSupported(); }
	public void refreshRow() throws SQLException { throw notSupported(); }
	public void cancelRowUpdates() throws SQLException { throw notSupported(); }
	public void moveToInsertRow() throws SQLException { throw notSupported(); }
	public void moveToCurrentRow() throws SQLException { throw notSupported(); }
	/**
	 * Only the Calendar overloads throw; the plain getTimestamp, getTime and getDate without a
	 * Calendar are not overridden here.
	 */
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { throw notSupported(); }
	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException { throw notSupported(); }
	public Time getTime(int columnIndex, Calendar cal) throws SQLException { throw notSupported(); }
	public Time getTime(String columnName, Calendar cal) throws SQLException { throw notSupported(); }
	public Date getDate(int columnIndex, Calendar cal) throws SQLException { throw notSupported(); }
	public Date getDate(String columnName, Calendar cal) throws SQLException { throw notSupported(); }
	/**
	 * Both the type-map and target-class forms of getObject throw; the plain getObject without a
	 * map or class is not overridden here.
	 */
	public Object getObject(int i, Map map) throws SQLException { throw notSupported(); }
	public Object getObject(String colName, Map map) throws SQLException { throw notSupported(); }
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw notSupported(); }
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw notSupported(); }
	/**
	 * Ref, Blob, Clob and Array accessors all throw; text can be read as a stream through
	 * getCharacterStream above.
	 */
	public Ref getRef(int i) throws SQLException { throw notSupported(); }
	public Ref getRef(String colName) throws SQLException { throw notSupported(); }
	public Blob getBlob(int i) throws SQLException { throw notSupported(); }
	public Blob getBlob(String colName) throws SQLException { throw notSupported(); }
	public Clob getClob(int i) throws SQLException { throw notSupported(); }
	public Clob getClob(String colName) throws SQLException { throw notSupported(); }
	public Array getArray(int i) throws SQLException { throw notSupported(); }
	public Array getArray(String colName) throws SQLException { throw notSupported(); }
	/**
	 * URL and RowId accessors throw for either a column index or a label.
	 */
	public URL getURL(int columnIndex) throws SQLException { throw notSupported(); }
	public URL getURL(String columnLabel) throws SQLException { throw notSupported(); }
	public RowId getRowId(int columnIndex) throws SQLException { throw notSupported(); }
	public RowId getRowId(String columnLabel) throws SQLException { throw notSupported(); }
	/**
	 * Every national-character accessor throws, getNString and getNCharacterStream included, even
	 * though getString and getCharacterStream above return the same text.
	 */
	public NClob getNClob(int columnIndex) throws SQLException { throw notSupported(); }
	public NClob getNClob(String columnLabel) throws SQLException { throw notSupported(); }
	public SQLXML getSQLXML(int columnIndex) throws SQLException { throw notSupported(); }
	public SQLXML getSQLXML(String columnLabel) throws SQLException { throw notSupported(); }
	public String getNString(int columnIndex) throws SQLException { throw notSupported(); }
	public String getNString(String columnLabel) throws SQLException { throw notSupported(); }
	public Reader getNCharacterStream(int columnIndex) throws SQLException { throw notSupported(); }
	public Reader getNCharacterStream(String columnLabel) throws SQLException { throw notSupported(); }
	/**
	 * Every update method from here to the end of the updaters throws; because notSupported()
	 * names its caller, calling updateInt, for example, gives the message "updateInt is not
	 * supported." with SQLState S1C00.
	 */
	public void updateNull(int columnIndex) throws SQLException { throw notSupported(); }
	public void updateNull(String columnName) throws SQLException { throw notSupported(); }
	public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw notSupported(); }
	public void updateBoolean(String columnName, boolean x) throws SQLException { throw notSupported(); }
	public void updateByte(int columnIndex, byte x) throws SQLException { throw notSupported(); }
	public void updateByte(String columnName, byte x) throws SQLException { throw notSupported(); }
	public void updateShort(int columnIndex, short x) throws SQLException { throw notSupported(); }
	public void updateShort(String columnName, short x) throws SQLException { throw notSupported(); }
	public void updateInt(int columnIndex, int x) throws SQLException { throw notSupported(); }
	public void updateInt(String columnName, int x) throws SQLException { throw notSupported(); }
	public void updateLong(int columnIndex, long x) throws SQLException { throw notSupported(); }
	public void updateLong(String columnName, long x) throws SQLException { throw notSupported(); }
	public void updateFloat(int columnIndex, float x) throws SQLException { throw notSupported(); }
	public void updateFloat(String columnName, float x) throws SQLException { throw notSupported(); }
	public void updateDouble(int columnIndex, double x) throws SQLException { throw notSupported(); }
	public void updateDouble(String columnName, double x) throws SQLException { throw notSupported(); }
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw notSupported(); }
	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException { throw notSupported(); }
	public void updateString(int columnIndex, String x) throws SQLException { throw notSupported(); }
	public void updateString(String columnName, String x) throws SQLException { throw notSupported(); }
	public void updateNString(int columnIndex, String x) throws SQLException { throw notSupported(); }
	public void updateNString(String columnLabel, String x) throws SQLException { throw notSupported(); }
	public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw notSupported(); }
	public void updateBytes(String columnName, byte[] x) throws SQLException { throw notSupported(); }
	public void updateDate(int columnIndex, Date x) throws SQLException { throw notSupported(); }
	public void updateDate(String columnName, Date x) throws SQLException { throw notSupported(); }
	public void updateTime(int columnIndex, Time x) throws SQLException { throw notSupported(); }
	public void updateTime(String columnName, Time x) throws SQLException { throw notSupported(); }
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw notSupported(); }
	public void updateTimestamp(String columnName, Timestamp x) throws SQLException { throw notSupported(); }
	public void updateObject(int columnIndex, Object x, int scale) throws SQLException { throw notSupported(); }
	public void updateObject(int columnIndex, Object x) throws SQLException { throw notSupported(); }
	public void updateObject(String columnName, Object x, int scale) throws SQLException { throw notSupported(); }
	public void updateObject(String columnName, Object x) throws SQLException { throw notSupported(); }
	public void updateRef(int columnIndex, Ref x) throws SQLException { throw notSupported(); }
	public void updateRef(String columnLabel, Ref x) throws SQLException { throw notSupported(); }
	public void updateBlob(int columnIndex, Blob x) throws SQLException { throw notSupported(); }
	public void updateBlob(String columnLabel, Blob x) throws SQLException { throw notSupported(); }
	public void updateClob(int columnIndex, Clob x) throws SQLException { throw notSupported(); }
	public void updateClob(String columnLabel, Clob x) throws SQLException { throw notSupported(); }
	public void updateArray(int columnIndex, Array x) throws SQLException { throw notSupported(); }
	public void updateArray(String columnLabel, Array x) throws SQLException { throw notSupported(); }
	public void updateRowId(int columnIndex, RowId x) throws SQLException { throw notSupported(); }
	public void updateRowId(String columnLabel, RowId x) throws SQLException { throw notSupported(); }
	public void updateNClob(int columnIndex, NClob x) throws SQLException { throw notSupported(); }
	public void updateNClob(String columnLabel, NClob x) throws SQLException { throw notSupported(); }
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw notSupported(); }
	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw notSupported(); }
	/**
	 * The stream updaters throw in every length form: int, long and no length at all.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw notSupported(); }
	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException { throw notSupported(); }
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw notSupported(); }
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw notSupported(); }
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw notSupported(); }
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw notSupported(); }
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw notSupported(); }
	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException { throw notSupported(); }
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw notSupported(); }
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw notSupported(); }
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw notSupported(); }
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw notSupported(); }
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw notSupported(); }
	public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException { throw notSupported(); }
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw notSupported(); }
	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw notSupported(); }
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw notSupported(); }
	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { throw notSupported(); }
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw notSupported(); }
	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw notSupported(); }
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw notSupported(); }
	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { throw notSupported(); }
	/**
	 * The Blob, Clob and NClob stream updaters throw as the object forms above do.
	 */
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { throw notSupported(); }
	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { throw notSupported(); }
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { throw notSupported(); }
	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { throw notSupported(); }
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw notSupported(); }
	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw notSupported(); }
	public void updateClob(int columnIndex, Reader reader) throws SQLException { throw notSupported(); }
	public void updateClob(String columnLabel, Reader reader) throws SQLException { throw notSupported(); }
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw notSupported(); }
	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw notSupported(); }
	public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw notSupported(); }
	public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw notSupported(); }
	/**
	 * Both wrapper methods throw instead of returning, so a caller that checks isWrapperFor before
	 * calling unwrap gets an SQLException rather than false.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { throw notSupported(); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw notSupported(); }
}
