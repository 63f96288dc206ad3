package weblogic.jdbcbase.mssqlserver4;

/**
* String helpers for SQL text.
*/
public class BaseString
{
	/**
	 * Find target in s, starting at from.
	 *
	 * @param skipQuoted true to pass over text between single quotes
	 * @return the index of target, or -1
	 */
	public static int indexOf(String s, String target, int from, boolean skipQuoted)
	{
		boolean quoted = false;
		// The bound keeps startsWith inside s; a from past the end gives -1.
		for (int i = from; i <= s.length() - target.length(); i++)
		{
			// Quote state starts as unquoted at from. A doubled quote toggles twice, so 'it''s'
			// stays quoted until its last quote.
			if (skipQuoted && s.charAt(i) == '\'')
				quoted = !quoted;
			else if (!quoted && s.startsWith(target, i))
				return i;
		}
		return -1;
	}

	/** @return s with each single quote doubled */
	public static String escapeQuotes(String s)
	{
		// it's becomes it''s, fit to sit between single quotes in SQL.
		return s.replace("'", "''");
	}
}
