package weblogic.jdbcbase.mssqlserver4;

/**
* A 4096-byte buffer in the linked list that holds a TdsInputStream's
* packets. Released chunks are kept in a small free list for reuse.
*/
class Chunk
{
	static final int kSize = 4096;
	/**
	 * A chunk released while 16 are already free is left for the garbage collector.
	 */
	private static final int kMaxFree = 16;

	private static Chunk free = null;
	private static int freeCount = 0;

	byte[] buf = new byte[kSize];
	int end = 0;
	Chunk next = null;

	/** @return an empty chunk, from the free list when it has one */
	static synchronized Chunk getChunk()
	{
		// The free list is shared by every stream, hence the class-wide lock.
		Chunk c = free;
		if (c == null)
			return new Chunk();
		free = c.next;
		freeCount--;
		// A reused chunk is reset so it carries no stale link or length.
		c.next = null;
		c.end = 0;
		return c;
	}

	/**
	 * Give a chunk back.
	 *
	 * @return the chunk that followed it
	 */
	static synchronized Chunk releaseChunk(Chunk c)
	{
		// This is read before c.next is overwritten by the free-list link. A list is released with
		// c = releaseChunk(c) until null.
		Chunk next = c.next;
		if (freeCount < kMaxFree)
		{
			c.next = free;
			free = c;
			freeCount++;
		}
		return next;
	}
}
