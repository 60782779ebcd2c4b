/*
 * Wraps one received packet and reads its fields front to back with a single cursor. Every read
 * first reserves its bytes through _Take, so a packet that is too short fails before any byte is
 * copied.
 */
package cn.com.quarelor.ldbook.web;

/**
 * 从服务器收到的一个数据包，按写入顺序依次读出各字段。<br>
 * 读取规则与 InStream 的写入规则一一对应：字符串为4字节长度加UTF-8字节，字节数组为2字节长度加数据。
 * 数据不够时抛出 IndexOutOfBoundsException，整包作废。
 */
public class OutStream extends BaseStream
{

	private int _Pos = 0;

	public OutStream(byte[] bytes)
	{
		_Stream = bytes == null ? new byte[0] : bytes;
	}

	private int _Take(int len)
	{
		// len < 0 catches a negative length read by ReadString. In a 10-byte packet with _Pos at
		// 8, _Take(4) throws.
		if (len < 0 || _Pos + len > _Stream.length)
		{
			throw new IndexOutOfBoundsException("packet too short: need " + len + " at " + _Pos + " of " + _Stream.length);
		}
		int p = _Pos;
		_Pos += len;
		return p;
	}

	public int ReadInt()
	{
		// The cast restores the sign: bytes FF FF FF FE give -2.
		return (int) Change2Long(_Stream, _Take(4), 4);
	}

	public long ReadLong()
	{
		return Change2Long(_Stream, _Take(8), 8);
	}

	public short ReadShort()
	{
		return (short) Change2Long(_Stream, _Take(2), 2);
	}

	public byte ReadByte()
	{
		return _Stream[_Take(1)];
	}

	public boolean ReadBool()
	{
		return _Stream[_Take(1)] != 0;
	}

	public String ReadString()
	{
		int len = ReadInt();
		int p = _Take(len);
		try
		{
			return new String(_Stream, p, len, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public byte[] ReadBytes()
	{
		// The mask makes the length 0..65535; FF FF gives 65535, not -1.
		int len = ReadShort() & 0xFFFF;
		byte[] r = new byte[len];
		System.arraycopy(_Stream, _Take(len), r, 0, len);
		return r;
	}

	/**
	 * 还未读取的字节数
	 */
	public int Available()
	{
		return _Stream.length - _Pos;
	}

}
