package weblogic.jdbcbase.mssqlserver4;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.sql.DriverManager;
import java.sql.SQLException;

//--------------------------------------------------------
// TdsOutputStream represents an output stream of Tds
// objects.  It buffers a single Tds packet.
//
// If the final packet flag isn't set when the stream is 
// closed, then TdsOutputStream sends the final packet and
// notifies the next TdsOutputStream object, if any, of
// the OutputStream.
//--------------------------------------------------------

class TdsOutputStream extends OutputStream {

    //---------------------------------------------------------
    // data members
    //---------------------------------------------------------

    static final int kDefaultPacketSize = 512;

    /**
     * Every packet begins with an 8-byte header, which TdsInputStream strips on the reading side.
     */
    static final int kHeaderSize = 8;
    /**
     * Bit 0 of the header type marks the last packet of a message.
     */
    static final short kFinalPacketFlag = 0x01;	
	
    private int	 protocol    = 0;
    private int	 packetSize  = 0;
    private int	 payloadSize = 0;

    private short type   	  = 0;

    private byte[] buffer = null;
    /**
     * The payload starts after the header space; send() fills the header in just before writing.
     */
    private int	  buffered	  = kHeaderSize;
    private int	  subPackets = 0;

    // The OutputStream.
    //
    protected OutputStream stream = null;
    private TdsOutputStream chained = null;

    private String encoding = null;
    private boolean autoFlush	  = true;

    private int queryTimeout = 0; // used in sending to server
    private TdsConnection tdsConn = null;
    
    //---------------------------------------------------------
    // constructors
    //---------------------------------------------------------

    TdsOutputStream(BaseHandler handler, 
		    short type,
		    String charSet, 
		    int packetSize, 
		    int subPackets,
		    int queryTimeout,
		    TdsConnection tdsConn) {
	
	this(handler, type, charSet, packetSize, queryTimeout, tdsConn);
	this.subPackets = subPackets;
    }
    
    TdsOutputStream(BaseHandler handler, 
                    short type, 
		    String charSet, 
		    int packetSize,
		    int queryTimeout,
		    TdsConnection tdsConn) {

	this.type	  = type;
	this.protocol     = handler.getProtocol();
	this.encoding     = charSet;
	this.packetSize   = packetSize;
	// Example: a packet size of 512 leaves 504 payload bytes.
	this.payloadSize  = this.packetSize - kHeaderSize;
	this.buffer       = new byte[packetSize];

	this.queryTimeout = queryTimeout;
	this.tdsConn = tdsConn;

    }


    //---------------------------------------------------------
    // chain()
    //---------------------------------------------------------

    synchronized void chain(TdsOutputStream next) {
	// As in TdsInputStream.chain: once this message is finished the next stream gets the
	// connection at once, otherwise it gets it when close() sends the final packet.
	if ((type & kFinalPacketFlag) != 0) {
	    next.notify(stream);
	} else {
	    chained = next;
	}
    }


    //-----------------------------------------------------------
    // close()
    //-----------------------------------------------------------
    
    public synchronized void close() throws IOException {
		// Closing a stream that already sent its final packet only flushes. Otherwise the final
		// packet goes out, possibly holding just the header.
		if ((type & kFinalPacketFlag) == 0) {
			send(true);
			if (chained != null)
				chained.notify(stream);
		}
		stream.flush();
    } 

    //-----------------------------------------------------------
    // notify()
    //-----------------------------------------------------------

    private synchronized void notify(OutputStream stream) 
    {
        this.stream = stream;
	// Object.notify() wakes a thread blocked in send() waiting for the stream.
	notify();
    }

    //-----------------------------------------------------------
    // send()
    //---------------------------------------------------------
    private synchronized void send(boolean markAsFinalPacket) throws IOException {
		// Sleep until we get a reference to the stream
		// 
		while (stream == null) {
			try {
				// Blocks until the previous stream hands over the connection.
				wait();
			} catch (InterruptedException e) {
				DriverManager.println("TdsOutputStream.send - " + e);
				// Restores the interrupt status before converting it to an IOException.
				Thread.currentThread().interrupt();
				throw new InterruptedIOException("TdsOutputStream.send - interrupted while waiting for the stream");
			}
        }

		if(tdsConn != null) {
		    try
		    {
		        // The query timeout is applied again before every packet.
		        tdsConn.setQueryTimeout(queryTimeout);
		    }
		    catch(SQLException se) 
		    {
		        throw new IOException(se.toString());
		    }
		}
		
		if (markAsFinalPacket) {
			// The flag stays set in type, so chain() and close() afterwards see the message as
			// finished.
			type = (short)(type | kFinalPacketFlag);
		}

		// Set up the TDS message header.
		//
		buffer[0] = (byte) ((type >> 8) & 0xFF);
		buffer[1] = (byte) (type & 0xFF);
		// Total packet length including the header, big-endian. Example: 100 payload bytes give
		// 108, written as 0x00,0x6C.
		buffer[2] = (byte) ((buffered >> 8) & 0xFF);
		buffer[3] = (byte) (buffered & 0xFF);

		// For protocol 2, we write the subpacket number most-
		// significant byte first at the end of our header.
		// Otherwise we write a 32-bit empty word.
		if (protocol == 2) {
			// Protocol 2 puts the packet number big-endian in bytes 4 to 6, so only its low 24
			// bits are sent.
			buffer[4] = (byte) (subPackets >> 16);	// msb
			buffer[5] = (byte) (subPackets >> 8 );
			buffer[6] = (byte) subPackets;
			buffer[7] = (byte) 0;
		} else {
		    buffer[7] = buffer[6] = buffer[5] = buffer[4] = 0;
		}

		// Send the TDS message.
		//
		stream.write(buffer, 0, buffered);

		// Reset the buffer so we're ready to write
		// the stream again.
		//
		buffered = kHeaderSize;

		// If this is the end of the message,
		// then toss the buffer.
		//
		if (markAsFinalPacket) {
			// The final packet ends the message; no more writes are possible after this.
			buffer = null;
		}

		// Advance the sub-packet number that we're
		// going to send with the next packet out.
		//
		subPackets++;
    }


    //---------------------------------------------------------
    // setAutoFlush()
    //---------------------------------------------------------

    public void setAutoFlush(boolean autoFlush) {
		this.autoFlush = autoFlush;
    }

    //---------------------------------------------------------
    // write()
    //---------------------------------------------------------

	public synchronized void write(int v) throws IOException {
		// A full buffer is sent only when another byte arrives. So the final packet sent by
		// close() carries data whenever anything was written.
		if (buffered == packetSize) {
			// In a message that spans packets, numbering starts at 1 instead of 0.
			if (subPackets == 0)
				subPackets = 1;
			send(false); // Flush the current buffer
		}
		buffer[buffered++] = (byte)v;
    }


    //-----------------------------------------------------------
    // writeLsbInt()
    //-----------------------------------------------------------

    public void writeLsbInt(int size) throws IOException {
	int i;
	for (i=0; i < 4; i++) {
	    // Least significant byte first. Example: 0x01020304 is written as 04 03 02 01.
	    write(size & 0xFF);
	    size >>= 8;
	}
    }
   

    //-----------------------------------------------------------
    // writeStream()
    //-----------------------------------------------------------
 
    public void writeStream(InputStream istream) throws IOException {
        byte[] buf = new byte[4096];
	int readlen = 0;
        while (readlen != -1) {
	    // Each block goes through write(int) one byte at a time, so packet splitting still
	    // applies. Zero-length reads are skipped, and the loop ends only on -1.
	    readlen = istream.read(buf);
	    if (readlen > 0)
		write(buf, 0, readlen);
        }
    }


    //-----------------------------------------------------------
    // writeString()
    //-----------------------------------------------------------

    public void writeString(String s) throws IOException {
	byte[] b = null;
	if (encoding == null) {
	    int len = s.length();
	    b = new byte[len];
	    // This getBytes form keeps only the low 8 bits of each char.
	    s.getBytes(0, len, b, 0);
	} else {
	    b = s.getBytes(encoding);
	} 
	write(b);
    }
}
