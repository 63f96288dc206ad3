/*
 * Turns a prepared statement's SQL and its bound parameters into one InputStream, built as a chain
 * of TdsParameter tokens. Literal SQL is wrapped as string tokens, and input parameters are cloned
 * and streamed in place of their '?' marks. The constructor first emits a DECLARE line for each
 * parameter, plus a select assignment for predeclared ones. It then walks the statement, replacing
 * each '?' with the inlined value or the @name, and adds " output" for output parameters. read
 * drains the tokens in order.
 */
package weblogic.jdbcbase.mssqlserver4;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Vector;

class TdsPreparedInputStream extends InputStream {
 
    private TdsParameter currToken = null;

    protected TdsPreparedInputStream(String str, Vector params, String charSet) throws SQLException {
	String f = "";

	for (int i=0; i<params.size(); i++) {

	    TdsParameter param = (TdsParameter) params.elementAt(i);
	    if (param == null)
		throw new SQLException("Parameter " + i + " was not declared, please use setXXX or registerOutParameter.");

	    f = f + param.getDeclaration() + "\n";

	    if (param.isPredeclared()) {

		TdsParameter p = null;

		try {
		    p = (TdsParameter) param.clone();
		} catch (CloneNotSupportedException cnse) {
		    throw new SQLException(cnse.toString());
		}
		
		// For a float input at index 1 this gives "DECLARE @INPAR1 float\nselect @INPAR1 = ",
		// followed by the cloned value.
		appendString(f + "select " + p.getParameter() + " = ", charSet);

		appendToken(p);

		// Text added after this starts on a new line.
		f = "\n";
	    }
	}
	
	int len   = (str == null) ? 0 : str.length();
	int lcurr = 0;
	int offs  = 0;
	int index = 0;

	while (lcurr < len) {

	    offs = BaseString.indexOf(str, "?", lcurr, true);

	    if (offs == -1)
		offs = len;

	    if (offs > lcurr)
		f = f + str.substring(lcurr, offs);
	    
	    if (offs < len)	    // We have a token - grab it
	    {

		// A '?' beyond the parameter count has no parameter, and nothing is emitted in its place.
		TdsParameter p = (index < params.size()) ? (TdsParameter) params.elementAt(index) : null;	

		// If we are the 1st parameter and we are followed by '=',
		// then we must be an output status on a script
		//
		boolean isOutputStatus = (index == 0 && BaseString.indexOf(str, "?=", lcurr, true) == offs);

		if (p != null) {

		    if (isOutputStatus && p.isInputParameter()) {
			throw new TdsException("A stored procedure's status value ?= cannot be used as an IN parameter (don't use setXXX on it).");
		    }

		    // An inlined value gets a space on each side of it.
		    if (p.isInputParameter() && !p.isPredeclared()) {

			TdsParameter p2 = null;

			try {
			    p2 = (TdsParameter) p.clone();
			} catch (CloneNotSupportedException cnse) {
			    throw new SQLException(cnse.toString());
			}

			appendString(f + " ", charSet);

			appendToken(p2);

			f = " ";
		    } else {
			// Predeclared and output-only parameters are referred to by name.
			f += (" " + p.getParameter() + " ");
		    }

		    if (p.isOutputParameter() && !isOutputStatus) 
			f += " output";


		}

	    }

	    // Continues scanning just past the '?' or the end of the text.
	    lcurr = offs + 1;
	    index++;

	}

	// Emits whatever text is still pending after the last '?'.
	appendString(f, charSet);
    }



    private void appendString(String str, String charSet) {
	if ((str != null) && (str.length() > 0))
	    appendToken(new TdsParameter(0, 0, 0, str, charSet));
    }

    private void appendToken(TdsParameter p) {

	if (currToken != null) {
	    
	    TdsParameter current = currToken;
	    while (current.next != null) {
		current = current.next;
	    }
 
	    current.setNext(p);

	} else {
	    currToken = p;
	}
    }

    /**
     * Sums what every remaining token has left.
     */
    public int available() throws IOException {

	int avail = 0;
	TdsParameter current = currToken;
	
	while (current != null) {
	    avail += current.remaining;
	    current = current.getNext();
	}

	return avail;
    }

    public int read() throws IOException {

	while (currToken != null) {

	    int b = currToken.read();
	    if (b != -1)
		return b;
	    // When a token is used up, reading moves on to the next one.
	    currToken = currToken.getNext();
	}

	return -1;
    }
}
