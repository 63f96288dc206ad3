package weblogic.jdbcbase.mssqlserver4;

import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
* Result set meta data read from a TDS reply.
*/
public interface ITdsResultSetMetaData extends ResultSetMetaData
{
	TdsColumnMetaData getColumn(int columnIndex) throws SQLException;

	/**
	 * Reads more of the reply into this meta data; read failures come out as IOException.
	 */
	void parseExtras(TdsInputStream reply) throws IOException;
}
