package weblogic.jdbcbase.mssqlserver4;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
* A result set whose entries the statement can fill, as it does with
* the output parameters of a stored procedure.
*/
public interface ITdsResultSet extends ResultSet
{
	boolean hasEntry(int index);

	void setEntry(int index, TdsEntry entry) throws SQLException;

	/**
	 * Code holding only this interface can pass on the protocol, 1 or 2.
	 */
	void setProtocol(int protocol);
}
