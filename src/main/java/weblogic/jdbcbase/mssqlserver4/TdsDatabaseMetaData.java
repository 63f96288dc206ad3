/*
 * Answers DatabaseMetaData questions for a TdsConnection, but only four methods do real work:
 * getConnection hands back the connection given to the constructor, getDefaultCharset runs one
 * query over it, and the two driver version getters return fixed numbers. Every other interface
 * method throws whatever BaseHandler.notSupported() builds, without using the connection or its
 * own arguments. The one field is set in the constructor and read by getConnection and
 * getDefaultCharset; no result is cached, so each getDefaultCharset call goes back to the server.
 * SybaseConnection.getMetaData creates an instance on first use and returns that same object
 * afterwards.
 */
package weblogic.jdbcbase.mssqlserver4;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
* Class TdsDatabaseMetaData tells about the server a TdsConnection is
* connected to: its default character set.
*/
public class TdsDatabaseMetaData implements DatabaseMetaData
{
	/** The sysconfigures entry holding the id of the default character set. */
	static final int kDefaultCharsetConfig = 131;

	/**
	 * Set only by the constructor and never reassigned; a null passed in is stored as is, and
	 * getDefaultCharset would then fail with a NullPointerException at prepareStatement.
	 */
	private TdsConnection connection = null;

	/**
	 * Construction does no I/O; the server is first contacted when getDefaultCharset runs, so
	 * building the object never fails on a closed connection.
	 */
	public TdsDatabaseMetaData(TdsConnection connection)
	{
		this.connection = connection;
	}

	/**
	 * Returns the TdsConnection held in the field, widened to java.sql.Connection; when built by
	 * SybaseConnection.getMetaData it is the connection that created this object.
	 */
	public Connection getConnection() throws SQLException
	{
		return connection;
	}

	/**
	 * Ask the server for the name of its default character set.
	 *
	 * @return the name, or null if the server has none configured
	 */
	public String getDefaultCharset() throws SQLException
	{
		// On a SybaseConnection prepareStatement delegates to prepareCall, which first calls
		// complainIfClosed and returns a TdsCallableStatement carrying the connection's encoding
		// and protocol. The inner select turns the config number into a charset id; if
		// sysconfigures has no row for it, the scalar subquery yields NULL, the equality never
		// holds and the outer select returns no rows.
		PreparedStatement ps = connection.prepareStatement("select name from master.dbo.syscharsets"
			+ " where id = (select value from master.dbo.sysconfigures where config = ?)");
		// Binds the config number to the single placeholder as an int, so it is sent as a
		// parameter rather than spliced into the SQL text.
		ps.setInt(1, kDefaultCharsetConfig);
		ResultSet rs = ps.executeQuery();
		// Only the first row is read: rs.next() returning false gives null, and a SQL NULL name
		// also comes back null from getString.
		String name = rs.next() ? rs.getString(1) : null;
		// The name is copied out before close because, under JDBC, closing a Statement also closes
		// its current ResultSet, after which rs could not be read.
		ps.close();
		return name;
	}

	/**
	 * The bodies from here on exist because a class implementing DatabaseMetaData must define
	 * every abstract method to compile; apart from the two driver version getters, each throws on
	 * entry, before any field or argument is read.
	 */
	public boolean allProceduresAreCallable() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean allTablesAreSelectable() throws SQLException { throw BaseHandler.notSupported(); }
	public String getURL() throws SQLException { throw BaseHandler.notSupported(); }
	public String getUserName() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean isReadOnly() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * The four null-sorting questions throw rather than answer, so callers cannot learn from this
	 * class where NULLs fall in ORDER BY output.
	 */
	public boolean nullsAreSortedHigh() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean nullsAreSortedLow() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean nullsAreSortedAtStart() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean nullsAreSortedAtEnd() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * Product and driver names and version strings throw, although the driver version numbers
	 * below are returned.
	 */
	public String getDatabaseProductName() throws SQLException { throw BaseHandler.notSupported(); }
	public String getDatabaseProductVersion() throws SQLException { throw BaseHandler.notSupported(); }
	public String getDriverName() throws SQLException { throw BaseHandler.notSupported(); }
	public String getDriverVersion() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * Fixed at 1 and computed from nothing; no other member here reads it, and no server round
	 * trip is made.
	 */
	public int getDriverMajorVersion() { return 1; }
	/**
	 * Fixed at 0; a caller combining the two numbers gets 1.0 whichever server the connection
	 * reaches.
	 */
	public int getDriverMinorVersion() { return 0; }
	public boolean usesLocalFiles() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean usesLocalFilePerTable() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * A caller asking how unquoted or quoted names are stored gets the exception rather than true
	 * or false.
	 */
	public boolean supportsMixedCaseIdentifiers() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean storesUpperCaseIdentifiers() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean storesLowerCaseIdentifiers() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean storesMixedCaseIdentifiers() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * The quote string and the keyword list are not given, so a caller cannot build quoted
	 * identifiers from this object.
	 */
	public String getIdentifierQuoteString() throws SQLException { throw BaseHandler.notSupported(); }
	public String getSQLKeywords() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * The four function-list getters throw instead of returning an empty or comma-separated
	 * string.
	 */
	public String getNumericFunctions() throws SQLException { throw BaseHandler.notSupported(); }
	public String getStringFunctions() throws SQLException { throw BaseHandler.notSupported(); }
	public String getSystemFunctions() throws SQLException { throw BaseHandler.notSupported(); }
	public String getTimeDateFunctions() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * Neither the LIKE escape string nor extra identifier characters are reported; both throw like
	 * their neighbours.
	 */
	public String getSearchStringEscape() throws SQLException { throw BaseHandler.notSupported(); }
	public String getExtraNameCharacters() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * ALTER TABLE, aliasing, NULL concatenation and CONVERT support questions throw without using
	 * the connection.
	 */
	public boolean supportsAlterTableWithAddColumn() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsColumnAliasing() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean nullPlusNonNullIsNull() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsConvert() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * This overload throws before fromType or toType are looked at, so any pair, valid or not,
	 * gives the same outcome.
	 */
	public boolean supportsConvert(int fromType, int toType) throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * Correlation names, ORDER BY and GROUP BY forms, LIKE escapes, multiple results and
	 * transactions, and non-nullable columns are all left unanswered.
	 */
	public boolean supportsTableCorrelationNames() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsExpressionsInOrderBy() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsOrderByUnrelated() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsGroupBy() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsGroupByUnrelated() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsGroupByBeyondSelect() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsLikeEscapeClause() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsMultipleResultSets() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsMultipleTransactions() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsNonNullableColumns() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * The ODBC grammar levels and the ANSI-92 levels below throw, so no level, not even the
	 * minimum, is claimed.
	 */
	public boolean supportsMinimumSQLGrammar() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsCoreSQLGrammar() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsExtendedSQLGrammar() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsANSI92FullSQL() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * Integrity and outer-join support questions throw as well.
	 */
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsOuterJoins() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsFullOuterJoins() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsLimitedOuterJoins() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * The schema, procedure and catalog terms and the catalog separator are not given, so a caller
	 * cannot qualify names from this object.
	 */
	public String getSchemaTerm() throws SQLException { throw BaseHandler.notSupported(); }
	public String getProcedureTerm() throws SQLException { throw BaseHandler.notSupported(); }
	public String getCatalogTerm() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean isCatalogAtStart() throws SQLException { throw BaseHandler.notSupported(); }
	public String getCatalogSeparator() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * The ten schema and catalog placement questions throw for every statement kind: DML,
	 * procedure calls, and table, index and privilege definitions.
	 */
	public boolean supportsSchemasInDataManipulation() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * Positioned updates and deletes, SELECT FOR UPDATE, stored procedures, subquery forms and
	 * UNION support all throw alike.
	 */
	public boolean supportsPositionedDelete() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsPositionedUpdate() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsSelectForUpdate() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsStoredProcedures() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsSubqueriesInComparisons() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsSubqueriesInExists() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsSubqueriesInIns() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsCorrelatedSubqueries() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsUnion() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsUnionAll() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * Whether cursors or statements stay open across commit or rollback is not reported.
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * None of the size and count limits is reported; each getter throws rather than returning 0,
	 * which under JDBC would mean no limit or unknown.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxCharLiteralLength() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxColumnNameLength() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxColumnsInGroupBy() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxColumnsInIndex() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxColumnsInOrderBy() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxColumnsInSelect() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxColumnsInTable() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxConnections() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxCursorNameLength() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxIndexLength() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxSchemaNameLength() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxProcedureNameLength() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxCatalogNameLength() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxRowSize() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxStatementLength() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxStatements() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxTableNameLength() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxTablesInSelect() throws SQLException { throw BaseHandler.notSupported(); }
	public int getMaxUserNameLength() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * The default isolation level and every transaction capability question throw.
	 */
	public int getDefaultTransactionIsolation() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsTransactions() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * The level argument is not checked; any int, including values outside Connection's
	 * TRANSACTION_ constants, reaches the same throw.
	 */
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * Catalog queries that would return a ResultSet throw before any pattern is used, so null,
	 * empty or wildcard patterns give the same outcome and no statement is prepared on the
	 * connection.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String types[]) throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getSchemas() throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getCatalogs() throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getTableTypes() throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * All six table coordinates are ignored; the call throws with no lookup.
	 */
	public ResultSet getCrossReference( String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable ) throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * Type info and index info also throw; the unique and approximate flags of getIndexInfo are
	 * never read.
	 */
	public ResultSet getTypeInfo() throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * The scroll type and concurrency arguments are not examined, so a caller cannot learn from
	 * here which result set kinds its statements support.
	 */
	public boolean supportsResultSetType(int type) throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * The nine visibility and detection questions throw for every result set type passed in.
	 */
	public boolean ownUpdatesAreVisible(int type) throws SQLException { throw BaseHandler.notSupported(); }
	public boolean ownDeletesAreVisible(int type) throws SQLException { throw BaseHandler.notSupported(); }
	public boolean ownInsertsAreVisible(int type) throws SQLException { throw BaseHandler.notSupported(); }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { throw BaseHandler.notSupported(); }
	public boolean othersDeletesAreVisible(int type) throws SQLException { throw BaseHandler.notSupported(); }
	public boolean othersInsertsAreVisible(int type) throws SQLException { throw BaseHandler.notSupported(); }
	public boolean updatesAreDetected(int type) throws SQLException { throw BaseHandler.notSupported(); }
	public boolean deletesAreDetected(int type) throws SQLException { throw BaseHandler.notSupported(); }
	public boolean insertsAreDetected(int type) throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * Batch update support and the UDT list both throw; the int[] of types is never read, so a
	 * null array changes nothing.
	 */
	public boolean supportsBatchUpdates() throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * Savepoint, named parameter, multiple open result and generated key support are unanswered.
	 */
	public boolean supportsSavepoints() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsNamedParameters() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsMultipleOpenResults() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsGetGeneratedKeys() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * Type hierarchy and attribute lookups throw without using any of their name patterns.
	 */
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * Holdability is neither reported as a default nor tested for a given value.
	 */
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { throw BaseHandler.notSupported(); }
	public int getResultSetHoldability() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * Neither the server's version nor the JDBC version is given; getDatabaseMajorVersion does not
	 * query the server the way getDefaultCharset does.
	 */
	public int getDatabaseMajorVersion() throws SQLException { throw BaseHandler.notSupported(); }
	public int getDatabaseMinorVersion() throws SQLException { throw BaseHandler.notSupported(); }
	public int getJDBCMajorVersion() throws SQLException { throw BaseHandler.notSupported(); }
	public int getJDBCMinorVersion() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * The SQLSTATE convention, locator behaviour and statement pooling are not reported.
	 */
	public int getSQLStateType() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean locatorsUpdateCopy() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsStatementPooling() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * The ROWID lifetime getter throws rather than returning one of the RowIdLifetime values.
	 */
	public RowIdLifetime getRowIdLifetime() throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { throw BaseHandler.notSupported(); }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw BaseHandler.notSupported(); }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * Client info properties, functions, function columns and pseudo columns are not listed,
	 * whatever the patterns hold.
	 */
	public ResultSet getClientInfoProperties() throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw BaseHandler.notSupported(); }
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw BaseHandler.notSupported(); }
	public boolean generatedKeyAlwaysReturned() throws SQLException { throw BaseHandler.notSupported(); }
	/**
	 * Wrapping is not offered: unwrap throws for any interface, including DatabaseMetaData itself,
	 * and isWrapperFor throws instead of answering false.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { throw BaseHandler.notSupported(); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw BaseHandler.notSupported(); }
}
