/*
 * Holds one bound statement parameter, with its index, JDBC type, scale and in/out flags, and its
 * value as either a String or an InputStream with a count of what is left. read yields the value
 * one byte at a time; for a stream it can add an opening and closing quote and double each quote
 * byte. Parameters link into a singly linked list through next. getParameter and getDeclaration
 * build the @name and DECLARE text used in generated SQL. clone copies ByteArrayInputStream
 * contents so a value can be read again, while any other stream can be cloned only once.
 */
package weblogic.jdbcbase.mssqlserver4;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

class TdsParameter implements Cloneable{
    protected int    parameterIndex;
    protected int    xopenType;
    protected int    scale;
    
    protected boolean isInput = false;
    protected boolean isOutput = false;

    protected String     string = null;
    protected InputStream stream = null;
    /**
     * Characters or bytes still to be returned by read; for a string it also fixes the read
     * position.
     */
    protected int    remaining = 0;	// # of bytes left in the stream

    protected TdsParameter next = null;

    // number of quote endcaps still to emit around a stream
    protected int quoteEndcaps = 0; 

    /**
     * When set, each quote byte read from the stream is emitted twice.
     */
    protected boolean needsEscape = false;
    /**
     * Holds the quote character after its first copy is returned, so the next read returns the
     * second copy.
     */
    protected int escapeValue = 0;
    protected static final char kEscapeChar = '\'';  

    /**
     * Set by the first clone; blocks a second clone of a non-array stream.
     */
    private boolean cloned = false;
    
    TdsParameter(int parameterIndex, int xopenType, int scale) { 
	this.parameterIndex = parameterIndex;
	this.xopenType	    = xopenType;
	this.scale	    = scale;
    }

    TdsParameter(int parameterIndex, int xopenType, int scale, InputStream stream, int length, boolean fixup, boolean needsEscape) {
	this(parameterIndex, xopenType, scale);
	this.stream       = stream;
	this.remaining    = length;
	// fixup asks for an opening and a closing quote around the stream.
	this.quoteEndcaps	  = (fixup) ? 2 : 0;
	this.needsEscape  = needsEscape;
    }

    TdsParameter(int parameterIndex, int xopenType, int scale, String s, String charsetName) {
	this(parameterIndex, xopenType, scale);

	// With a charset, the string is encoded and read through the stream branch; without one,
	// characters are read directly.
	if (charsetName != null) {
	    try {
		byte[] b      = s.getBytes(charsetName);
		stream   = new ByteArrayInputStream(b);
		remaining = b.length;
	    } catch (UnsupportedEncodingException e) {
	    }
	} else {
	    this.string    = s;
	    this.remaining = s.length();
	}
	
	// String values are never quote-doubled.
	this.needsEscape = false;
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly; next is cleared so the copy stands alone and is not
        // linked into this list.
        TdsParameter newParam = (TdsParameter) super.clone();
        newParam.next = null;
        if (stream != null) {
            if (stream instanceof ByteArrayInputStream) {
                try {
                    // The array contents are copied into a new ByteArrayInputStream and the
                    // original is reset, so both can be read from the start.
                    byte[] buf = new byte[stream.available()];
                    stream.reset();
                    stream.read(buf, 0, stream.available());                
                    stream.reset();
                    newParam.stream = new ByteArrayInputStream(buf);
                } catch (Exception e) {
                   throw new CloneNotSupportedException("Error in TdsParameter clone while duplicating ByteArrayInputStream: " + e.toString());
                }
            } else {
                // A non-array stream cannot be copied: the first clone shares it, and any later
                // clone fails.
                if (cloned) {
                    throw new CloneNotSupportedException("Error in TdsParameter clone: cannot make duplicate of Stream object");
                }
            }
        }
        cloned = true;
        return newParam;
    }
    
    protected String getDeclaration() throws SQLException {

	String  decl = "";
	// The type name is used only in the error message.
	String  type = TdsColumnMetaData.xopenName(xopenType);

	switch (xopenType) {
	case java.sql.Types.TINYINT: 
	    decl = "tinyint"; 
	    break; 
	case java.sql.Types.BIT: 
	    decl = "bit"; 
	    break; 
	case java.sql.Types.BIGINT: 
	    decl = "decimal"; 
	    break; 
	case java.sql.Types.BINARY: 
	    decl = "binary"; 
	    break; 
	case java.sql.Types.VARBINARY: 
	    decl = "varbinary"; 
	    break; 
	case java.sql.Types.SMALLINT: 
	    decl = "smallint"; 
	    break; 
	case java.sql.Types.INTEGER: 
	    decl = "int"; 
	    break; 
	case java.sql.Types.LONGVARBINARY: 
	    decl = "varbinary"; 
	    break; 
	case java.sql.Types.FLOAT: 
	    decl = "float"; 
	    break; 
	case java.sql.Types.REAL: 
	    decl = "real"; 
	    break; 
	case java.sql.Types.DOUBLE: 
	    decl = "double precision";
	    break;
	case java.sql.Types.DECIMAL: 
	    decl = "decimal"; 
	    break;
	case java.sql.Types.NUMERIC: 
	    decl = "numeric"; 
	    break;
	case java.sql.Types.CHAR: 
	    decl = "char"; 
	    break;
	case java.sql.Types.VARCHAR: 
	    decl = "varchar"; 
	    break;
	case java.sql.Types.LONGVARCHAR: 
	    decl = "varchar"; 
	    break;
	case java.sql.Types.DATE: 
	    decl = "datetime"; 
	    break; 
	case java.sql.Types.TIME: 
	    decl = "datetime"; 
	    break; 
	case java.sql.Types.TIMESTAMP: 
	    decl = "datetime"; 
	    break; 
	default:
	    throw new SQLException("Unable to parameterize variable of type : " + type);
	}

	// Add size where applicable
	//
	switch (xopenType) {
	case java.sql.Types.BINARY:
	case java.sql.Types.VARBINARY:
	case java.sql.Types.LONGVARBINARY:
	case java.sql.Types.CHAR:
	case java.sql.Types.VARCHAR:
	case java.sql.Types.LONGVARCHAR:
	    decl = decl + "(255)"; 
	    break; 
	case java.sql.Types.DECIMAL: 
	case java.sql.Types.NUMERIC: 
	    // Scale 4 gives decimal(24,4); scale 10 gives decimal(28,10).
	    decl = decl + "(" + Math.min(28,20+scale) + "," + Math.min(28,scale) + ")"; 
	    break;
	}	
	
	// An input-only INTEGER at index 3 gives "DECLARE @INPAR3 int".
	decl = "DECLARE " + getParameter() + " " + decl;

	return decl;
    }
    
    protected TdsParameter getNext() {
	return next;
    }

    protected String getParameter() {
	// Both flags give @INOUTPAR2 for index 2; neither flag gives @PAR2.
	return "@" + ((isInput) ? "IN" : "") + ((isOutput) ? "OUT" : "") + "PAR" + parameterIndex;
    }

    boolean isInputParameter() {
	return isInput;
    }    

    boolean isOutputParameter() {
	return isOutput;
    }    

    public boolean isPredeclared() {
	// Input parameters of floating point types, and input
	// parameters that are also output, are predeclared.
	if (isInputParameter()) {
	    switch (xopenType) {
	    case java.sql.Types.DOUBLE:
	    case java.sql.Types.FLOAT:
	    case java.sql.Types.REAL:
		return true;
	    default:
		break;
	    }
	    return isOutputParameter();
	}
	return false;
    }

    protected int read() throws IOException {
	// The opening quote comes before any value byte.
	if (quoteEndcaps == 2) {
	    quoteEndcaps--;
	    return kEscapeChar;
	}

	if (string != null) {

	    if (remaining > 0) {
		// The index length minus remaining walks forward: "ab" with 2 remaining yields 'a' then
		// 'b'. Only the low 8 bits of each char are kept.
		return (0xFF & string.charAt(string.length()-remaining--));
	    }

	} else {

	    // Second copy of a doubled quote.
	    if (escapeValue == kEscapeChar) {
		escapeValue = 0;
		return kEscapeChar;
	    }

	    if (remaining > 0) {
		remaining--;
		int b = stream.read();
		// A stream holding O'B is read as O, quote, quote, B.
		if (needsEscape && (b == kEscapeChar)) {
		    escapeValue = kEscapeChar;
		    return kEscapeChar;
		}
		return b;
	    }
    
	    // When the stream is used up it is dropped; the closing quote, if any, is returned next,
	    // then -1.
	    stream = null;
	    if (quoteEndcaps == 1) {
		quoteEndcaps--;
		return kEscapeChar;
	    }
	}

	return -1;
    }

    
    void setInputParameter(boolean isInput) {
	this.isInput = isInput;
    }

    /**
     * Appends p at the tail of the list that starts here.
     */
    protected void setNext(TdsParameter p) {
	TdsParameter current = this;
	while (current.next != null) {
	    current = current.next;
	}
	current.next = p;
    }    

    void setOutputParameter(boolean isOutput) {
	this.isOutput = isOutput;
    }

    public String toString() {
	return "TdsParameter - " + getParameter() + " = " + stream;
    }
}
