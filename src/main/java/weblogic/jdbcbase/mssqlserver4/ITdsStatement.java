package weblogic.jdbcbase.mssqlserver4;

/**
* What the connection asks of its TDS statements.
*/
public interface ITdsStatement
{
	/** @return the query that counts this application's connections to the server */
	String getLicenseCountQuery();
}
