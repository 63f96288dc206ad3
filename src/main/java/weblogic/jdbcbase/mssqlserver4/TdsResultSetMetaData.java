/*
 * Parses the column descriptions at the start of a result reply and answers ResultSetMetaData
 * queries from them. The constructor reads a tag byte and handles two layouts. In the first, a
 * block of length-prefixed names is followed by an extras block that holds each column's format.
 * In the second, a column count is followed, for each column, by its name, a flags byte, its
 * format and a run of status bytes. Columns are appended in stream order, so the index getters map
 * column i to element i-1 through getColumn, which throws for an index out of range. Any other tag
 * is consumed and leaves no columns.
 */
package weblogic.jdbcbase.mssqlserver4;

import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

public abstract class TdsResultSetMetaData implements ResultSetMetaData
{

	/**
	 * Parsed columns in stream order; column i is element i-1.
	 */
	private Vector columns = new Vector();


	/**
	 * Each column is given the encoding; the stream is left after the last column description.
	 */
	public TdsResultSetMetaData(TdsInputStream reply, String encoding) throws IOException, SQLException
	{
		int tag = reply.read();
		switch (tag)
		{
			case TdsStatement.kMsResultMetadataHeader:
				// Column names come first, followed by a 0xA1 block with their formats

				Vector altColNames = new Vector();

				// len is the byte total of the name block, and each name costs one length byte
				// plus its characters. For the names "a" and "bc", len is 5: it drops to 3 after
				// "a" and to 0 after "bc".
				int len = reply.readUnsignedLsbShort();

				while (len > 0)
				{
					int slen = reply.readUnsignedByte();
					len -= slen + 1;
					String name = reply.readFixedString(slen);
					altColNames.addElement(name);
				}

				// The extras header byte and the length read with readUnsignedLsbShort are
				// consumed, and the length is discarded because each column reads its own format.
				reply.skipByte(TdsStatement.kMsResultMetadataExtrasHeader);
				reply.readUnsignedLsbShort();

				// Formats appear in the same order as the names, so they are paired with the names
				// by position.
				int cc = altColNames.size();
				for (int i = 0; i < cc; i++)
				{
					String name = (String)altColNames.elementAt(i);
					TdsColumnMetaData md = new TdsColumnMetaData(name, encoding);
					// This layout carries no nullable flag, so false is passed.
					md.readMetaData(reply, false);
					addColumn(md);
				}		
			break;
			case TdsStatement.kResultMetadataHeader:
				// The first value is read and discarded; only the column count that follows is
				// used.
				reply.readUnsignedLsbShort();
				int columnsInThisMsg = reply.readUnsignedLsbShort();

				for (int i = 0; i < columnsInThisMsg; i++)
				{
					String name = reply.readPascalString();
					TdsColumnMetaData md = new TdsColumnMetaData(name, encoding);
					// Bit 0x20 of the flags byte marks the column as nullable before its format is
					// read.
					boolean nullable = (reply.readUnsignedByte() & 0x20) != 0;
					md.readMetaData(reply, nullable);
					addColumn(md);
					
					// Read status bytes until a zero one; bit 4 marks the column nullable
					boolean more = true;
					while (more)                                                                                     
					{                                                                                                   
						more = false;
						int aux = reply.readUnsignedByte();                                                              
						if ((aux & 4) != 0) md.setFlag(TdsColumnMetaData.kNullable, true);
						if (aux != 0) more = true;
					}
				}
			break;
			default:
		}
	}


	public void addColumn(TdsColumnMetaData column)
	{
		columns.addElement(column);
	}


	public String getCatalogName(int columnIndex) throws SQLException { return (getColumn(columnIndex)).getCatalogName(); }

	/**
	 * Throws SQLException with state S1002 for an index outside 1 to the column count. With one
	 * column and index 2 the message names the only valid index. With no columns the message is
	 * replaced by "The result set is empty."
	 */
	public TdsColumnMetaData getColumn(int columnIndex) throws SQLException
	{
		int cc  = columns.size();
		String error;
		
		if ((columnIndex < 1) || (columnIndex > cc))
		{
			error = "Invalid column number (" + columnIndex + ").";
			
			if (cc > 0)
				if (cc > 1) error = error + "There are " + cc + " columns (a valid index is 1 to " + cc + ").";
				else error = error + "There's only one column (the only valid index is 1).";
			else
				error = "The result set is empty.";

			throw new SQLException(error, "S1002");
		}
		else
		{
			return (TdsColumnMetaData) columns.elementAt(columnIndex - 1);
		}
	}


	public abstract String getColumnClassName(int column) throws SQLException;

	public int getColumnCount() throws SQLException { return columns.size(); }

	public int getColumnDisplaySize(int columnIndex) throws SQLException { return getColumn(columnIndex).getColumnDisplaySize(); }

	public String getColumnLabel(int columnIndex) throws SQLException { return getColumn(columnIndex).getColumnLabel(); }

	public String getColumnName(int columnIndex) throws SQLException { return getColumn(columnIndex).getColumnName(); }

	public int getColumnType(int columnIndex) throws SQLException { return getColumn(columnIndex).getColumnType(); }

	public String getColumnTypeName(int columnIndex) throws SQLException { return getColumn(columnIndex).getColumnTypeName(); }

	public int getPrecision(int columnIndex) throws SQLException { return getColumn(columnIndex).getPrecision(); }

	public int getScale(int columnIndex) throws SQLException { return getColumn(columnIndex).getScale(); }

	public String getSchemaName(int columnIndex) throws SQLException { return getColumn(columnIndex).getSchemaName(); }

	public String getTableName(int columnIndex) throws SQLException { return getColumn(columnIndex).getTableName(); }

	public boolean isAutoIncrement(int columnIndex) throws SQLException { return getColumn(columnIndex).isAutoIncrement(); }

	public boolean isCaseSensitive(int columnIndex) throws SQLException { return getColumn(columnIndex).isCaseSensitive(); }

	public boolean isCurrency(int columnIndex) throws SQLException { return getColumn(columnIndex).isCurrency(); }

	public boolean isDefinitelyWritable(int columnIndex) throws SQLException { return getColumn(columnIndex).isDefinitelyWritable(); }

	/**
	 * Always returns columnNullableUnknown and does not check the index.
	 */
	public int isNullable(int column) throws SQLException { return ResultSetMetaData.columnNullableUnknown; }

	public boolean isReadOnly(int columnIndex) throws SQLException { return getColumn(columnIndex).isReadOnly(); }

	public boolean isSearchable(int columnIndex) throws SQLException { return getColumn(columnIndex).isSearchable(); }

	public boolean isSigned(int columnIndex) throws SQLException { return getColumn(columnIndex).isSigned(); }

	public boolean isWritable(int columnIndex) throws SQLException { return getColumn(columnIndex).isWritable(); }

	/**
	 * Consumes an extras block: its header byte, a length read with readUnsignedLsbShort, and then
	 * that many bytes, one skipByte call per byte.
	 */
	public void parseExtras(TdsInputStream reply) throws IOException
	{
		reply.skipByte(TdsStatement.kResultMetadataExtrasHeader);
		int len = reply.readUnsignedLsbShort();

        // Skip the len payload bytes one at a time
		while (len-- > 0) reply.skipByte(0);
	}

	public void setColumnName(int columnIndex, String name) throws SQLException
	{
		getColumn(columnIndex).setName(name);
	}

	/**
	 * Writes "one column." for exactly one column and the count otherwise, so an empty list gives
	 * "0 columns."; each column follows on its own indented line.
	 */
	public String toString()
	{
		String s = "TdsResultSetMetaData - " + (columns.size() != 1 ? columns.size() + " columns." : "one column.");
		for (int i = 0; i < columns.size(); i++)
			s = s + "\n   " + columns.elementAt(i).toString();
		return s;
	}
}
