/*
 * Defines a Binder interface for a socket service with four calls, plus the hand-written
 * marshalling behind them. Stub is the service side: onTransact checks the interface token,
 * unpacks the arguments, calls the subclass's method and writes the reply. Proxy is the client
 * side: each method writes the token and arguments, calls transact with the matching code,
 * rethrows any remote exception and reads the results. asInterface picks between them, returning
 * the Stub itself when the binder is local and a Proxy otherwise.
 */
package cn.com.quarelor.oa;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISocketService extends IInterface{

	/** 本地Service实现 Binder接口**/
	public abstract class Stub extends Binder implements ISocketService {
		/**
		 * The proxy writes this as its token and enforceInterface checks it, and
		 * queryLocalInterface is keyed on it, so both sides must use the same string.
		 */
		private static final String DESCRIPTOR = "cn.com.quarelor.oa.ISocketService";
		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registers this object under the descriptor, which is what lets asInterface in the
			// same process get it back without a Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Cast an IBinder object into an ISocketService object in the client's
		 * process.
		 */
		public static ISocketService asInterface(IBinder obj) {
			// A null binder, for example before the service is connected, yields null rather than
			// a Proxy.
			if (obj==null) {
				return null;
			}
			IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
			//若在同一进程中，直接返回Stub对象本身
			if ((iInterface!=null)&&(iInterface instanceof ISocketService)) {
				return (ISocketService) iInterface;
			}
			//不在同一进程，返回Stub内部代理对象Stub.Proxy
			return new Proxy(obj);
		}
		@Override
		public IBinder asBinder() {
			return this;
		}
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code){
				// Answers the framework's query for the interface descriptor.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_request:{
					data.enforceInterface(DESCRIPTOR);
					Bundle arg = null;
					// A nullable Bundle is sent as an int flag, 1 followed by the bundle or 0 for
					// null. The reply below uses the same layout.
					if (0 != data.readInt()) {
						// 使用Bundle.CREATOR 手动反序列化服务端传递的参数
						arg = Bundle.CREATOR.createFromParcel(data);
					}
					// 调用服务端的request实现
					int res = this.request(arg);
					// This comes first because the proxy calls readException before reading
					// anything else. The rest must follow the proxy's read order: the result int,
					// then the flag, then the bundle.
					reply.writeNoException();
					// 手动序列化提供给AIDL返回值
					reply.writeInt(res);
					// 手动序列化提供给AIDL inout参数
					if (null != arg) {
						reply.writeInt(1);
						// 使用Bundle内部的方法手动序列化
						arg.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case TRANSACTION_logout:
					data.enforceInterface(DESCRIPTOR);
					this.logout();
					reply.writeNoException();
					return true;
				case TRANSACTION_checkSocket:
					data.enforceInterface(DESCRIPTOR);
					this.checkSocket();
					reply.writeNoException();
					return true;
				case TRANSACTION_socketConnected:
					data.enforceInterface(DESCRIPTOR);
					boolean connected = this.socketConnected();
					reply.writeNoException();
					// Booleans travel as 1 or 0; the proxy treats any nonzero value as true.
					reply.writeInt(connected?1:0);
					return true;
				default:
					// Unknown codes fall through to Binder's default handling.
					return super.onTransact(code, data, reply, flags);
			}
		}
		/**
		 * 包含方法声明的内部代理类
		 */
		// 内部Binder代理类
		private static class Proxy implements ISocketService {
			/**
			 * The remote binder all calls go through; asBinder hands it back to callers.
			 */
			private IBinder mRemote;
			Proxy(IBinder mRemote) {
				this.mRemote = mRemote;
			}
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int request(Bundle bundle) throws RemoteException {
				// 调用transact()发起远端调用请求
				// 准备向AIDL写入request()方法的参数序列
				Parcel _data = Parcel.obtain();
				// 存放AIDL接口方法request的返回值
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					// The token goes first so enforceInterface on the service side matches.
					_data.writeInterfaceToken(DESCRIPTOR);
					// 序列化Bundle数据到 数据包
					if (bundle != null) {
						_data.writeInt(1);
						// 使用Bundle 内部实现的序列化方法
						bundle.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Flag 0 makes this a blocking call that waits for the reply.
					mRemote.transact(Stub.TRANSACTION_request, _data, _reply, 0);
					_reply.readException();
					// 反序列化 获取远端调用返回值(无则省略)
					_result = _reply.readInt();
					// 反序列化 获取远端调用得到的 自定义Parcelable 返回值(无则省略)
					if (0 != _reply.readInt()) {
						// 使用Bundle内部实现的反序列化方法
						bundle.readFromParcel(_reply);
					}
				} finally {
					// 数据包 回收再利用
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void logout() throws RemoteException {
				// 准备向服务端写入数据
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_logout, _data, _reply, 0);
					_reply.readException();
				} finally {
					// 数据包 回收再利用
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void checkSocket() throws RemoteException {
				// 准备向服务端写入数据
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_checkSocket, _data, _reply, 0);
					_reply.readException();
				} finally {
					// 数据包 回收再利用
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean socketConnected() throws RemoteException {
				// 准备向服务端写入数据
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_socketConnected, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					// 数据包 回收再利用
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
		/**
		 * The codes start at FIRST_CALL_TRANSACTION and go up by one. Proxy and onTransact must
		 * agree on them, so changing one breaks calls across processes.
		 */
		static final int TRANSACTION_request = (IBinder.FIRST_CALL_TRANSACTION);
		static final int TRANSACTION_logout = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_checkSocket = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_socketConnected = (IBinder.FIRST_CALL_TRANSACTION + 3);
	}


	/**
	 * AIDL方法
	 */
	public int request(Bundle arg) throws RemoteException;

	public void logout() throws RemoteException;

	public void checkSocket() throws RemoteException;

	/**
	 * Returns the service's answer, decoded from the reply int.
	 */
	public boolean socketConnected() throws RemoteException;
}
