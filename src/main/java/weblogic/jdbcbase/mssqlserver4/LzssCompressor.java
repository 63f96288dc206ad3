package weblogic.jdbcbase.mssqlserver4;

import java.io.ByteArrayOutputStream;

/**
* LZSS compression. The output starts with the input's length in 4 bytes,
* then a bit stream of items: a 1 bit and a literal byte, or a 0 bit, the
* distance back into the window of the last 2^indexBits bytes (indexBits
* bits) and the match length less the shortest match (lengthBits bits).
*/
public class LzssCompressor
{
	private int indexBits = 0;
	private int lengthBits = 0;
	private int minMatch = 0;	// shorter matches cost more than their literals

	// bit stream state
	private ByteArrayOutputStream out = null;
	private byte[] in = null;
	private int bitBuffer = 0;
	private int bitCount = 0;
	private int bitPosition = 0;


	public LzssCompressor(int indexBits, int lengthBits)
	{
		this.indexBits = indexBits;
		this.lengthBits = lengthBits;
		// With indexBits 12 and lengthBits 4, a match costs 17 bits and a literal 9, so minMatch
		// is 17 / 9 + 1 = 2.
		this.minMatch = (indexBits + lengthBits + 1) / 9 + 1;
	}


	/**
	 * The bit stream state lives in fields, so calls on one instance run one at a time.
	 */
	public synchronized byte[] compress(byte[] data)
	{
		int window = 1 << indexBits;
		// Same example: lengths 2 to 17 fit the 4-bit field as 0 to 15.
		int maxMatch = (1 << lengthBits) + minMatch - 1;
		out = new ByteArrayOutputStream();
		bitBuffer = bitCount = 0;
		putBits(data.length, 32);

		for (int i = 0; i < data.length; )
		{
			int best = 0;
			int distance = 0;
			// j > i - window keeps distance between 1 and 2^indexBits - 1, which fits in indexBits
			// bits.
			for (int j = Math.max(0, i - window + 1); j < i; j++)
			{
				int k = 0;
				// A match may run past i into the bytes it copies. decompress copies byte by byte,
				// so the overlap decodes.
				while (k < maxMatch && i + k < data.length && data[j + k] == data[i + k])
					k++;
				if (k > best)
				{
					best = k;
					distance = i - j;
				}
			}
			if (best >= minMatch)
			{
				putBits(0, 1);
				putBits(distance, indexBits);
				putBits(best - minMatch, lengthBits);
				i += best;
			}
			else
			{
				putBits(1, 1);
				// Only the low 8 bits of the signed byte are written.
				putBits(data[i++], 8);
			}
		}
		// The padding never reaches the decoder's reads, because it stops at the stored length.
		putBits(0, 7);	// flush the last partial byte
		return out.toByteArray();
	}


	public synchronized byte[] decompress(byte[] data)
	{
		in = data;
		bitPosition = 0;
		// The 32-bit length header sizes the result up front.
		byte[] result = new byte[getBits(32)];
		for (int n = 0; n < result.length; )
		{
			if (getBits(1) == 1)
				result[n++] = (byte) getBits(8);
			else
			{
				int from = n - getBits(indexBits);
				int length = getBits(lengthBits) + minMatch;
				while (length-- > 0)
					result[n++] = result[from++];
			}
		}
		return result;
	}


	private void putBits(int value, int bits)
	{
		while (bits-- > 0)
		{
			bitBuffer = (bitBuffer << 1) | ((value >>> bits) & 1);
			if (++bitCount == 8)
			{
				out.write(bitBuffer);
				bitBuffer = bitCount = 0;
			}
		}
	}


	private int getBits(int bits)
	{
		int value = 0;
		while (bits-- > 0)
		{
			value = (value << 1) | ((in[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1);
			bitPosition++;
		}
		return value;
	}
}
