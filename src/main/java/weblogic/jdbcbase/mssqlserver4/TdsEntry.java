package weblogic.jdbcbase.mssqlserver4;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/***
Class TdsEntry is a class that takes care of transforming binary data
to String, Integer, etc... 
*/

class TdsEntry extends BaseHandler
{ 
    private TdsColumnMetaData   metadata = null;
    
    private byte[]              data = null;

    /**
     * Indexed by a nibble from 0 to 15, giving the upper-case hex digit.
     */
    private static final byte[] kHexDigits = new byte[] {
        '0', // Offset 0x00
        '1', // Offset 0x01
        '2', // Offset 0x02
        '3', // Offset 0x03
        '4', // Offset 0x04
        '5', // Offset 0x05
        '6', // Offset 0x06
        '7', // Offset 0x07
        '8', // Offset 0x08
        '9', // Offset 0x09
        'A', // Offset 0x0A
        'B', // Offset 0x0B
        'C', // Offset 0x0C
        'D', // Offset 0x0D
        'E', // Offset 0x0E
        'F', // Offset 0x0F
    };

    private static final char[] kDigits = new char[] {
        '0', 
        '1', 
        '2', 
        '3', 
        '4', 
        '5', 
        '6', 
        '7', 
        '8', 
        '9', 
    };


    /***
    Create an entry holding the given integer as a 4 byte integer value,
    stored least significant byte first.
    */

    TdsEntry(int x)
    throws SQLException
    {
        // Every value built by this constructor is typed as a 4-byte integer, whatever its size.
        metadata = TdsColumnMetaData.getMeta(56); // SQLINT4

        data = new byte[4];

        // Bytes are written least significant first. For example, 0x01020304 is stored as 04 03 02
        // 01. Masking each byte makes the sign of the shift irrelevant.
        data[0] = (byte) (x & 0xff);
        x >>= 8; 

        data[1] = (byte) (x & 0xff); 
        x >>= 8; 

        data[2] = (byte) (x & 0xff);
        x >>= 8; 

        data[3] = (byte) (x & 0xff);
    }


    /***
    Create an Entry with specific metadata about that entry. There is no data yet.
    Use reload to read the data.
    */

    TdsEntry(TdsColumnMetaData metadata)
    {
        // data stays null until reload runs, so the entry reads as SQL null.
        this.metadata
            = metadata;
    }


    TdsEntry(TdsColumnMetaData metadata, TdsInputStream in)
    throws SQLException
    {
        this.metadata
            = metadata;

        // The value is read right away, so the stream must be positioned at this column.
        reload(in);
    }


    /***
    Get the value as an ascii stream.
    Character values are returned as they are; binary values are
    returned as a stream of hex digits. Other types cannot be converted.
    */

    final InputStream getAsciiStream()
    throws SQLException
    {
        if (data != null)
        {
            switch(metadata.getColumnType())
            {
                case Types.CHAR: 
                case Types.VARCHAR: 
                case Types.LONGVARCHAR:
                    // Character bytes are returned exactly as stored, and no encoding is applied.
                    return new ByteArrayInputStream(data); 

                case Types.BINARY: 
                case Types.VARBINARY: 
                case Types.LONGVARBINARY:
                    // Binary data is rendered as hex digits.
                    return new HexInputStream(new ByteArrayInputStream(data));

                default:
                    invalidConversion();
            }
        }

        // This line is reached only for a SQL null value, because invalidConversion always throws.
        return null;
    }


    /***
    Convert to BigDecimal. Numeric, bit and character types are converted
    through getDouble(); NUMERIC, DECIMAL and money values are decoded
    from their raw bytes.
    */

    final BigDecimal getBigDecimal(int columnScale)
    throws SQLException
    {
        BigDecimal x = null; 

        if (data != null)
            switch(metadata.getColumnType())
            {
                case Types.BIT:
                case Types.TINYINT: 
                case Types.SMALLINT: 
                case Types.INTEGER: 
                case Types.BIGINT: 
                case Types.REAL: 
                case Types.FLOAT: 
                case Types.DOUBLE: 
                case Types.CHAR: 
                case Types.VARCHAR: 
                case Types.LONGVARCHAR: 
                    // These types go through a double and are then rounded half up to the
                    // requested scale. For example, 2.675 at scale 2 becomes the nearest double to
                    // 2.675, then rounds to two places.
                    x = new BigDecimal(getDouble()).setScale(columnScale, BigDecimal.ROUND_HALF_UP); 
                    break;

                case Types.NUMERIC: 
                case Types.DECIMAL: 
                    // number of places the decimal point is moved left at the end
                    int scale = metadata.getScale(); 
                    boolean negative = false;
                    BigInteger bigValue = null;
                    byte[] hugeData = null;

                    if (metadata.isCurrency())
                    {
                        int x1;

                        // money values carry four decimal places
                        scale = 4;

                        // The size is written to the DriverManager log writer, if one is set.
                        DriverManager.println("TdsEntry.getBigDecimal - currency size is "+data.length);

                        // The first 4 bytes form the signed high word of an 8-byte money value, or
                        // the whole value when only 4 bytes are present.
                        x1 = lsb(data, 0, 4); // high long value

                        // A money value of any length other than 8 or 4 leaves x null, and the
                        // method then returns null.
                        if (data.length == 8) {
                            // The low word comes from longlsb, so 0xFFFFFFFF adds 4294967295
                            // instead of -1 once it is ORed under the shifted high word.
                            long x2 = (((long)x1) << 32) | (longlsb(data, 4, 4)); // low long value
                            x = new BigDecimal(x2).setScale(columnScale);
                        }
                        else if (data.length == 4)
                            x = new BigDecimal(x1).setScale(columnScale);

                    } // if Currency

                    else // not a currency.
                    {
                        scale
                            = metadata.getScale();

                        // protocol 1: sign bit in the first byte, magnitude follows most significant first
                        if (handlerProtocol == 1)
                        {
                            negative = (data[0] & 0x1) != 0;

                            hugeData = new byte[data.length - 1];

                            System.arraycopy(data, 1, hugeData, 0, data.length - 1);
                        }

                        // protocol 2: sign byte (0 = negative), magnitude follows least significant first
                        if (handlerProtocol == 2)
                        {
                            negative = data[0] == 0;

                            hugeData = new byte[data.length - 1];

                            // This reverses the magnitude to most significant first. With sign
                            // byte 1 followed by 0x39 0x30, the magnitude becomes 0x30 0x39, which
                            // is 12345, positive.
                            for(int i = 0; i < data.length-1; i++)  
                                hugeData[i] = data[data.length-1-i];
                        }

                        int paddedLength = 0; 
                        int j = 0;

                        // Skip leading zeros

                        int leadingZeros = 0;
                        // nbytes ends as the count of bytes after the leading zero bytes.
                        int nbytes = hugeData.length;

                        while (leadingZeros < hugeData.length)
                        {
                            if (hugeData[leadingZeros] != 0)
                                break;

                            leadingZeros++;
                            nbytes--;
                        }

                        if (hugeData != null)
                        {
                            int originalDataLength = hugeData.length; 

                            // The magnitude is processed in 32 bit (4 byte) units.

                            try
                            {
                                paddedLength
                                    = nbytes;

                                // The magnitude is rounded up to whole 4-byte groups: 5
                                // significant bytes give 8, 8 give 8, and 0 give 4, so an all-zero
                                // magnitude decodes as 0.
                                if (nbytes == 0 || nbytes % 4 != 0)
                                {
                                    paddedLength
                                        = 4 + 4 * (nbytes / 4);
                                }

                                // The buffer is also rebuilt when the size is already a multiple
                                // of 4 but leading zeros were dropped, so that the group count
                                // matches the significant bytes.
                                if (hugeData.length != paddedLength)
                                {
                                    byte[] newhugedata = new byte[paddedLength];

                                    // First 4 bytes are zeroes
                                    // and data is populated on the following bytes if needed

                                    newhugedata[0] = 0;
                                    newhugedata[1] = 0;
                                    newhugedata[2] = 0;
                                    newhugedata[3] = 0;

                                    // The significant bytes are right-aligned in the new buffer,
                                    // and the spare high bytes stay zero. With 8 slots and 5
                                    // significant bytes, copying starts at index 3.
                                    int k = paddedLength - (hugeData.length - leadingZeros);

                                    while (j < hugeData.length - leadingZeros)
                                    {
                                        newhugedata[k++] = hugeData[j+leadingZeros];
                                        j++;
                                    }

                                    hugeData = newhugedata; 
                                }

                                BigInteger nextValue;
                                BigInteger k = null;
                                // Each 4-byte group is one base-2^32 digit, most significant group
                                // first. For the groups 0x00000001 and 0x00000002 the value is 1 *
                                // 4294967296 + 2 = 4294967298.
                                BigInteger twoTo32 = BigInteger.valueOf(4294967296l); // 2^32
                                long l;
                                int ii = 0;

                                // The buffer length is always a multiple of 4 here, so the four
                                // reads per pass never run past the end.
                                while (ii < hugeData.length)
                                {
                                    // Each byte is masked with 0xff so a byte of 0x80 or more adds
                                    // its unsigned value instead of sign-extending into the higher
                                    // bits.
                                    l = (((long) 0xff & hugeData[ii++]) << 24) 
                                        | (((long) 0xff &  hugeData[ii++]) << 16)
                                        | (((long) 0xff  & hugeData[ii++]) << 8)
                                        | ((long) 0xff & hugeData[ii++]);

                                    nextValue = BigInteger.valueOf(l);

                                    if (k != null)
                                    {
                                        k = k.multiply(twoTo32);
                                        k = k.add(nextValue);
                                    }
                                    else
                                    {
                                       k = nextValue;
                                    }
                                }

                                bigValue = k;

                                x = new BigDecimal(bigValue);

                                if (negative)
                                    x = x.negate();
                            }
                            catch(ArithmeticException ex)
                            {
                                // The length reported is the magnitude length before leading zeros
                                // were removed and the buffer was padded.
                                throw new TdsException("Exception while converting SQL's DECIMAL or NUMERIC into BigDecimal. "
                                    +"If you're using JDK 1.02, or the downloadable Java version of BigDecimal, "
                                    +"only up to 8 bytes are supported (this value's size is "
                                    +originalDataLength
                                    +" bytes). "
                                    +ex);
                            }
                        }
                    }

                    // The unscaled integer is shifted by the scale. For example, 12345 with scale
                    // 2 becomes 123.45, and a money value of 123456 becomes 12.3456.
                    if (x != null)
                        x = x.movePointLeft(scale);

                    break;

                case Types.LONGVARBINARY: 
                case Types.VARBINARY: 
                case Types.BINARY: 
                // not supported.

                default:
                    invalidConversion();
            }

        return x;
    }


    /***
    Get the value as a binary input stream.
    Binary and character values are returned as their raw bytes.
    Other types cannot be converted.
    */

    public InputStream getBinaryStream()
    throws SQLException
    {
        if (data != null)
        {

            switch(metadata.getColumnType())
            {
                case Types.LONGVARBINARY: 
                case Types.VARBINARY: 
                case Types.BINARY: 
                case Types.CHAR: 
                case Types.VARCHAR: 
                case Types.LONGVARCHAR: 
                    return new ByteArrayInputStream(data); 

                default:
                    invalidConversion();
            }
        }

        return null;
    }


    /***
    Get the value as bytes. When TdsStatement.interpBytesAsString is set,
    binary values holding hex text starting with "0x" are decoded into
    the bytes they describe. Otherwise a copy of the raw bytes is returned.
    */

    final byte[] getBytes()
    throws SQLException
    {
        if (data != null)
        {
            byte[] value = null;

            switch(metadata.getColumnType())
            {
                case Types.BINARY: 
                case Types.VARBINARY: 
                case Types.LONGVARBINARY:
                    // If the value is hex text starting with 0x (for instance "0xC12BDE"),
                    // the hex digits are converted into the bytes they describe.

                    int hexDigitCount = data.length - 2;
                    // Hex decoding needs the flag, at least 4 bytes, a leading "0x" or "0X", and
                    // two valid hex digits after it. Only those first two digits are checked.
                    if (TdsStatement.interpBytesAsString
                            && (hexDigitCount) / 2 > 0 
                            && (data[1] == 'x' || data[1] == 'X') 
                            && data[0] == '0' 
                            && data.length >= 4
                            && ((data[2] >= 'A' && data[2] <= 'F') 
                                || (data[2] >= 'a' && data[2] <= 'f')
                                || (data[2] >= '0' && data[2] <= '9'))
                            && ((data[3] >= 'A' && data[3] <= 'F') 
                                || (data[3] >= 'a' && data[3] <= 'f')
                                || (data[3] >= '0' && data[3] <= '9')))
                    {  
                        // Each pair of digits after the prefix becomes one byte, and an odd
                        // trailing digit is ignored. For example, "0xC12BDE" has 6 digits and
                        // gives 3 bytes: C1 2B DE.
                        int byteCount = hexDigitCount / 2; 

                        int iBytes = 0;
                        int i2 = 2;
                        value = new byte[byteCount];
                        while (iBytes < byteCount)
                        {
                            // The first digit of each pair is the high nibble.
                            value[iBytes++] = (byte)((hexValue(data[i2++])<<4) + hexValue(data[i2++]));
                        }
                        break;
                    } // The other fallthru cases are fallthrus on purpose, not by omission !
                // Binary values that do not qualify and all other types fall through to a copy of
                // the raw bytes, so changes to the returned array do not reach this entry.
                default:
                    // falls through
                    value = new byte[data.length];
                    if (value != null)
                    {
                        System.arraycopy(data, 0, value, 0, data.length);
                        break;
                    }

            }

            return value != null ? value : data;
        }

        return null;
    }


    /***
    Get the value as a Date. See getTimestamp()
    */

    final Date getDate()
    throws SQLException
    {
        java.util.Date v = getTimestamp();

        // Only the calendar date is kept. The year and month are passed in the same 1900-based and
        // 0-based form that java.util.Date returns.
        return v != null ? new Date(v.getYear(), v.getMonth(), v.getDate()) : null;
    }


    /***
    Get the value as a double. See getBigDecimal
    */

    final double getDouble()
    throws SQLException
    {
        double value = 0;

        if (data != null)
        {
            switch(metadata.getColumnType())
            {
                case Types.REAL: 
                case Types.FLOAT: 
                case Types.DOUBLE: 
                    // 4 bytes hold a float, 8 bytes a double; leave zero if length < 4
                    if (data.length >= 4)
                    {
                        // A float or double value is stored least significant byte first. Bytes 0
                        // to 3 form the low word, and bytes 4 to 7 the high word of a double.
                        int low = lsb(data, 0, 4);

                        // The low word is masked to 32 bits so its sign bit does not spread over
                        // the high word.
                        if (data.length >= 8)
                            value = Double.longBitsToDouble(((long) lsb(data, 4, 4) << 32) | (low & 0xFFFFFFFFL));
                        else
                            value = Float.intBitsToFloat(low);
                    }
                    break;

                case Types.BIT: 
                case Types.SMALLINT: 
                case Types.INTEGER: 
                case Types.TINYINT: 
                    value = getInt();
                    break;

                case Types.BIGINT:
                    value = getLong();
                    break;

                case Types.CHAR: 
                case Types.VARCHAR: 
                case Types.LONGVARCHAR:
                // Text that is not a number: true, yes and y count as 1, anything else as 0.
                {
                    // Surrounding blanks are trimmed before parsing, so " 42 " reads as 42.
                    String strValue = getString().trim();

                    try
                    {
                        value = new Double(strValue).doubleValue();
                    }
                    catch(NumberFormatException ex)
                    {
                        // This fallback is case-insensitive, so "YES" and "True" both give 1.
                        String x = strValue.toLowerCase(); 
                        value = ((x.equals("true") || x.equals("yes") || x.equals("y")) ? 1 : 0);
                    }
                }
                    break;

                case Types.NUMERIC: 
                case Types.DECIMAL: 
                    // The value is decoded at the column's own scale.
                    BigDecimal number = getBigDecimal(metadata.getScale());

                    if (number != null)
                        value = number.doubleValue();

                    break;

                default:
                    invalidConversion();
            }
        }

        return value;
    }


    /***
    Get the value as an integer. See getBigDecimal.
    */

    final int getInt()
    throws SQLException
    {
        // Narrowing keeps only the low 32 bits of the long.
        return (int) getLong();
    }


    /***
    Get the value as an long. See getBigDecimal.
    */

    final long getLong()
    throws SQLException
    {
        long value = 0;

        if (data != null)
        {
            switch(metadata.getColumnType())
            {
                case Types.BIT:
                    // Any nonzero first byte counts as 1.
                    value = (data[0] == 0 ? 0 : 1);
                    break;

                // One byte is read unsigned, giving a range of 0 to 255.
                case Types.TINYINT: 
                    // unsigned.
                    value = lsb(data, 0, 1);
                    break;

                case Types.INTEGER: 
                    value = lsb(data, 0, data.length);

                    // A 2-byte value is sign-extended through short, so bytes FE FF give -2
                    // instead of 65534. A 4-byte value is already signed by lsb.
                    if (data.length == 2)
                        value = (short) value;

                    break;

                case Types.SMALLINT: 
                    // Bytes 0 and 1 are read and then sign-extended, so values range from -32768
                    // to 32767.
                    value = (short) lsb(data, 0, 2);
                    break;

                // Eight bytes, least significant first.
                case Types.BIGINT:
                    value = longlsb(data, 0, data.length);
                    break;

                case Types.REAL: 
                case Types.FLOAT: 
                case Types.DOUBLE: 
                case Types.LONGVARCHAR: 
                case Types.CHAR: 
                case Types.VARCHAR: 
                case Types.NUMERIC: 
                case Types.DECIMAL: 
                    // longValue drops any fraction, so 12.9 gives 12.
                    value = getBigDecimal(metadata.getScale()).longValue();
                    break;

                default:
                    invalidConversion();
            }
        }

        return value;
    }


    /***
    Get the value as a "universal" Object. The type of the java object returned
    depends on the type of the value:
    BIT ==> java.lang.Boolean
    TINYINT, SMALLINT, INTEGER ==> java.lang.Integer
    BIGINT ==> java.lang.Long
    REAL ==> java.lang.Float
    FLOAT, DOUBLE ==> java.lang.Double
    CHAR, VARCHAR, LONGVARCHAR ==> java.lang.String
    NUMERIC, DECIMAL ==> java.math.BigDecimal
    BINARY, VARBINARY, LONGVARBINARY ==> byte array
    DATE, TIME, TIMESTAMP ==> java.sql.Date, java.sql.Time, java.sql.Timestamp
    Other types cannot be converted.
    */

    final Object getObject()
    throws SQLException
    {
        if (data == null)
            return null;

        switch(metadata.getColumnType())
        {
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY: 
                return getBytes();

            case Types.BIT: 
                // Any nonzero value maps to Boolean.TRUE.
                return new Boolean(getInt() != 0); 

            case Types.NUMERIC: 
            case Types.DECIMAL: 
                return getBigDecimal(metadata.getScale());

            case Types.SMALLINT: 
            case Types.TINYINT: 
            case Types.INTEGER:
                return new Integer(getInt());

            case Types.LONGVARCHAR: 
            case Types.VARCHAR: 
            case Types.CHAR: 
                return getString();

            case Types.BIGINT: 
                return new Long(getLong());

            case Types.REAL: 
                return new Float((float)getDouble());

            case Types.FLOAT: 
            case Types.DOUBLE: 
                return new Double(getDouble());

            case Types.TIME:
                return getTime();

            case Types.TIMESTAMP: 
                return getTimestamp();

            case Types.DATE:
                return getDate();

            default: 
                invalidConversion();
        }

        return null;
    }


    /***
    Get the value as a String. Types that have numerical
    values (see above) are converted into numbers, then to getString.
    Binary values are returned as hex digits.
    The string value of calendar types is the date, and time in
    a "yyyy-[m]m-[d]d hh:mm:ss.f..." format.
    */

    final String getString()
    throws SQLException
    {
        String value = null;

        if (data != null)
        {
            switch(metadata.getColumnType())
            {
                case Types.BIT:
                case Types.TINYINT: 
                case Types.SMALLINT: 
                case Types.INTEGER: 
                    value = Integer.toString(getInt());
                    break;

                case Types.BIGINT:
                    value = Long.toString(getLong());
                    break;

                case Types.REAL: 
                case Types.FLOAT: 
                case Types.DOUBLE: 
                    value = Double.toString(getDouble());
                    break;

                case Types.NUMERIC: 
                case Types.DECIMAL: 

                    Object x = getObject();

                    if (x != null)
                        value = x.toString();

                    break;

                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY: 
                // Same treatment as ascii stream (images), except this time
                // I want the result in the string.
                {
                    int byteCount = data.length;

                    byte[] hexText = new byte[2 * byteCount];

                    int x2 = 0;

                    for(int i = 0; i < byteCount; i++)
                    {
                        // The high nibble comes first, so the byte 0x3C gives "3C" and the string
                        // is always twice as long as the data.
                        hexText[x2++]
                            = kHexDigits[(data[i] >> 4) & 0x0F];

                        hexText[x2++]
                            = kHexDigits[data[i] & 0x0F];
                    }

                    // This constructor sets the high byte of each character to 0, so each byte
                    // becomes one character.
                    value = new String(hexText, 0);
                }
                break;

                case Types.VARCHAR: 
                case Types.LONGVARCHAR: 
                case Types.CHAR: 
                    String encoding = metadata.getEncoding(); 
                    if (encoding != null)
                    {
                        try
                        {
                            value = new String(data, encoding); 
                        }
                        catch(UnsupportedEncodingException ex)
                        {
                            throw new SQLException("The requested Java encoder '" + encoding + "' is not supported by this JDK."); 
                        }
                    }

                    // When no encoding is given, the bytes are mapped one to one onto characters
                    // and no charset decoding takes place.
                    if (encoding == null)
                        value = new String(data, 0); // each byte becomes one character

                    break;

                case Types.TIME:
                case Types.TIMESTAMP: 
                case Types.DATE:
                {
                    long days = 0;
                    long hours = 0;
                    long minutes = 0;
                    long seconds = 0;
                    long millisecond = 0;

                    switch(data.length)
                    {
                        // In 8 bytes, bytes 0 to 3 hold the day count and bytes 4 to 7 hold ticks
                        // of 1/300 second since midnight.
                        case 8:
                            // days is an integer left justified
                            days = lsb(data, 0, 4);
                            {//block
                                // time is counted in units of 1/300 second
                                long mSec = (lsb(data, 4, 4) * 10) / 3L;
                                // mSec is ticks * 10 / 3, truncated. For example, 1 tick is 3 ms,
                                // 300 ticks are 1000 ms, and 1080000 ticks are 3600000 ms, which
                                // is 1 hour.
                                long seconds2 = mSec / 1000;
                                millisecond = mSec - seconds2 * 1000;
                                long minute = seconds2 / 60;
                                seconds = seconds2 - minute * 60;
                                hours = minute / 60;
                                minutes = minute - hours * 60;
                            }
                            break;

                        case 4:
                            // In 4 bytes, bytes 0 and 1 hold an unsigned day count and bytes 2 and
                            // 3 hold minutes since midnight. For example, 90 minutes gives 1 hour
                            // 30 minutes.
                            days = lsb(data, 0, 2);
                            {//block
                                long minute = lsb(data, 2, 2);
                                hours = minute / 60;
                                minutes = minute - hours * 60;
                            }
                            break;

                        default:
                            invalidConversion(); // very bad surprise...
                    }

                    Timestamp timeStamp = TdsStatement.getTimestampFrom(days, hours, minutes, seconds, millisecond);

                    switch(metadata.getColumnType())
                    {
                        case Types.TIME:
                            // Timestamp.toString starts the time at index 11, after "yyyy-mm-dd ".
                            value = timeStamp.toString().substring(11); // hh:mm:ss.f
                            break;

                        case Types.TIMESTAMP: 
                            value = timeStamp.toString();
                            break;

                        case Types.DATE:
                            {//block
                                String s = timeStamp.toString();
                                value = s.substring(0, 10); // yyyy-[m]m-[d]d
                                break;
                            }
                    }
                }
                break;

                default:
                    invalidConversion();
            }
        }

        return value;
    }


    /***
    Get the value as a Time. See getTimestamp()
    */

    final Time getTime()
    throws SQLException
    {
        java.util.Date v = getTimestamp();

        // Only the time of day to the second is kept. The date and fraction are dropped.
        return v != null ? new Time(v.getHours(), v.getMinutes(), v.getSeconds()) : null;
    }


    /***
    Get the value as a Timestamp
    */

    final Timestamp getTimestamp()
    throws SQLException
    {
        Timestamp timeStamp = null;

        if (data != null)
        {
            switch(metadata.getColumnType())
            {
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP: 
                {
                    long days = 0;
                    long hours = 0;
                    long minutes = 0;
                    long seconds = 0;
                    long millisecond = 0;

                    switch(data.length)
                    {
                        // The layout is the same as in getString: a 4-byte day count, then ticks
                        // of 1/300 second.
                        case 8:
                            // days is an integer left justified
                            days = lsb(data, 0, 4);
                            {
                                // For example, 450 ticks give 1500 ms, which is 1 second and 500
                                // ms.
                                long mSec = lsb(data, 4, 4) * 10 / 3L;
                                long seconds2 = mSec / 1000;
                                millisecond = mSec - seconds2 * 1000;
                                long minute = seconds2 / 60;
                                seconds = seconds2 - minute * 60;
                                hours = minute / 60;
                                minutes = minute - hours * 60;
                            }
                            break;

                        case 4:
                            // The layout is a 2-byte unsigned day count followed by 2 bytes of
                            // minutes, with no seconds.
                            days = lsb(data, 0, 2);
                            {
                                long minute = lsb(data, 2, 2);
                                hours = minute / 60;
                                minutes = minute - hours * 60;
                            }
                            break;

                        default:
                            invalidConversion(); // very bad surprise...
                    }

                    timeStamp = TdsStatement.getTimestampFrom(days, hours, minutes, seconds, millisecond);
                    break;
                }

                case Types.CHAR: 
                case Types.VARCHAR: 
                case Types.LONGVARCHAR:
                    {
                        String s = getString();
                        // Timestamp.valueOf accepts only "yyyy-[m]m-[d]d hh:mm:ss[.f...]" and
                        // throws IllegalArgumentException, which is unchecked, for any other text.
                        timeStamp = Timestamp.valueOf(s);
                    }
                    break;

                default:
                    invalidConversion();
            }
        }

        return timeStamp;
    }


    /***
    Get the value as a Unicode input stream built on getAsciiStream().
    */

    public InputStream getUnicodeStream()
        throws SQLException
    {
        InputStream stream = getAsciiStream();

        // A SQL null value gives null instead of an empty stream.
        return stream != null ? new UnicodeInputStream(stream) : null;
    }


    private static final int hexValue(byte c)
    {
        // Hex letters are accepted in either case. Any other byte is taken as (c - '0') % 10.
        if (c >= 'A' && c <= 'F') 
            return 10 + c - 'A';
        else if (c >= 'a' && c <= 'f') 
            return 10 + c - 'a';
        else
            return (c - '0')%10;
    }


    /***
    Thrown when the value cannot be converted to the requested type.
    */

    private void invalidConversion()
    throws SQLException
    {
        // Every failed conversion reports the same SQLState, whichever getter was called.
        String SQLState = "IM001";
        String message = "getXXX cannot be used to get type " + metadata.getColumnType() + " (" + metadata.getColumnTypeName() + ").";	

        // This method always throws, so code placed after a call to it is never reached.
        throw new TdsException(message, SQLState);
    }


    /***
    Return true if the value is null.
    */

    final boolean isNull()
    {
        return data == null;
    }


    /***
    Convert bytes, least significant byte first, into a long value.
    */

    private final long longlsb(byte[] data, int start, int length)
    {
        long n = 0;
        int i3 = length + (start - 1)  ;

        // The same little-endian rule applies, for up to 8 bytes, without sign extension of the
        // result.
        for(; i3 >= start; i3--)
            n = (n << 8) | (0xFFL & data[i3]);

        return n;
    }


    /***
    Convert bytes, least significant byte first, into an int value.
    */

    private final int lsb(byte[] data, int start, int length)
    {
        int n = 0;
        // The byte at the highest index is shifted in first, so bytes 34 12 give 0x1234. A length
        // above 4 keeps only the bytes nearest start.
        for(int i = length + (start - 1); i >= start; i--)
            n = (n << 8) | (0xFF & data[i]);

        return n;
    }


    /***
    Read the value of this entry from the stream. The length is taken from
    the metadata or from a length byte; for long data columns it follows
    a header. A length of zero leaves the value as SQL null.
    */

    public void reload(TdsInputStream sequentialInputStream)
    throws SQLException
    {
        try
        {
            // By default the fixed column size from the metadata is used.
            int nbytes = metadata.size;

            if (!metadata.getFlag(TdsColumnMetaData.kLongData))
            {
                boolean read_length_data = false;

                // A length byte is read only when kFixed is clear and kNullable or kVariable is set.
                if (!metadata.getFlag(TdsColumnMetaData.kFixed))
                    read_length_data = metadata.getFlag(TdsColumnMetaData.kNullable) || metadata.getFlag(TdsColumnMetaData.kVariable);

                if (read_length_data)
                    nbytes = sequentialInputStream.readUnsignedByte();
            }
            else
            {
                // For long data columns a count byte comes first. A count of 0 means SQL null and
                // nothing else follows.
                int xcount = sequentialInputStream.readUnsignedByte(); 

                if (xcount > 0) // count 
                { 
                    // The header is read in a set order: count bytes of text, 8 skipped bytes,
                    // then a 4-byte length, least significant byte first.
                    sequentialInputStream.readFixedString(xcount); // not validated
                    sequentialInputStream.skipBytes(8);
                    nbytes = sequentialInputStream.readLsbInt();
                }
                else
                {
                    nbytes = 0; // null (count = 0)
                }
            }

            // A length of zero or less stores null, which makes isNull return true.
            if (nbytes > 0)
            {
                // The old value is dropped before allocating, so a failed allocation does not
                // leave the previous row's bytes in place.
                data = null;
                data = new byte[nbytes];

                sequentialInputStream.readFully(data, 0, nbytes);
            }
            else
            {
                data = null;
            }
        }
        catch(IOException ex)
        {
            // I/O failures reach callers as SQLException.
            throw new TdsException(ex);
        }
    }


    /*
        Mask a byte to its unsigned value and shift it left by nbits.
    */

    
    private final int shift(byte value, int nbits)
    {
        // The byte is masked first, so shift(0x80, 8) is 0x8000 instead of a negative number.
        return ((0xFF & value) << nbits);
    }


    /***
    Debug representation: the class name and string form of the value,
    or a note that the value is SQL null.
    */

    public String toString()
    {
        try
        {
            // getObject may throw, and the exception text is then returned instead of the value.
            Object v = getObject();

            // When data is not null, v has come from a non-null branch of getObject.
            if (data != null)
                return "TdsEntry - " + v.getClass().getName() + ":" + getObject().toString();
            else
                return "TdsEntry - sql null value";
        }
        catch(SQLException ex)
        {
            return "TdsEntry.toString - " + ex;
        }
    }
}
