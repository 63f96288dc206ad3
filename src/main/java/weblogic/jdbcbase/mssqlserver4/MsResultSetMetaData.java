/*
 * Maps the JDBC type code that the inherited TdsResultSetMetaData reports for a column to the Java
 * class name of its values, and builds itself by handing the reply stream and encoding straight to
 * that parent.
 */
package weblogic.jdbcbase.mssqlserver4;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;

/**
* Class MsResultSetMetaData describes the columns of a Microsoft SQL Server result.
*/
public class MsResultSetMetaData extends TdsResultSetMetaData implements ITdsResultSetMetaData
{
	public MsResultSetMetaData(TdsInputStream reply, String encoding) throws IOException, SQLException
	{
		super(reply, encoding);
	}

	/**
	 * @return the class of the objects TdsEntry.getObject gives for the column
	 */
	public String getColumnClassName(int column) throws SQLException
	{
		// Column numbering and range checks are whatever getColumnType applies; TINYINT and
		// SMALLINT also come back as Integer.
		switch (getColumnType(column))
		{
			case Types.BIT: return "java.lang.Boolean";
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER: return "java.lang.Integer";
			case Types.BIGINT: return "java.lang.Long";
			case Types.REAL: return "java.lang.Float";
			case Types.FLOAT:
			case Types.DOUBLE: return "java.lang.Double";
			case Types.NUMERIC:
			case Types.DECIMAL: return "java.math.BigDecimal";
			case Types.BINARY:
			case Types.VARBINARY:
			// "[B" is the Class.getName form of byte[].
			case Types.LONGVARBINARY: return "[B";
			case Types.DATE: return "java.sql.Date";
			case Types.TIME: return "java.sql.Time";
			case Types.TIMESTAMP: return "java.sql.Timestamp";
			// Every other type code, including CHAR and VARCHAR, is reported as String.
			default: return "java.lang.String";
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException { throw BaseHandler.notSupported(); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw BaseHandler.notSupported(); }
}
