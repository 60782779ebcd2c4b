/*
 * Builds an outgoing byte buffer by appending values of fixed widths to the inherited _Stream
 * array, with strings and byte arrays written as a length prefix followed by their bytes.
 */
package cn.com.quarelor.ldbook.web;

/**
 * 包装网络数据流，避免直接操作二进制字节数组。<br>
 * 分块数据先写长度后写数据。
 *
 */

public class InStream extends BaseStream
{

	// 重载Write方法，分别写入不同数据类型

	/**
	 * 把字节数组追加到流末尾
	 * 
	 * @param data
	 */
	private void _Write(byte[] data)
	{
		// Each append allocates a new array and copies the old contents, so 6 bytes followed by an
		// int gives 10 bytes.
		byte[] r = new byte[_Stream.length + data.length];
		System.arraycopy(_Stream, 0, r, 0, _Stream.length);
		System.arraycopy(data, 0, r, _Stream.length, data.length);
		_Stream = r;

	}

	public void Write(int data)
	{
		_Write(Change2Bytes(data, 4));
	}

	public void Write(long data)
	{
		_Write(Change2Bytes(data, 8));
	}

	public void Write(short data)
	{
		_Write(Change2Bytes(data, 2));
	}

	public void Write(byte data)
	{
		_Write(Change2Bytes(data, 1));
	}

	/**
	 * 布尔值以1字节写入流，true为1，false为0。
	 */
	public void Write(boolean data)
	{
		_Write(Change2Bytes(data ? 1 : 0, 1));
	}

	public void Write(String data)
	{
		try
		{
			// 先把字符串转成字节流
			byte[] bs = data.getBytes("UTF-8");
			// 写入字节流长度
			Write(bs.length);
			// 写入字节流
			_Write(bs);
		} catch (Exception err)
		{
		}
	}

	public void Write(byte[] data)
	{
		// 长度以2字节写入
		_Write(Change2Bytes((short) data.length, 2));
		_Write(data);
	}

}
