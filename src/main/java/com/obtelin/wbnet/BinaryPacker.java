/*
 * Serialises values into a tagged binary format and reads them back: each value is a one-byte type
 * tag followed by a big-endian payload. write picks the tag from the object's runtime class, and
 * read switches on the tag, both recursing for map and collection elements. encode produces one
 * value and decode reads one. decodeStream reads values back to back until the buffer is used up
 * and returns them as a List. Lengths and counts are untagged 4-byte ints placed right after their
 * tag.
 */
package com.obtelin.wbnet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryPacker {

	/**
	 * The same byte values are written by write and matched by read. STRUCT and MAP both decode to
	 * a HashMap, and UINT64 decodes exactly like INT64, as a signed long.
	 */
	protected static byte NONE_TYPE = 0x01;
	protected static byte INT32_TYPE = 0x02;
	protected static byte BINARY_TYPE = 0x03;
	protected static byte BOOL_TYPE = 0x04;
	protected static byte BYTE8_TYPE = 0x05;
	protected static byte FLOAT64_TYPE = 0x06;
	protected static byte DATETIME_TYPE = 0x07;
	protected static byte ARRAY_TYPE = 0x08;
	protected static byte STRUCT_TYPE = 0x09;
	protected static byte INT64_TYPE = 0x0A;
	protected static byte BITSTRUCT_TYPE = 0x0B;
	protected static byte MAP_TYPE = 0x0C;
	protected static byte UINT64_TYPE = 0x0D;
	protected static byte UTF8_TYPE = 0x0E;


	public static byte[] encode( Object obj ) throws IOException
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		write( stream, obj );

		return stream.toByteArray();
	}

	/**
	 * Returns a List despite the Object return type. For example, encode(1) followed by
	 * encode("a") in one buffer decodes to [1, "a"].
	 */
	public static Object decodeStream( byte[] bytes )
			throws IOException
			{
		InputStream stream = new ByteArrayInputStream( bytes );

		List<Object> ret = new ArrayList<Object>();

		// For a ByteArrayInputStream, available() is the count of unread bytes, so the loop stops
		// exactly at the end of the buffer.
		while (stream.available() > 0)
			ret.add( read( stream ) );

		return ret;
			}

	public static Object decode( byte[] bytes )
			throws IOException
			{
		InputStream stream = new ByteArrayInputStream( bytes );
		return read( stream );
			}



	protected static Object read( InputStream stream )
			throws IOException
			{
		Object o = null;

		// An unknown tag, or -1 at end of stream, matches no branch and returns null without
		// reading a payload.
		int type = stream.read();

		if (type == NONE_TYPE)
		{
			o = null;
		}
		else if (type == INT32_TYPE)
		{
			o = readInt32(stream);
		}
		else if (type == BINARY_TYPE)
		{
			o = readBinary( stream );
		}
		else if (type == BOOL_TYPE)
		{
			// Any non-zero byte decodes as true.
			o = readByte(stream) != 0;
		}
		else if (type == BYTE8_TYPE)
		{
			o = readByte(stream);
		}
		else if (type == FLOAT64_TYPE)
		{
			o = readDouble(stream);
		}
		else if (type == DATETIME_TYPE)
		{
			o = readDateTime(stream);
		}
		else if (type == ARRAY_TYPE)
		{
			List<Object> list = new ArrayList<Object>();
			o = list;

			// A zero or negative count gives an empty list.
			int count = readInt32(stream);

			for (int i = 0; i < count; i++)
			{
				Object val = read(stream);
				list.add(val);
			}
		}
		else if ((type == MAP_TYPE) || (type == STRUCT_TYPE))
		{
			// Keys are decoded values. When a key repeats, the later value replaces the earlier
			// one.
			Map<Object, Object> dict = new HashMap<Object, Object>();

			int count = readInt32(stream);

			for (int i = 0; i < count; i++)
			{
				Object key = read(stream);
				Object val = read(stream);
				dict.put(key,  val);
			}

			o = dict;
		}
		else if (type == INT64_TYPE)
		{
			o = readInt64(stream);
		}
		else if (type == BITSTRUCT_TYPE)
		{
			o = readBitArray(stream);
		}
		else if (type == UINT64_TYPE)
		{
			o = readInt64(stream);
		}
		else if (type == UTF8_TYPE)
		{
			o = readString(stream);
		}

		return o;
			}

	protected static int readInt32( InputStream stream ) throws IOException
	{
		byte[] buff = new byte[ 4 ];
		stream.read( buff, 0, 4 );

		// ByteBuffer.wrap defaults to big-endian, matching the order write uses.
		ByteBuffer bb = ByteBuffer.wrap( buff );
		return bb.getInt();
	}

	protected static long readInt64( InputStream stream ) throws IOException
	{
		byte[] buff = new byte[ 8 ];
		stream.read( buff, 0, 8 );

		ByteBuffer bb = ByteBuffer.wrap( buff );
		return bb.getLong();
	}

	public static byte[] readBinary( InputStream stream ) throws IOException
	{
		int len = readInt32( stream );
		byte[] buff = readBytes( stream, len );

		return buff;
	}

	private static byte[] readBytes( InputStream stream, int len ) throws IOException
	{
		// A negative length is rejected. Capping the chunk at 8192 means a large declared length
		// is not allocated up front; 20000 bytes are read as 8192, 8192 and 3616 when each read
		// fills its chunk.
		if (len < 0)
			throw new IOException("invalid length " + len);

		int chunkSize = Math.min( len, 8192 );
		ByteArrayOutputStream out = new ByteArrayOutputStream( chunkSize );
		byte[] chunk = new byte[ chunkSize ];
		int remaining = len;
		while (remaining > 0)
		{
			int n = stream.read( chunk, 0, Math.min( remaining, chunk.length ) );
			// A length longer than the remaining data fails here and does not return a short
			// array.
			if (n < 0)
				throw new IOException("unexpected end of data");
			out.write( chunk, 0, n );
			remaining -= n;
		}
		return out.toByteArray();
	}

	protected static byte readByte( InputStream stream ) throws IOException
	{
		// At end of stream read() gives -1, and the cast turns it into the same byte as a real
		// 0xFF.
		return (byte)stream.read();
	}

	protected static String readString( InputStream stream ) throws IOException
	{
		String s = "";
		int len = readInt32( stream );
		byte[] buff = readBytes( stream, len );
		
		s = new String(buff, "UTF-8");

		return s;
	}

	protected static double readDouble( InputStream stream ) throws IOException
	{
		byte[] bytes = new byte[ 8 ];
		stream.read( bytes, 0, 8 );

		ByteBuffer bb = ByteBuffer.wrap( bytes );
		return bb.getDouble();
	}

	protected static Date readDateTime( InputStream stream ) throws IOException
	{
		// stored as seconds since the epoch
		int dateTime = readInt32(stream);
		
		// Widening to long before multiplying avoids int overflow. For example, 2,000,000 seconds
		// × 1000 is 2,000,000,000 ms, which is larger than an int can hold.
		return new Date((long)dateTime * 1000L);
	}

	protected static BitSet readBitArray( InputStream stream ) throws IOException
	{
		int bits = readInt32(stream);
		// Only bits 0 to 31 are restored, matching the 32 bits write packs. An int of 5 yields
		// bits {0, 2}.
		BitSet ret = new BitSet(32);

		for (int i = 0; i < 32; i++)
		{
			// Shift binds tighter than &, so this tests (bits >> i) & 1.
			if( (bits >> i & 1) == 1 )
			ret.set( i );
		}

		return ret;
	}

	protected static void write( OutputStream stream, Object obj )
			throws IOException
			{
		// The class checks come first and the RuntimeException is last, so unsupported types such
		// as Short fail rather than being written. Float is widened and reads back as a Double.
		if (obj == null)
		{
			stream.write(NONE_TYPE);
		}
		else if (obj instanceof String)
		{
			stream.write( UTF8_TYPE );
			write( stream, (String)obj );
		}
		else if (obj instanceof Integer)
		{
			stream.write( INT32_TYPE );
			write( stream, (Integer)obj );
		}
		else if (obj instanceof Long)
		{
			stream.write( INT64_TYPE );
			write( stream, (Long)obj );
		}
		else if ((obj instanceof Float) || (obj instanceof Double) )
		{
			stream.write( FLOAT64_TYPE );
			write( stream, Double.valueOf( ((Number)obj).doubleValue() ) );
		}
		else if (obj instanceof byte[])
		{
			stream.write( BINARY_TYPE );
			write( stream, (byte[])obj );
		}
		else if (obj instanceof Byte)
		{
			stream.write( BYTE8_TYPE );
			stream.write( ((Byte)obj).byteValue() );
		}
		else if (obj instanceof Boolean)
		{
			stream.write( BOOL_TYPE );
			write( stream, (Boolean)obj );
		}
		else if (obj instanceof Date)
		{
			stream.write( DATETIME_TYPE );
			write(stream, (Date)obj);
		}
		else if ( obj instanceof BitSet)
		{
			stream.write( BITSTRUCT_TYPE );
			// first 32 bits packed into an int
			BitSet bitSet = (BitSet)obj;
			int bits = 0;
			for (int i = 0; i < 32; i++)
			{
				if (bitSet.get(i))
					bits |= 1 << i;
			}
			write(stream, Integer.valueOf(bits));
		}
		else if (obj instanceof Map)
		{
			@SuppressWarnings("unchecked")
			Map<?, ?> dict = (Map<?, ?>)obj;

			stream.write( MAP_TYPE );
			// size() boxes to Integer, which selects the untagged 4-byte overload, so the count
			// follows MAP_TYPE directly as read expects.
			write( stream, dict.size() );

			for (Object key : dict.keySet())
			{
				write(stream, key);
				write(stream, dict.get(key));
			}
		}
		else if (obj instanceof Collection)
		{
			@SuppressWarnings("unchecked")
			Collection<Object> list = (Collection<Object>)obj;

			stream.write(ARRAY_TYPE);
			// A List or Set is written as ARRAY_TYPE, and read always returns it as an ArrayList.
			write(stream, list.size());

			for (Object iter : list)
			{
				write( stream, iter );
			}
		}
		else {
			throw new RuntimeException("unknown type " + obj.getClass() );
		}
			}

	protected static void write( OutputStream stream, String d )
			throws IOException
			{
		// The length prefix counts UTF-8 bytes, not chars: "é" is 2 bytes.
		byte[] bytes = d.getBytes("UTF-8");
		write( stream, bytes.length );
		stream.write(bytes, 0, bytes.length);
			}

	protected static void write( OutputStream stream, Double d )
			throws IOException
			{
		byte[] bytes = java.nio.ByteBuffer.allocate( 8 ).order( java.nio.ByteOrder.BIG_ENDIAN ).putDouble( d ).array();
		stream.write(bytes, 0, bytes.length);
			}

	protected static void write( OutputStream stream, Boolean d )
			throws IOException
			{
		// true is written as byte 1 and false as byte 0.
		stream.write( (d) ? 0x01 : 0x00 );
			}


	protected static void write( OutputStream stream, Integer i )
			throws IOException
			{
		byte[] bytes = java.nio.ByteBuffer.allocate( 4 ).order( java.nio.ByteOrder.BIG_ENDIAN ).putInt( i ).array();
		stream.write(bytes, 0, bytes.length);
			}

	protected static void write( OutputStream stream, Long i )
			throws IOException
			{
		byte[] bytes = java.nio.ByteBuffer.allocate( 8 ).order( java.nio.ByteOrder.BIG_ENDIAN ).putLong( i ).array();
		stream.write(bytes, 0, bytes.length);
			}

	protected static void write( OutputStream stream, byte[] bytes )
			throws IOException
			{
		// A byte array gets a 4-byte length prefix, and readBinary reads the same length back.
		write( stream, bytes.length );
		stream.write(bytes, 0, bytes.length);
			}

	protected static void write( OutputStream stream, Date dateTime )
			throws IOException
			{
		long time = dateTime.getTime();
		// Dividing milliseconds by 1000 drops the sub-second part: 1500 ms is written as 1 and
		// reads back as 1000 ms.
		write( stream, (int)(time/1000) );
			}
};
