/*
 * Runs a thread that takes items from an outgoing queue and passes each byte array to the
 * connection for sending. It also offers static helpers that write data to a shared buffered
 * stream. The byte-array helper SM4-encodes the payload when the app's encode flag is set, then
 * prefixes it with its 4-byte length. The string helper writes AES-encrypted bytes with no prefix.
 * Both lock on the stream so concurrent writers can't interleave frames.
 */
package cn.com.quarelor.ldbook.web;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.SM4Tool;
import cn.com.quarelor.ldbook.util.AESUtils;

import java.io.BufferedOutputStream;
import java.nio.ByteBuffer;

/**
 * 从外出消息队列中取出数据，交给连接发送到服务器。
 */
public class OutputThread extends Thread
{

	boolean running = true;

	// 外出消息队列
	private Queue _outQueue = null;

	private BotConnection connection;

	OutputThread(Queue outqueue, BotConnection connectionThread)
	{
		this._outQueue = outqueue;
		this.connection = connectionThread;
		setName(this.getClass() + "-Thread");
	}

	static void sendRawLine(BufferedOutputStream _bos, String line)
	{
		synchronized (_bos)
		{
			try
			{
				_bos.write(AESUtils.encrypt(line.getBytes()));
				_bos.flush();
			} catch (Exception ioe)
			{
				ioe.printStackTrace();
				Logger.e(ioe.getMessage());
			}
		}
	}

	/**
	 * 加密写流
	 * 
	 * @param _bos
	 * @param line
	 */
	static void sendRawLine(BufferedOutputStream _bos, byte[] line)
	{
		synchronized (_bos)
		{
			try
			{
				if(MyApp.getInstance().isEncode()){
					line = SM4Tool.encode(line, line.length);
				}
				// The prefix is taken after encoding, so it counts the bytes actually sent.
				byte[] lenBytes = BaseStream.Change2Bytes(line.length, 4);
				ByteBuffer buffer = ByteBuffer.allocate(lenBytes.length + line.length);
				buffer.put(lenBytes);
				buffer.put(line);
				_bos.write(buffer.array());
				_bos.flush();
			} catch (Exception ioe)
			{
				ioe.printStackTrace();
				Logger.e(ioe.getMessage());
			}
		}

	}

	public void run()
	{
		try
		{
			while (running)
			{
				Object item = _outQueue.next();
				// A null or non-byte item from the queue stops the loop and ends the thread.
				if (item instanceof byte[])
				{
					byte[] line = (byte[]) item;
					connection.sendRawLine(line);

				} else
				{
					running = false;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	public void close()
	{
		running = false;
		// An empty string is not a byte array, so once next() yields it, run() stops.
		_outQueue.add("");
		interrupt();
	}

}
