/*
 * Reads the rows of a tabular reply one at a time and exposes the current row's column values
 * through the JDBC getters. next enforces the row limit and calls nextRow, which reads a row
 * marker from the reply. On the first row nextRow builds one TdsEntry per column from the
 * metadata; for each later row it reloads those same entries from the stream. Getters by name
 * resolve the name with findColumn and then call the index getter. The index getter fetches the
 * entry through getEntry, which also remembers it so wasNull can report on the last value read.
 * Scrolling, updating and the remaining JDBC features are left abstract for subclasses.
 */
package weblogic.jdbcbase.mssqlserver4;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;

public abstract class TdsResultSet extends BaseHandler implements ResultSet, ITdsResultSet
{

	/**
	 * Column descriptions used for the column count and for name lookup; set to null by close.
	 */
	private ITdsResultSetMetaData metadata = null;
	/**
	 * Stream the rows are read from; while it is null nextRow reports no more rows.
	 */
	private TdsInputStream reply           = null;
	/**
	 * One TdsEntry per column, with column i at element i-1. It stays null until the first row is
	 * read, and clearEntries empties it without setting it to null.
	 */
	private Vector entries                 = null;
	/**
	 * Entry returned by the most recent getEntry call, read by wasNull; reset by clearEntries.
	 */
	private TdsEntry prevEntry             = null;

	/**
	 * Rows read so far. Zero tells nextRow to create the entries rather than reload them, and next
	 * compares it against maxRows.
	 */
	private int rowsRead                   = 0;
	private int maxRows                    = 0; // 0 means no limit
	public Statement statement             = null;


	/**
	 * Leaves reply null, so next returns false without reading anything.
	 */
	public TdsResultSet(Statement s)
	{
		this.statement = s;
	}


	/**
	 * The reply is read from its current position, so it must sit where the first row marker or
	 * the end of the rows is expected.
	 */
	public TdsResultSet(ITdsResultSetMetaData metadata, TdsInputStream reply, int maxRows)
	{
		this.metadata         = metadata;
		this.reply            = reply;
		this.maxRows          = maxRows;
	}


	/**
	 * Emptying the vector rather than discarding it makes later getters fail with a column-range
	 * error, because getEntry then sees zero entries.
	 */
	private void clearEntries()
	{
		if (entries != null)
			entries.removeAllElements();
		prevEntry = null;
	}


	/**
	 * Drains the rows still pending so the reply stream is left past this result, then releases
	 * the references before the base close.
	 */
	public void close() throws SQLException
	{
		if (!isClosed())
		{
			// An SQLException while draining is swallowed so the references below are still
			// released and super.close still runs.
			try
			{
				// Consume any rows still pending in the reply
				while (next()) { }
			}
			catch (SQLException e)
			{ }

			// With reply null, any further nextRow call returns false at once.
			reply    = null;
			entries  = null;
			metadata = null;

			super.close();
		}
	}


	/**
	 * Returns the 1-based index of the first column whose name matches, ignoring case; throws
	 * TdsException with state 01000 when there is no match.
	 */
	public int findColumn(String columnName) throws SQLException
	{
		int i = hasColumn(columnName);

		if (i == -1)
			throw new TdsException("Invalid column name '" + columnName + "'.", "01000", -49);
		
		return i;
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException
	{
		return getEntry(columnIndex).getAsciiStream();
	}
	
	public InputStream getAsciiStream(String columnName) throws SQLException
	{
		int i = findColumn(columnName);
		return (i != -1) ? getAsciiStream(i) : null;
	}

	/**
	 * The scale is handed to the entry, which does the conversion.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
	{
		return getEntry(columnIndex).getBigDecimal(scale);
	}

	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException
	{
		int i = findColumn(columnName);
		return (i != -1) ? getBigDecimal(i, scale) : null;
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException
	{
		return getEntry(columnIndex).getBinaryStream();
	}
	
    public InputStream getBinaryStream(String columnName) throws SQLException
    {
		int i = findColumn(columnName);
		return (i != -1) ? getBinaryStream(i) : null;
    }

	/**
	 * The column is read as an int and any nonzero value counts as true, so 2 gives true and 0
	 * gives false.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException { return getEntry(columnIndex).getInt() != 0; }
	public boolean getBoolean(String columnName) throws SQLException
	{
		int i = findColumn(columnName);
		return (i != -1) ? getBoolean(i) : false;
	}


	/**
	 * The int is narrowed to its low 8 bits, so 300 becomes 44.
	 */
	public byte getByte(int columnIndex) throws SQLException { return (byte) getEntry(columnIndex).getInt(); }
	public byte getByte(String columnName) throws SQLException
	{
		int i = findColumn(columnName);
		return (i != -1) ? getByte(i) : 0;
	}


	public byte[] getBytes(int columnIndex) throws SQLException { return getEntry(columnIndex).getBytes();}
	public byte[] getBytes(String columnName) throws SQLException
	{
		int i = findColumn(columnName);
		return (i != -1) ? getBytes(i) : null;
	}


	/**
	 * Always returns an empty string.
	 */
	public String getCursorName() throws SQLException { return ""; }
	public Date getDate(int columnIndex) throws SQLException { return getEntry(columnIndex).getDate(); }
	public Date getDate(String columnName) throws SQLException
	{
		int i = findColumn(columnName);
		return (i != -1) ? getDate(i) : null;
	}


	public double getDouble(int columnIndex) throws SQLException { return getEntry(columnIndex).getDouble(); }
	public double getDouble(String columnName) throws SQLException
	{
		int i = findColumn(columnName);
		return (i != -1) ? getDouble(i) : 0;
	}


	/**
	 * Checks the index against the number of entries loaded for the current row, not the metadata.
	 * Before the first next, entries is null, ecount is 0 and the message adds a hint to call
	 * next. With 3 columns, index 4 gives "Invalid column number (4). This table has 3 columns
	 * (...)". Any index outside the range throws SQLException with state S1002.
	 */
	private TdsEntry getEntry(int index) throws SQLException
	{
		int ecount = (entries != null) ? entries.size() : 0;

		if ((index < 1) || (index > ecount))
		{
			String error = "Invalid column number (" + index + ").";
			
			if (ecount > 0)
				error = error + " This table has " + ecount + " columns (a valid index is 1 trough " + ecount + ").";

			if (entries == null)
				error = error + " Use next() to fetch the data before calling any getXXX method.";
			
			throw new SQLException(error, "S1002");
		}
		else
		{
			// The entry is recorded before the null check so that wasNull refers to the column
			// just read; a slot padded with null by setEntry throws instead.
			prevEntry = (TdsEntry) entries.elementAt(index - 1);
			if (prevEntry == null)
				throw new TdsException("Invalid index " + index + ".", "S1002");
			else
				return(prevEntry);
		}
	}


	/**
	 * The double is narrowed to float, which can lose precision.
	 */
	public float getFloat(int columnIndex) throws SQLException { return (float) getEntry(columnIndex).getDouble(); }
	public float getFloat(String columnName) throws SQLException
	{
		int i = findColumn(columnName);
		return (i != -1) ? getFloat(i) : 0;
	}


	public int getInt(int columnIndex) throws SQLException { return getEntry(columnIndex).getInt(); }
	public int getInt(String columnName) throws SQLException
	{
		int i = findColumn(columnName);
		return (i != -1) ? getInt(i) : 0;
	}


	public long getLong(int columnIndex) throws SQLException { return getEntry(columnIndex).getLong(); }
	public long getLong(String columnName) throws SQLException
	{
		int i = findColumn(columnName);
		return (i != -1) ? getLong(i) : 0;
	}


	/**
	 * complainIfClosed throws once the result set is closed, so the null metadata left by close is
	 * never returned.
	 */
	public ResultSetMetaData getMetaData() throws SQLException
	{
		complainIfClosed();
		return(metadata);
	}


	public Object getObject(int columnIndex) throws SQLException { return getEntry(columnIndex).getObject(); }
	public Object getObject(String columnName) throws SQLException
	{
		int i = findColumn(columnName);
		return (i != -1) ? getObject(i) : null;
	}


	/**
	 * The int is narrowed to its low 16 bits, so 70000 becomes 4464.
	 */
	public short getShort(int columnIndex) throws SQLException { return (short) getEntry(columnIndex).getInt(); }
	public short getShort(String columnName) throws SQLException
	{
		int i = findColumn(columnName);
		return (i != -1) ? getShort(i) : 0;
	}


	public String getString(int columnIndex) throws SQLException { return getEntry(columnIndex).getString(); }
	public String getString(String columnName) throws SQLException
	{
		int i = findColumn(columnName);
		return (i != -1) ? getString(i) : null;
	}


	public Time getTime(int columnIndex) throws SQLException { return getEntry(columnIndex).getTime(); }
	public Time getTime(String columnName) throws SQLException
	{
		int i = findColumn(columnName);
		return (i != -1) ? getTime(i) : null;
	}


	public Timestamp getTimestamp(int columnIndex) throws SQLException { return getEntry(columnIndex).getTimestamp(); }
	public Timestamp getTimestamp(String columnName) throws SQLException
	{
		int i = findColumn(columnName);
		return (i != -1) ? getTimestamp(i) : null;
	}


	public InputStream getUnicodeStream(int columnIndex) throws SQLException
	{
		return(getEntry(columnIndex).getUnicodeStream());
	}


	public InputStream getUnicodeStream(String columnName) throws SQLException
	{
		int i = findColumn(columnName);
		return (i != -1) ? getUnicodeStream(i) : null;
	}

	
	/**
	 * Scans metadata columns 1 to the column count in order, ignoring case, so with duplicate
	 * names the first one wins. Columns with a null name are skipped, and a null or unmatched name
	 * gives -1. Throws if the result set is closed.
	 */
	protected int hasColumn(String columnName) throws SQLException
	{
		complainIfClosed();
		if (columnName != null)
		{
			int cc = metadata.getColumnCount();
			for (int ii = 1; ii <= cc; ii++)
			{
				String cn = metadata.getColumn(ii).getColumnName();
				if ((cn != null) && columnName.equalsIgnoreCase(cn))
					return ii;
			}
			return -1;
		}
		else
			return -1;
	}


	/**
	 * Never throws. Returns true only for an index from 1 to the number of entries whose slot
	 * holds an entry.
	 */
	public boolean hasEntry(int index)
	{
		if (entries != null && (index > 0) && (index <= entries.size()))
			return entries.elementAt(index - 1) != null;
		else
			return false;
	}

	
	/**
	 * Below the limit it reads the next row. Once rowsRead reaches maxRows, further calls drain
	 * the rest of the reply without exposing it and return false. With maxRows 2, the first two
	 * calls return rows and the third call drains the remaining rows.
	 */
	public boolean next() throws SQLException
	{
		complainIfClosed();
		try
		{
			if (maxRows == 0 || rowsRead < maxRows)
			{
				return nextRow();
			}
			else
			{
				// Each drained row still goes through nextRow, which counts it and reloads the
				// entries. The loop ends at the first byte that is not a row marker, which also
				// clears the entries.
				while (nextRow() && (reply != null)) { }
				return false;
			} 
		}
		catch (IOException i)
		{
			// On an I/O failure the partly read row is discarded so that later getters fail rather
			// than return mixed values. The IOException is wrapped in a TdsException.
			clearEntries();
			throw new TdsException(i);
		}
	}

	
	/**
	 * Warnings are cleared on each call, so they only describe the latest row read.
	 */
	protected boolean nextRow() throws SQLException, IOException
	{
		clearWarnings();
		if (reply == null)
			return false;
		
		// Reads the marker byte that should precede each row.
		int b = reply.read();
		if (b != TdsStatement.kResultDataRowHeader)
		{
			// A byte other than a row marker is pushed back so whoever reads the reply next still
			// sees it; end of stream (-1) is not pushed back. The entries are then cleared so
			// getters fail after the last row.
			if (b != -1)
				reply.unread(b);

			clearEntries();
			return false;
		}

		// The first row creates the entries; later rows reload them in place
		
		int cc = metadata.getColumnCount();

		// Each TdsEntry reads its own value from the reply when it is built, so the columns must
		// be processed from 1 to the column count in stream order. Each entry gets this result
		// set's handlerProtocol.
		if (rowsRead == 0)
		{
			for (int index = 1; index <= cc; index++)
			{
				TdsEntry entry = new TdsEntry(metadata.getColumn(index), reply);
				entry.handlerProtocol = handlerProtocol;
				setEntry(index, entry);
			}
		}
		else
		{
			// Later rows reuse the entries from the first row and read through the vector
			// directly, so this loop counts from 0.
			for (int index = 0; index < cc; index++)
				((TdsEntry)(entries.elementAt(index))).reload(reply);
		}
		// Counted only after the whole row has been read.
		rowsRead++;
		return true;
	}

	
	/**
	 * Stores entry as column index, counting from 1. The vector is created on first use and padded
	 * with nulls up to index. For example, setEntry(3, e) on an empty vector gives size 3, with
	 * slots 0 and 1 null and slot 2 holding e.
	 */
	public void setEntry(int index, TdsEntry entry) throws SQLException
	{
		// "index" goes from 1 to This.getColumnCount(), not from 0 to This.getColumnCount() - 1

		if (entries == null)
		{
			// Only the initial capacity comes from the column count, with 20 used when there is no
			// metadata; the size still starts at 0.
			int cc = (metadata != null) ? metadata.getColumnCount() : 20;
			entries = new Vector(cc);
		}

		if (entries.size() < index)
			entries.setSize(index);

		entries.setElementAt(entry, index - 1);
	}

	
	/**
	 * Reports whether the value behind the last getter call was null; returns true when no getter
	 * has succeeded since construction or the last clearEntries.
	 */
	public boolean wasNull() throws SQLException { return (prevEntry != null) ? prevEntry.isNull() : true; }

	/**
	 * The members from here to the end are left to subclasses, which supply scrolling, updating,
	 * calendar-aware getters and the other JDBC features.
	 */
	public abstract void cancelRowUpdates() throws SQLException;
	public abstract void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException;
	public abstract void updateBigDecimal(String columnName, java.math.BigDecimal x) throws SQLException;
	public abstract int getFetchDirection() throws SQLException;
	public abstract java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws SQLException;
	public abstract java.sql.Timestamp getTimestamp(String columnName, java.util.Calendar cal) throws SQLException;
	public abstract boolean isBeforeFirst() throws SQLException;
	public abstract Clob getClob(int i) throws SQLException;
	public abstract Clob getClob(String colName) throws SQLException;
	public abstract void updateObject(int columnIndex, Object x, int scale) throws SQLException;
	public abstract void updateObject(int columnIndex, Object x) throws SQLException;
	public abstract void updateObject(String columnName, Object x, int scale) throws SQLException;
	public abstract void updateObject(String columnName, Object x) throws SQLException;
	public abstract Ref getRef(int i) throws SQLException;
	public abstract Ref getRef(String colName) throws SQLException;
	public abstract void updateInt(int columnIndex, int x) throws SQLException;
	public abstract void updateInt(String columnName, int x) throws SQLException;
	public abstract void updateTime(int columnIndex, Time x) throws SQLException;
	public abstract void updateTime(String columnName, Time x) throws SQLException;
	public abstract Object getObject(int i, java.util.Map map) throws SQLException;
	public abstract Object getObject(String colName, java.util.Map map) throws SQLException;
	public abstract void updateDate(int columnIndex, Date x) throws SQLException;
	public abstract void updateDate(String columnName, Date x) throws SQLException;
	public abstract void setFetchSize(int rows) throws SQLException;
	public abstract void afterLast() throws SQLException;
	public abstract int getRow() throws SQLException;
	public abstract boolean rowDeleted() throws SQLException;
	public abstract boolean last() throws SQLException;
	public abstract void insertRow() throws SQLException;
	public abstract void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException;
	public abstract void updateCharacterStream(String columnName, java.io.Reader reader, int length) throws SQLException;
	public abstract boolean absolute(int row) throws SQLException;
	public abstract void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException;
	public abstract void updateBinaryStream(String columnName, java.io.InputStream x, int length) throws SQLException;
	public abstract boolean first() throws SQLException;
	public abstract int getFetchSize() throws SQLException;
	public abstract java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException;
	public abstract java.math.BigDecimal getBigDecimal(String columnName) throws SQLException;
	public abstract void updateDouble(int columnIndex, double x) throws SQLException;
	public abstract void updateDouble(String columnName, double x) throws SQLException;
	public abstract void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException;
	public abstract void updateTimestamp(String columnName, java.sql.Timestamp x) throws SQLException;
	public abstract boolean rowUpdated() throws SQLException;
	public abstract void updateLong(int columnIndex, long x) throws SQLException;
	public abstract void updateLong(String columnName, long x) throws SQLException;
	public abstract void updateFloat(int columnIndex, float x) throws SQLException;
	public abstract void updateFloat(String columnName, float x) throws SQLException;
	public abstract void updateBoolean(int columnIndex, boolean x) throws SQLException;
	public abstract void updateBoolean(String columnName, boolean x) throws SQLException;
	public abstract Blob getBlob(int i) throws SQLException;
	public abstract Blob getBlob(String colName) throws SQLException;
	public abstract boolean isAfterLast() throws SQLException ;
	public abstract int getConcurrency() throws SQLException;
	public abstract boolean previous() throws SQLException;
	public abstract boolean rowInserted() throws SQLException;
	public abstract void updateString(int columnIndex, String x) throws SQLException;
	public abstract void updateString(String columnName, String x) throws SQLException;
	public abstract boolean isFirst() throws SQLException;
	public abstract void beforeFirst() throws SQLException;
	public abstract void moveToInsertRow() throws SQLException;
	public abstract java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws SQLException;
	public abstract java.sql.Time getTime(String columnName, java.util.Calendar cal) throws SQLException;
	public abstract int getType() throws SQLException;
	public abstract void updateRow() throws SQLException;
	public abstract void deleteRow() throws SQLException;
	public abstract void updateShort(int columnIndex, short x) throws SQLException;
	public abstract void updateShort(String columnName, short x) throws SQLException;
	public abstract void setFetchDirection (int direction) throws SQLException;
	public abstract boolean relative(int rows) throws SQLException;
	public abstract void moveToCurrentRow() throws SQLException;
	public abstract boolean isLast() throws SQLException;
	public abstract java.io.Reader getCharacterStream(int columnIndex) throws SQLException;
	public abstract java.io.Reader getCharacterStream(String columnName) throws SQLException;
	public abstract java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws SQLException;
	public abstract java.sql.Date getDate(String columnName, java.util.Calendar cal) throws SQLException;
	public abstract void updateBytes(int columnIndex, byte[] x) throws SQLException;
	public abstract void updateBytes(String columnName, byte[] x) throws SQLException;
	public abstract void refreshRow() throws SQLException;
	public abstract void updateNull(int columnIndex) throws SQLException;
	public abstract void updateNull(String columnName) throws SQLException;
	public abstract Array getArray(int i) throws SQLException;
	public abstract Array getArray(String colName) throws SQLException;
	public abstract java.sql.Statement getStatement() throws SQLException;
	public abstract void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException;
	public abstract void updateAsciiStream(String columnName, java.io.InputStream x, int length) throws SQLException;
	public abstract void updateByte(int columnIndex, byte x) throws SQLException;
	public abstract void updateByte(String columnName, byte x) throws SQLException;
}
