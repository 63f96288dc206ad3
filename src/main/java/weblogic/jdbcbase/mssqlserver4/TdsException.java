/*
 * Defines the SQLException type the TDS driver throws; its constructors only build the message,
 * SQL state and vendor code passed to SQLException, adding a prefix for I/O failures.
 */
package weblogic.jdbcbase.mssqlserver4;

import java.io.IOException;
import java.sql.SQLException;

/***
    The SQLException thrown by the TDS driver classes.
*/


public class TdsException extends SQLException
{
    TdsException() 
    {
        super("Error");
    }
    
    TdsException(IOException ioexception)
    {
        super("I/O exception while talking to the server, " + ioexception.toString()); 
    }

    TdsException(String x) 
    {
        // A null message is replaced by "unknown".
        super(x != null ? x : "unknown");
    }

    TdsException(String x, String SQLState) 
    {
        super(x, SQLState);
    }
    
    TdsException(String x, String SQLState, int errorCode) 
    {
        super(x, SQLState, errorCode);
    }
}
