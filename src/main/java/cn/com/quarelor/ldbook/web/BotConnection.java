/*
 * Keeps at most one live session: connect sets a new socket, output stream, queue and OutputThread
 * under the object lock, starts an InputThread tied to that socket and sends the login frame. Each
 * InputThread compares its own socket with the current _socket. Frames and disconnects from a
 * replaced or closed connection are therefore ignored, and only an unexpected loss of the current
 * socket closes everything and asks the listener to reconnect. Both send paths read the shared
 * fields once into locals and drop data while _closed is set.
 */
package cn.com.quarelor.ldbook.web;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.ConnectStatusEvent;
import cn.com.quarelor.ldbook.push.SocketListener;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.SM4Tool;
import de.greenrobot.event.EventBus;

/**
 * 与 IM 服务器的 TCP 连接。<br>
 * 每帧为4字节长度（高位在前）加数据，manifest 的 Encode 为 true 时数据经 SM4 加密。
 * 发送：sendMessage 放入外出队列由 OutputThread 写出，sendRawLine 直接写出。
 * 接收：读线程逐帧取出数据交给 ReceiveCallback.Parse，回调在读线程上执行。
 * 连接建立后先发 UserLogin，服务器以 OnUserLoginSuccess 回应。
 */
public class BotConnection
{

	/**
	 * In milliseconds: 10 seconds for the TCP handshake.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;

	/** 单帧上限，防止错误的长度前缀导致分配过大的内存 */
	private static final int MAX_FRAME = 16 * 1024 * 1024;

	/**
	 * The socket of the current session; each InputThread compares its own socket with this one to
	 * learn whether it is still current.
	 */
	private volatile Socket _socket;

	private BufferedOutputStream _bos;

	/**
	 * Replaced together with _outputThread on each connect and set to null by close.
	 */
	private Queue _outQueue;

	private OutputThread _outputThread;

	/**
	 * Starts true so sends before the first connect are dropped. It becomes false only after the
	 * socket, stream, queue and output thread have been set.
	 */
	private volatile boolean _closed = true;

	private SocketListener _listener;

	private IReceiveCallback _callback;

	/**
	 * 连接到 host 和 MyApp 的 IM 端口，启动收发线程并发送登录请求。
	 * 连接失败时通知 listener.disConnectIM()，以便之后可以再次连接。
	 *
	 * @param loginActionSelf 用户自己发起的登录为 true，服务器据此挤掉同一终端上的旧登录
	 */
	public void connect(String host, SocketListener listener, IReceiveCallback callback, boolean loginActionSelf)
	{
		// 旧连接（如果还在）先关掉，读线程看到换了连接就不会再触发重连
		close();
		_listener = listener;
		_callback = callback;
		// The host comes from the caller and the port from MyApp.
		int port = MyApp.getInstance().getSocketPort();
		EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.CONNECTING, null));
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			socket.setKeepAlive(true);
			// Uses the same lock as close(), so close sees either none or all of these fields from
			// this connection.
			synchronized (this)
			{
				_socket = socket;
				_bos = new BufferedOutputStream(socket.getOutputStream());
				_outQueue = new Queue();
				_closed = false;
				_outputThread = new OutputThread(_outQueue, this);
				_outputThread.start();
			}
			// Started after _socket is set, so this reader's socket == _socket check passes for
			// the new connection.
			new InputThread(socket).start();
			// Login is written directly on this thread rather than through the queue.
			// loginActionSelf becomes the bForce field.
			sendRawLine(SendRequest.UserLogin(MyApp.getInstance().getAccount().getUserid(),
					MyApp.getInstance().getAccount().getUsername(), Method.TerminalType.TerminalType_Android,
					MyApp.getStampf(), loginActionSelf));
		} catch (IOException e)
		{
			Logger.e("connect " + host + ":" + port + " failed: " + e.getMessage());
			try
			{
				// Closes the socket whose connect attempt failed.
				socket.close();
			} catch (IOException ignored)
			{
			}
			EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.NET_ERROR, null));
			// The same notification the reader uses on a lost connection, so the caller can try
			// again.
			listener.disConnectIM();
		}
	}

	/**
	 * 放入外出队列，由发送线程按顺序写出；没有连接时丢弃。
	 */
	public void sendMessage(byte[] data)
	{
		// Read once into a local so the null check and the add use the same reference even if
		// close clears the field meanwhile.
		Queue queue = _outQueue;
		if (_closed || queue == null || data == null)
		{
			Logger.w("BotConnection: not connected, request dropped");
			return;
		}
		queue.add(data);
	}

	/**
	 * 在调用线程上立即写出一帧。
	 */
	public void sendRawLine(byte[] data)
	{
		BufferedOutputStream bos = _bos;
		if (_closed || bos == null || data == null)
		{
			Logger.w("BotConnection: not connected, frame dropped");
			return;
		}
		// The write happens on the caller's thread, outside the outgoing queue.
		OutputThread.sendRawLine(bos, data);
	}

	/**
	 * Reflects only _closed: a connection the server dropped still counts as connected until
	 * InputThread notices and calls close.
	 */
	public boolean isConnected()
	{
		return !_closed;
	}

	/**
	 * 关闭连接和收发线程；可重复调用。
	 */
	public synchronized void close()
	{
		// Set first so sends racing with close start dropping data at once.
		_closed = true;
		if (_outputThread != null)
		{
			_outputThread.close();
			_outputThread = null;
		}
		if (_socket != null)
		{
			try
			{
				// Closing the socket makes a blocked readInt in InputThread throw. Since _socket
				// is then null and no longer matches, that reader ends without reconnecting.
				_socket.close();
			} catch (IOException ignored)
			{
			}
			_socket = null;
		}
		_bos = null;
		_outQueue = null;
	}

	/**
	 * 读线程：逐帧读取并分发，连接意外断开时通知 listener 重连。
	 */
	private class InputThread extends Thread
	{
		/**
		 * Kept apart from _socket so the thread can tell when its connection has been replaced.
		 */
		private final Socket socket;

		InputThread(Socket socket)
		{
			this.socket = socket;
			setName("BotConnection-Input");
		}

		@Override
		public void run()
		{
			try
			{
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true)
				{
					// A 4-byte big-endian length: bytes 00 00 01 00 announce a 256-byte frame.
					int len = in.readInt();
					// A negative length or one above 16 MiB ends the connection like any read
					// error.
					if (len < 0 || len > MAX_FRAME)
					{
						throw new IOException("bad frame length " + len);
					}
					byte[] frame = new byte[len];
					// Blocks until all len bytes arrive, or throws EOFException if the stream ends
					// first.
					in.readFully(frame);
					if (socket != _socket)
					{
						// 已被新连接取代（或已关闭）：旧连接上的帧（如挤下线通知）不属于当前会话
						break;
					}
					dispatch(frame);
				}
			} catch (EOFException e)
			{
				Logger.w("BotConnection: closed by server");
			} catch (IOException e)
			{
				Logger.w("BotConnection: " + e.getMessage());
			}
			boolean lost;
			// Under the same lock as close() and connect's field setup, so _socket and _closed are
			// seen as a consistent pair.
			synchronized (BotConnection.this)
			{
				// 只有当前连接意外断开才重连；主动 close 或已换成新连接时什么也不做
				lost = socket == _socket && !_closed;
			}
			if (lost)
			{
				// close() runs first, so isConnected is already false and the output thread is
				// stopped before the listener reacts. disConnectIM is then called before
				// reConnect.
				close();
				EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.RETRYING, null));
				_listener.disConnectIM();
				_listener.reConnect();
			}
		}

		private void dispatch(byte[] frame)
		{
			try
			{
				// Decryption is per frame and uses the whole frame length, only when MyApp reports
				// encoding on.
				if (MyApp.getInstance().isEncode())
				{
					frame = SM4Tool.decode(frame, frame.length);
				}
				// Parse returns false for an id it does not know; that frame is logged and
				// skipped.
				if (!ReceiveCallback.Parse(_callback, frame))
				{
					Logger.w("BotConnection: unknown packet id");
				}
			} catch (Exception e)
			{
				// 一帧出错只丢弃这一帧
				e.printStackTrace();
				Logger.e("BotConnection: bad packet " + e);
			}
		}
	}

}
