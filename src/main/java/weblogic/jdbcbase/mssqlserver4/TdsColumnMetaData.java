package weblogic.jdbcbase.mssqlserver4;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
* Class TdsColumnMetaData holds the meta data of a query result column.
*/
class TdsColumnMetaData implements Cloneable {
	private boolean skip = false;
	
	int userType = 0;
	
	short sybaseType = 0;
	
	short xopenType = 0;
	
	short flags = 0;
	
	short scale = 0;
	
	int precision = 0;
	
	int size = 0;
	
	String columnName, typeName, encoding;
	
	static final int kNullable = 0x01;
	
	static final int kVariable = 0x02;
	
	static final int kFixed = 0x04;
	
	static final int kBinary2s = 0x08;
	
	static final int kLongData = 0x10;
	
	static final int kPrecisionMeta = 0x20;
	
	static final int kIsNumeric = 0x40;
	
	static final int kRunNullable = 0x100;
	
	static final int kRunSensitive = 0x200;
	
	static final int kRunCurrency = 0x400;
	
	static final int kRunUnsigned = 0x800;
	
	static final int kRunUnsearchable = 0x1000;
	
	/**
	* Built-in type table, each entry giving
	*
	* <OL STYLE="list-style: upper-alpha">
	* <LI>sybase type
	* <LI>xopen type
	* <LI>data size
	* <LI>precision
	* <LI>scale
	* <LI>flags
	* </OL>
	*/
	static private TdsColumnMetaData[] types = { new TdsColumnMetaData(0x30,
			Types.TINYINT, 1, 3, 0, 0x4c), new TdsColumnMetaData(0x32,
			Types.BIT, 1, 1, 0, 0x4c), new TdsColumnMetaData(0x68, Types.BIT, 1,
			1, 0, 0x4c), new TdsColumnMetaData(0x34, Types.SMALLINT, 2, 5, 0,
			0x4c), new TdsColumnMetaData(0x38, Types.INTEGER, 4, 10, 0, 0x4c),
			new TdsColumnMetaData(0x26, Types.INTEGER, 4, 0, 0, 0x4a),
			new TdsColumnMetaData(0x7a, Types.DECIMAL, 4, 10, 4, 0x440),
			new TdsColumnMetaData(0x3a, Types.TIMESTAMP, 4, 16, 0, 0),
			new TdsColumnMetaData(0x3b, Types.REAL, 4, 7, 0, 0x40),
			new TdsColumnMetaData(0x3e, Types.FLOAT, 8, 15, 0, 0x40),
			new TdsColumnMetaData(0x3c, Types.DECIMAL, 8, 19, 4, 0x440),
			new TdsColumnMetaData(0x3d, Types.TIMESTAMP, 8, 23, 3, 0),
			new TdsColumnMetaData(0x6d, Types.DOUBLE, 8, 15, 0, 0x42),
			new TdsColumnMetaData(0x6f, Types.TIMESTAMP, 8, 0, 0, 2),
			new TdsColumnMetaData(0x6e, Types.NUMERIC, 8, 19, 4, 0x542),
			new TdsColumnMetaData(0x3f, Types.NUMERIC, 17, 38, 0, 0x42),
			new TdsColumnMetaData(0x37, Types.DECIMAL, 17, 38, 0, 0x42),
			new TdsColumnMetaData(0x6a, Types.DECIMAL, 17, 0, 0, 0x62),
			new TdsColumnMetaData(0x6c, Types.NUMERIC, 17, 0, 0, 0x62),
			new TdsColumnMetaData(0x2f, Types.CHAR, 255, 0, 0, 2),
			new TdsColumnMetaData(0x51, Types.CHAR, 255, 0, 0, 2),
			new TdsColumnMetaData(0x27, Types.VARCHAR, 255, 0, 0, 2),
			new TdsColumnMetaData(0x59, Types.VARCHAR, 255, 0, 0, 2),
			new TdsColumnMetaData(0x2d, Types.BINARY, 255, 0, 0, 2),
			new TdsColumnMetaData(0x53, Types.BINARY, 255, 0, 0, 2),
			new TdsColumnMetaData(0x25, Types.VARBINARY, 255, 0, 0, 2),
			new TdsColumnMetaData(0x5b, Types.VARBINARY, 255, 0, 0, 2),
			new TdsColumnMetaData(0x23, Types.LONGVARCHAR, 16,
					Integer.MAX_VALUE, 0, 0x12),
			new TdsColumnMetaData(0x22, Types.LONGVARBINARY, 16,
					Integer.MAX_VALUE, 0, 0x12) };
					
	/**
	* Numeric order access to types table,
	* note all types are not present in order
	*/
	static private volatile TdsColumnMetaData[] orderedTypes;
	
	/** Has this class been updated with runtime type information? */
	static private boolean hasRuntimeTypes = false;
	
	/**
	 * Arguments are, in order: sybaseType, xopenType, size, precision, scale, flags. Values
	 * narrower than int are cast to short.
	 */
	TdsColumnMetaData(int sybaseType, int xopenType, int size, int precision, int scale, int flags) {
		this.sybaseType = (short) sybaseType;
		this.xopenType = (short) xopenType;
		
		this.flags = (short) flags;
		this.scale = (short) scale;
		this.precision = precision;
		this.size = size;
	}

	/**
	 * Builds a column that has a name but no type data; a null name is stored as "".
	 */
	TdsColumnMetaData(String columnName, String encoding) {
		this.columnName = columnName;
		
		if (this.columnName == null)
			this.columnName = "";
			
		this.encoding = encoding;
	}

	/**
	 * Reads in stream order: a Pascal-style name, one status byte, then the type metadata. Bit
	 * 0x20 of the status byte decides whether the column is marked nullable.
	 */
	TdsColumnMetaData(TdsInputStream in, String encoding) throws IOException, SQLException {
		columnName = in.readPascalString();
		
		if (columnName == null)
			columnName = "";
			
		int status = in.readUnsignedByte();
		
		readMetaData(in, (status & 0x20) != 0);
		
		// Only this exact mix of name, type, user type and zero status makes skip() return true.
		if (columnName.equals("txts") && sybaseType == 0x25 && userType == 0x50 && status == 0x0) {
			skip = true;
		}
		this.encoding = encoding;
	}

	/**
	 * A shallow copy. getMeta hands out copies so callers can change size or flags without
	 * touching the shared table entry.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// For Java VM not implementing cloning, throw an InternalError.
			throw new InternalError();
		}
	}

	public String getCatalogName() {
		return null;
	}

	/**
	 * With a positive precision the display size is precision plus 2 for numeric types, otherwise
	 * size. For example, INTEGER with precision 10 and kIsNumeric gives 12. CHAR with size 30
	 * gives 30.
	 */
	public int getColumnDisplaySize() {
		if (getPrecision() > 0) {
			int n = ((flags & kIsNumeric) != 0) ? 2 : 0;
			return n + getPrecision();
		}
		return size;
	}

	public String getColumnLabel() {
		return getColumnName();
	}

	public String getColumnName() {
		return columnName;
	}

	public int getColumnType() {
		return xopenType;
	}

	public String getColumnTypeName() {
		if (typeName == null)
			return xopenName(xopenType);
		else
			return typeName;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * @param flag metadata flag
	 */
	protected boolean getFlag(int flag) {
		// True only when every bit of the given mask is set.
		return (flags & flag) == flag;
	}

	/**
	 * Construct a meta data object for an item of a specified type.
	 *
	 * @param type describes the required data type
	 */
	static protected final TdsColumnMetaData getMeta(int type) throws SQLException {
		// The table is built on first use, so it is never null here.
		if (orderedTypes == null)
			prepareTable();
		if (orderedTypes[type] == null)
			throw new TdsException("Internal error: dd_type " + type
					+ " is unknown, please notify support@driver.example");
		// Copy of the shared prototype. The caller owns the result.
		return (TdsColumnMetaData) orderedTypes[type].clone();
	}

	/**
	 * For character and binary types the precision is the byte size read from the stream, not the
	 * table value.
	 */
	public int getPrecision() {
		switch (xopenType) {
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.CHAR:
		case Types.VARCHAR:
			return size;
		default:
			return precision;
		}
	}

	public int getScale() {
		return scale;
	}

	public String getSchemaName() {
		return null;
	}

	public String getTableName() {
		return null;
	}

	public boolean isAutoIncrement() {
		return false;
	}

	public boolean isCaseSensitive() {
		return getFlag(kRunSensitive);
	}

	public boolean isCurrency() {
		return getFlag(kRunCurrency);
	}

	public boolean isDefinitelyWritable() {
		return isWritable();
	}

	public int isNullable() {
		// A column counts as nullable if it was declared nullable, the server reported the type as
		// nullable, or the type is variable length. For example, flags 0x4a include kVariable, so
		// this returns columnNullable.
		boolean nullable = (flags & (kRunNullable | kVariable | kNullable)) != 0;
		return (nullable ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls);
	}

	public boolean isReadOnly() {
		return false;
	}

	public boolean isSearchable() {
		return !getFlag(kRunUnsearchable);
	}

	public boolean isSigned() {
		// Only the numeric JDBC types can be signed, and then only if the server has not marked
		// the type unsigned.
		switch (xopenType) {
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			break;
		default:
			// only numerics can be signed
			return false;
		}
		return !getFlag(kRunUnsigned);
	}

	public boolean isWritable() {
		return !isReadOnly();
	}

	/** Prepare the metadata allocation table by *numerically* ordering */
	private static final synchronized void prepareTable() {
		// orderedTypes is indexed directly by sybaseType, so its length is the largest code plus
		// one. A largest code of 0x7a gives 123 slots. Codes not in the table stay null.
		int maxTypeId = 0, num = types.length;
		for (int x = 0; x < num; x++) {
			if (types[x].sybaseType > maxTypeId)
				maxTypeId = types[x].sybaseType;
		}
		// The table is filled before it is published, so no reader sees it half built.
		TdsColumnMetaData[] table = new TdsColumnMetaData[maxTypeId + 1];
		for (int j = 0; j < maxTypeId; j++)
			table[j] = null;
		for (int x = 0; x < num; x++) {
			table[types[x].sybaseType] = types[x];
		}
		orderedTypes = table;
	}

	/**
	 * Read meta-data from server.
	 * <P>
	 * The precision and scale provided in the rowFmt takes precedent over
	 * those in the types table.
	 *
	 * @param in the incoming token stream
	 * @param nullable true if column is nullable
	 */
	void readMetaData(TdsInputStream in, boolean nullable) throws IOException, SQLException {
		// The reads must keep wire order: a little-endian user type, the type byte, an optional
		// length byte, optional precision and scale bytes, and an optional long-data header.
		userType = in.readLsbInt();
		sybaseType = (short) in.readUnsignedByte();
		if (orderedTypes == null)
			prepareTable();
			
		if (sybaseType < orderedTypes.length && orderedTypes[sybaseType] != null) {
			// Table defaults come first. The values read from the stream below then override size,
			// precision and scale.
			xopenType = orderedTypes[sybaseType].xopenType;
			size = orderedTypes[sybaseType].size;
			flags = orderedTypes[sybaseType].flags;
			precision = orderedTypes[sybaseType].precision;
			scale = orderedTypes[sybaseType].scale;
			
			typeName = orderedTypes[sybaseType].typeName;
			
			// This replaces any kNullable bit copied from the table with the value the server
			// reported for this column.
			setFlag(kNullable, nullable);
			
			// non-fixed types that are variable or nullable carry a one-byte length
			if (!getFlag(kFixed) && (getFlag(kVariable) || nullable)) {
				// Types flagged kFixed never read a length byte, even when nullable. Flags 0x4c
				// include kFixed.
				size = in.readUnsignedByte();
			}
			
			// Precision is read before scale, each one unsigned byte.
			if (getFlag(kPrecisionMeta)) {
				setPrecision(in.readUnsignedByte(), in.readUnsignedByte());
			}
			
			if (getFlag(kLongData)) {
				// skip 3 bytes and a length-prefixed string
				in.skipBytes(3);
				// The string is read only to advance the stream. Its value is discarded.
				int n = in.readUnsignedLsbShort();
				in.readFixedString(n);
			}
		} else {
			// Any type code without a table entry stops the read, so the stream is not parsed
			// further for this column.
			throw new TdsException("Unexpected data type " + sybaseType + " found.");
		}
	}

	protected void setFlag(int flag, boolean yes) {
		if (yes)
			flags |= flag;
		else
			flags &= ~flag;
	}

	protected void setName(String name) {
		columnName = name;
		if (columnName == null)
			columnName = "";
	}

	protected void setPrecision(int precision, int scale) {
		// scale is truncated to short.
		if (this.precision != precision || this.scale != scale) {
			this.precision = precision;
			this.scale = (short) scale;
		}
	}

	protected void setSize(int size) {
		this.size = size;
	}

	protected boolean skip() {
		return skip;
	}

	public String toString() {
		return "TdsColumnMetaData - " + (columnName != null ? ("'" + columnName + "', ") : "") + "type " + sybaseType
				+ ", xopen[" + xopenName(xopenType) + "," + xopenType + "]" + (getFlag(kNullable) ? " kNullable" : "")
				+ (getFlag(kVariable) ? " kVariable" : "") + (getFlag(kBinary2s) ? " kBinary2s" : "")
				+ (getFlag(kRunCurrency) ? " kRunCurrency" : "") + (getFlag(kRunNullable) ? " kRunNullable" : "")
				+ (getFlag(kRunSensitive) ? " kRunSensitive" : "");
	}

	/**
	 * Update the data type table from the server's version.
	 */
	protected static void updateTypes(Connection con) {
		// The method returns right away only when hasRuntimeTypes is set.
		if (hasRuntimeTypes)
			return;
		
		try {
			Statement s = con.createStatement();
			ResultSet rs = s.executeQuery("select * from master..spt_datatype_info");
			while (rs.next()) {
				// Negative type codes are folded to their absolute value before the lookup. Codes
				// beyond the table are ignored.
				int type = rs.getInt("ss_dtype");
				
				if (type < 0)
					type = -type;
					
				// This changes the shared prototypes, so the new values reach every later getMeta
				// and readMetaData call in this JVM.
				TdsColumnMetaData col = (type >= orderedTypes.length) ? null : orderedTypes[type];
				
				if (col != null) {
					// Flags are only ever set here, never cleared.
					if (rs.getBoolean("case_sensitive"))
						col.flags |= kRunSensitive;
					if (rs.getBoolean("nullable"))
						col.flags |= kRunNullable;
					if (rs.getBoolean("money"))
						col.flags |= kRunCurrency;
					if (rs.getInt("unsigned_attribute") == 1)
						col.flags |= kRunUnsigned;
					if (rs.getInt("searchable") == 0)
						col.flags |= kRunUnsearchable;
						
					// getInt returns 0 for SQL NULL, so such rows set precision or scale to 0.
					col.setPrecision(rs.getInt("data_precision"), rs.getInt("numeric_scale"));
					
					col.typeName = rs.getString("type_name");
				}
			}
			s.close();
			hasRuntimeTypes = true;
		} catch (SQLException e) {
			// the driver is installed in server w/o master dbase privilege
			// we will use the encoded defaults as declared above
			DriverManager.println("TdsColumnMetaData.updateTypes - warning - master..spt_datatype_info could not be read from server, will use driver's built-in table.");
		}
	}

	/**
	 * Return a String name from a java.sql.Types
	 */
	static protected final String xopenName(int dd_type) {
		switch (dd_type) {
		case Types.TINYINT:
			return "tinyint";
		case Types.BIGINT:
			return "bigint";
		case Types.NUMERIC:
			return "numeric";
		case Types.DECIMAL:
			return "decimal";
		case Types.INTEGER:
			return "int";
		case Types.SMALLINT:
			return "smallint";
		case Types.FLOAT:
			return "float";
		case Types.REAL:
			return "real";
		case Types.DOUBLE:
			return "double";
		case Types.BIT:
			return "bit";
		case Types.BINARY:
			return "binary";
		case Types.VARBINARY:
			return "varbinary";
		case Types.DATE:
			return "date";
		case Types.TIME:
			return "time";
		case Types.TIMESTAMP:
			return "timestamp";
		case Types.CHAR:
			return "char";
		case Types.VARCHAR:
			return "varchar";
		case Types.LONGVARBINARY:
			return "longvarbinary";
		case Types.LONGVARCHAR:
			return "longvarchar";
		case Types.OTHER:
			return "other";
		case Types.NULL:
			return "null";
		}
		
		// Unlisted types give upper-case "OTHER", while Types.OTHER gives "other".
		return "OTHER";
	}
}
