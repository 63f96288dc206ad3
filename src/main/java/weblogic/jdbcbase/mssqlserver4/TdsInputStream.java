/*
 * Reads TDS response packets from a shared DataInputStream into a linked list of Chunk buffers and
 * serves them back as a byte stream, with little-endian number and string helpers on top.
 * receivePacket reads an 8-byte header, keeps its type short (the low bit marks the final packet)
 * and copies the payload into chunks through AddBytesToBuffer. read and read(byte[],...) consume
 * from the head chunk, release each chunk once past it, and call receive for more data until the
 * final flag is seen. Several instances can share one connection in turn: one without a stream
 * waits in receivePacket until the previous one passes the DataInputStream through notify, either
 * from chain or when its final packet arrives. All public methods are synchronized on the
 * instance, which is also the monitor for that hand-off wait.
 */
package weblogic.jdbcbase.mssqlserver4;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.sql.DriverManager;

//--------------------------------------------------------
// TdsInputStream represents an input stream of Tds
// packets, buffered in a linked list of chunks.
//
// A TdsInputStream object may also be chained to
// a previous TdsInputStream object, and will wait
// until the previous object is done and hands over
// its stream.
//--------------------------------------------------------


public class TdsInputStream extends InputStream {

    //----------------------------------------------------
    // data members
    //----------------------------------------------------

    // Chunks taken from the linked list of 4K byte buffers.
    //
    private Chunk chunkToReadInto = null;
    /**
     * Head of the chunk list, the chunk reads consume from; byteToReadFrom indexes into its buf,
     * while chunkToReadInto is the tail being filled.
     */
    private Chunk chunkToReadFrom = null;
    private int byteToReadFrom = 0;
    /**
     * Counts unread bytes across every chunk in the list, not just the head one; a pushed-back
     * byte is not included.
     */
    private int available = 0;		// bytes buffered and not yet read
    
    // The header info in the TDS message buffer.
    // Bit 1 is the end-of-message flag.
    // 
    private short type = 0;

    // The underlying InputStream
    //
    protected DataInputStream stream = null;

    // The next stream
    //
    private TdsInputStream   chained = null;

    // Allow pushback of a single character.
    //
    private int	    pushback = -1;
    

    //----------------------------------------------------
    // TdsInputStream()
    //----------------------------------------------------

    TdsInputStream() {
	}


    //----------------------------------------------------
    // AddBytesToBuffer()
    //----------------------------------------------------

    private synchronized void AddBytesToBuffer(int size) 
        throws IOException
    {
        // If adding nothing at all there is no point
        // in creating a buffer.
        //
        if (size == 0) {
	        return;
        }
        // The first chunk is taken lazily; end is set to 0 so filling starts at the beginning of
        // its buffer.
        if( chunkToReadInto == null ) {
            chunkToReadInto = Chunk.getChunk();
            chunkToReadInto.end = 0;
        }
        // With no chunk left to read from, reading restarts at the tail chunk with the offset and
        // count reset.
        if( chunkToReadFrom == null )
        {
            chunkToReadFrom = chunkToReadInto;
            byteToReadFrom = 0;
            available = 0;
        }


        // Room left in the tail chunk.
        int currentSize = Chunk.kSize - chunkToReadInto.end;
       

        // For example, with 100 bytes of room, size 40 is read straight in; size 250 fills the
        // 100, links a new chunk and recurses with 150. A size equal to the room takes the else
        // branch, so a full chunk always gets a successor linked.
        if( size < currentSize )
        {
            stream.readFully(chunkToReadInto.buf, chunkToReadInto.end, size);
            chunkToReadInto.end += size;
            available += size;
        }
        else
        {
            stream.readFully(chunkToReadInto.buf, chunkToReadInto.end, currentSize);
            chunkToReadInto.end += currentSize;
            available += currentSize;
            chunkToReadInto.next = Chunk.getChunk();
            chunkToReadInto = chunkToReadInto.next;

            // Recurses once for each chunk filled, until the rest fits in the new tail.
            AddBytesToBuffer(size-currentSize);
        }
    }
 
    //----------------------------------------------------
    // available()
    //----------------------------------------------------

    public synchronized int available() {
	return available; 
    }


    //----------------------------------------------------
    // chain()
    //----------------------------------------------------

    synchronized void chain(TdsInputStream next) {
	// If this message's final packet has already arrived, the stream is free and is passed on at
	// once; otherwise it is stored and receivePacket passes it on when the final packet comes.
	if ((type & TdsOutputStream.kFinalPacketFlag) != 0) {
	    next.notify(stream); 
	} else {
	    chained = next;
	}
    }


    //----------------------------------------------------
    // clear()
    //----------------------------------------------------

    public synchronized void clear() throws IOException {
	// Read any remaining data in the stream until
	// the EOM is sensed.
	//
	skipEverything();
        // Return all remaining chunks to the cache.
        while(chunkToReadFrom != null)
        {
            // releaseChunk's return value is taken as the next chunk, so the loop walks and frees
            // the whole list.
            chunkToReadFrom = Chunk.releaseChunk(chunkToReadFrom);
        }
    }

    //----------------------------------------------------
    // close()
    //----------------------------------------------------

    public synchronized void close() throws IOException {
	clear();
    }


    //----------------------------------------------------
    // getType()
    //----------------------------------------------------

    public synchronized short getType() throws IOException {
	// Receive the first packet if nothing has been
	// received yet.
	if (type == 0 && available == 0)
	    receive();
	// The final-packet bit is masked out so callers see only the message type; type and available
	// both zero means no packet has been received yet.
	return (short) (type & ~TdsOutputStream.kFinalPacketFlag);
    }


    //----------------------------------------------------
    // isFinished()
    //----------------------------------------------------

    public synchronized boolean isFinished() {
	return (type & TdsOutputStream.kFinalPacketFlag) != 0;
    }


    //----------------------------------------------------
    // notify()
    //----------------------------------------------------

    private synchronized void notify(DataInputStream stream) {
	this.stream = stream;
	// Wakes a thread blocked in receivePacket on this instance's monitor.
	notify();
    }


    //----------------------------------------------------
    // read() 
    //----------------------------------------------------

    public synchronized int read() throws IOException {
	int result=0;
        // A pushed-back byte is returned before any buffered data.
        if(pushback != -1) {
            result = pushback;
            pushback = -1;
        } 
	else {
	    // Loops because a packet can carry no payload; -1 is returned only after the final packet
	    // has been received and the buffer is empty.
	    while (available < 1) {
		    if ((type & TdsOutputStream.kFinalPacketFlag) != 0)
			return -1;
		    else
			receive(); // Fill the buffer
	    }
	    // Buffered bytes are signed; the mask at the return gives 0 to 255.
	    result = chunkToReadFrom.buf[byteToReadFrom];
	    byteToReadFrom++;
	    available--;
	    // A chunk filled to kSize always has a successor, so moving on here never leaves the
	    // reader without a chunk.
	    if( byteToReadFrom >= Chunk.kSize && chunkToReadFrom.next != null)
	    {
		chunkToReadFrom = Chunk.releaseChunk(chunkToReadFrom) ;
		byteToReadFrom = 0;
	    }
	}
	return (result & 0xFF);
    }

	/**
	 * Copies only what is already buffered and never waits for more: with 10 bytes available and
	 * len 50 it returns 10. With a pushed-back byte or an empty buffer it returns at most one byte
	 * through read(), which may block for the next packet.
	 */
	public synchronized int read(byte[] b, int initial_offset, int len) throws IOException {

		int i;
		int j;
		int k;
		
		if (len < 1)
			return 0;

		if (pushback != -1 || available < 1) {
			if ((i = read()) == -1) {
				return -1;
			}
			b[initial_offset] = (byte)i;
			return 1;
		}

		if (available < len)
			len = available;

		k = len;
		
		for (j = initial_offset; k > 0; ) {
			// Filled bytes left in the current chunk.
			i = chunkToReadFrom.end - byteToReadFrom;
			if( i >= k) {
				//All of the rest in this chunk or completely from this chunk
				System.arraycopy(chunkToReadFrom.buf, byteToReadFrom, b, j, k);
				byteToReadFrom += k;
				available -= k;
				k = 0;
				// A chunk consumed up to kSize is released so the next read starts on its
				// successor.
				if (byteToReadFrom == Chunk.kSize) {
					chunkToReadFrom = Chunk.releaseChunk(chunkToReadFrom);
					byteToReadFrom = 0;
				}
			} else {
				//This is the end of the chunk
				System.arraycopy(chunkToReadFrom.buf, byteToReadFrom, b, j, i);
				j += i;
				byteToReadFrom += i;
				available -= i;
				k -= i;
				// Here k was larger than what this chunk held, and k never exceeds available, so
				// more data lies in a later chunk.
				if (chunkToReadFrom.next != null) {
					chunkToReadFrom = Chunk.releaseChunk(chunkToReadFrom);
					byteToReadFrom = 0;
				}
			}
		}
		return len;
	}

    //---------------------------------------------------------
    // readByte()
    //---------------------------------------------------------

    public synchronized byte readByte() throws IOException {
	int b = read();
	if (b == -1)
	    throw new EOFException("TdsInputStream.readByte");
	return (byte) b;
    }


    //-----------------------------------------------------------
    // readFixedString()
    //-----------------------------------------------------------

    public synchronized String readFixedString(int len) 
	    throws IOException 
    {
	String s = null;
	if (len > 0) {
	    byte b[] = new byte[len];
	    // Throws EOFException if the message ends before len bytes.
	    readFully(b, 0, len);
	    // Trailing zero bytes are trimmed: 'a','b',0,0 gives "ab", and all zeros gives null.
	    for (; len > 0; len--) {
		if (b[len-1] != 0)
		    break;
	    }
	    if (len > 0)
		s = new String(b, 0, 0, len);
	}
	return s;
    } 


    //--------------------------------------------------------
    // readFully() 
    //--------------------------------------------------------

    public synchronized void readFully(byte b[], int offset, int len) 
        throws IOException
    {
        // Repeats because read(byte[]) may return fewer bytes than asked, down to one.
        for (;len > 0;) {
            int result = read(b, offset, len);
            if (result < 0)
            {
                throw new EOFException("TdsInputStream.readFully - len " + len);
            }
            offset += result;
            len    -= result;
        }

    }


    //---------------------------------------------------------
    // readLsbInt()
    //---------------------------------------------------------

    public synchronized int readLsbInt() throws IOException {
	int b1 = read();
	int b2 = read();
	int b3 = read();
	int b4 = read();
	// Only the last byte is checked, since once the message is used up every later read returns
	// -1. Little-endian: bytes 01 02 00 00 give 513.
	if( b4 == -1 )
	    throw new EOFException("TdsInputStream.readLsbInt");
	return b1 | (b2 << 8) | (b3 << 16) | (b4 << 24);
    }


    //---------------------------------------------------------
    // readLsbShort()
    //---------------------------------------------------------

    public synchronized short readLsbShort() throws IOException {
	int b1 = read();
	int b2 = read();
	if (b2 == -1)
	    throw new EOFException("TdsInputStream.readLsbShort");
	// Signed result: bytes ff ff give -1.
	return (short) ((b2 << 8) | b1);
    }


    //-----------------------------------------------------------
    // readPascalString()
    //-----------------------------------------------------------

    public synchronized String readPascalString() 
	    throws IOException 
    {
	String s = null;
	// A one-byte length prefix; a length of zero returns null without reading further.
	int len = readUnsignedByte();
	if (len > 0) {
	    s = readFixedString(len);
	}
	return s;
    } 


    //---------------------------------------------------------
    // readUnsignedByte()
    //---------------------------------------------------------

    public synchronized int readUnsignedByte() throws IOException {
	int b = read();
	if( b == -1 )
	    throw new EOFException("TdsInputStream.readUnsignedByte");
	return b;
    }


    //---------------------------------------------------------
    // readUnsignedLsbShort()
    //---------------------------------------------------------

    public synchronized int readUnsignedLsbShort() throws IOException {
	int b1 = read();
	int b2 = read();
	if( b2 == -1 )
	    throw new EOFException("TdsInputStream.readUnsignedLsbShort");
	// Unsigned result from 0 to 65535.
	return b1 | (b2 << 8);
    }


    //---------------------------------------------------------
    // readUnsignedLsbWord()
    //---------------------------------------------------------

    public synchronized long readUnsignedLsbWord() throws IOException {
	int b1 = read();
	int b2 = read();
	int b3 = read();
	int b4 = read();
	if( b4 == -1 )
	    throw new EOFException("TdsInputStream.readUnsignedLsbWord");
	// The long cast on the top byte keeps large values positive: ff ff ff ff gives 4294967295.
	return b1 | (b2 << 8) | (b3 << 16) | ((long) b4 << 24);
    }


    //---------------------------------------------------------
    // receive()
    //---------------------------------------------------------

    private synchronized void receive() throws IOException {
	receivePacket(); 
    }

    //---------------------------------------------------------
    // receiveEverything()
    //---------------------------------------------------------

    protected synchronized void receiveEverything() 
	    throws IOException 
    {
	// Buffers every remaining packet of the message.
	while((type & TdsOutputStream.kFinalPacketFlag) == 0) {
	    receivePacket();
	}
    }


    //---------------------------------------------------------
    // receivePacket()
    //---------------------------------------------------------

    private synchronized void receivePacket() 
	    throws IOException 
    {

	// After the final packet no further packets belong to this message.
	if ((type & TdsOutputStream.kFinalPacketFlag) != 0) {
	    return;
	}

	// Get the stream from the previous packet. 
	while (stream == null) {
	    try {
		// wait releases this instance's monitor so that notify from the previous stream can run;
		// on interrupt the flag is restored and an InterruptedIOException is thrown.
		wait();
	    } catch (InterruptedException e) {
		DriverManager.println("TdsInputStream.read - got an exception while sleeping, " + e);
		Thread.currentThread().interrupt();
		throw new InterruptedIOException("TdsInputStream.read - interrupted while waiting for the stream");
	    }
	}

	// Header: type, total length, 4 more bytes; 8 bytes in all.
	type = stream.readShort();
	// The length field counts the header too, so a length of 512 leaves 504 payload bytes.
	int size = stream.readShort() - TdsOutputStream.kHeaderSize;
	// The remaining four header bytes are read and discarded.
	stream.readInt();


	// If there are any bytes left to read in the stream,
	// copy them to our internal buffer.
	//
	if (size > 0) 
	{
	    AddBytesToBuffer(size);
	}

	// The last packet of this message hands the stream on to the next one, if chained.
	if ((type & TdsOutputStream.kFinalPacketFlag) != 0 && chained != null)
	    chained.notify(stream);


    }


    //---------------------------------------------------------
    // skipByte()
    //---------------------------------------------------------

    public synchronized void skipByte(int expected) 
        throws IOException 
    {
        // Reads and drops one byte, throwing at end of message.
        if( read() == -1 )
            throw new EOFException("Trying to skip a single byte, reached EOF instead.");
    }


    //---------------------------------------------------------
    // skipBytes()
    //---------------------------------------------------------

    public synchronized int skipBytes(int length) 
	    throws IOException 
    {
        int origLength = length;
        // A pushed-back byte counts as one of the skipped bytes.
        if( length > 0 && pushback != -1 )
        {
            pushback = -1;
            length--;
        }

        while( length > 0 )
        {
            readByte();
	    length--;
        }
        // readByte throws at end of message, so a return here means the full count was skipped.
        return origLength;
    }


    //---------------------------------------------------------
    // skipEverything()
    //---------------------------------------------------------

    protected synchronized void skipEverything() 
	    throws IOException 
    {
	// Consumes and discards data until the final packet has been received.
	while((type & TdsOutputStream.kFinalPacketFlag) == 0) {
	    skipPacket();
	}
    }


    //---------------------------------------------------------
    // skipPacket()
    //---------------------------------------------------------

    public synchronized void skipPacket() 
	    throws IOException 
    {
	// Skips one leading byte, then a two-byte little-endian length and that many bytes.
	readUnsignedByte();
	skipBytes(readUnsignedLsbShort());
    }

    //-------------------------------------------------------
    // unread()
    //-------------------------------------------------------

    public synchronized void unread(int c) throws IOException {
	// Only one byte can be held; the mask keeps it in 0 to 255 so -1 stays free as the empty
	// marker.
	if(pushback != -1) {
	    throw new IOException("Can't push back more than one character.");
	} else {
	    pushback = (c & 0xff);
	}
    }

}
