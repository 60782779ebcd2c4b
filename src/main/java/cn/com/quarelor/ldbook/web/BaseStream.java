/*
 * Holds the byte buffer that the stream classes share and converts between integers and big-endian
 * byte arrays. OutStream reads every numeric field through Change2Long.
 */
package cn.com.quarelor.ldbook.web;

/**
 * 网络数据流的公共部分：字节缓冲和整数与字节之间的转换。<br>
 * 所有数值都按网络字节序（高位在前）写入和读出，帧长度前缀也用同一规则。
 */
public class BaseStream
{

	protected byte[] _Stream = new byte[0];

	/**
	 * 把整数的低 len 个字节按高位在前的顺序写成字节数组，例如 (0x0102, 2) 得到 {1, 2}。
	 */
	public static byte[] Change2Bytes(long data, int len)
	{
		byte[] r = new byte[len];
		for (int i = len - 1; i >= 0; i--)
		{
			r[i] = (byte) (data & 0xFF);
			data >>= 8;
		}
		return r;
	}

	/**
	 * 从 offset 起按高位在前读出 len 个字节组成的整数（不做符号扩展以外的处理）。
	 */
	public static long Change2Long(byte[] data, int offset, int len)
	{
		long r = 0;
		for (int i = 0; i < len; i++)
		{
			// Each byte is masked with 0xFF, so for len below 8 the result is never negative. For
			// example, {0xFF, 0xFF} gives 65535, not -1.
			r = (r << 8) | (data[offset + i] & 0xFF);
		}
		return r;
	}

	/**
	 * 当前流的全部字节
	 */
	public byte[] GetBytes()
	{
		return _Stream;
	}

}
