/*
 * Defines a Binder IPC contract for a socket service with four calls, plus hand-written Stub and
 * Proxy classes that marshal them. A service subclasses Stub and receives calls in onTransact.
 * Clients pass a bound IBinder to Stub.asInterface and get either the local object (same process)
 * or a Proxy that writes each call into a Parcel and sends it with transact. Both sides must agree
 * on the descriptor token, the transaction codes and the field order in each Parcel. For request
 * that order is a presence flag then the Bundle, and the reply carries the int result then an
 * optional Bundle written back.
 */
package cn.com.quarelor.ldbook.push;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/*
 * 提供给外部调用的接口定义 
 */
public interface ISocketService extends IInterface {

	/**
	 * 发送数据
	 * 
	 * @param data
	 * @return
	 * @throws RemoteException
	 */
	public int request(Bundle data) throws RemoteException;

	/**
	 * 注销
	 * 
	 * @throws RemoteException
	 */
	public void logout() throws RemoteException;

	/**
	 * 检查连接
	 */
	public void checkSocket() throws RemoteException;

	/**
	 * 退出
	 */
	public void exit() throws RemoteException;
	
	
	public static abstract class Stub extends Binder implements
			ISocketService

	{
		/**
		 * Every Proxy call writes this as its interface token and enforceInterface checks it on
		 * the receiving side, so changing it on only one side makes every call fail.
		 */
		private static final String DESCRIPTOR = "cn.com.quarelor.ldbook.push.ISocketService";

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION so they stay clear of system codes such as
		 * INTERFACE_TRANSACTION. Proxy and onTransact must use the same numbers; for example, exit
		 * is FIRST_CALL_TRANSACTION + 3 on both sides.
		 */
		static final int TRANSACTION_request = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_logout = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_checkSocket = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_exit = (IBinder.FIRST_CALL_TRANSACTION + 3);

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			// Registering the descriptor lets queryLocalInterface in asInterface return this
			// object directly to callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ISocketService
		 * interface, generating a proxy if needed.
		 */
		public static ISocketService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null local interface means caller and service share a process, so calls skip
			// marshalling; otherwise a Proxy wraps the remote binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISocketService))) {
				return ((ISocketService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's query for the interface descriptor.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_request: {
				data.enforceInterface(DESCRIPTOR);
				int _result;
				Bundle _arg0 = null;
				// The leading int is the null flag written by Proxy.request: 0 means the caller
				// passed null, so the implementation also receives null.
				if ((0 != data.readInt())) {
					_arg0 = Bundle.CREATOR.createFromParcel(data);
				}
				_result = this.request(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				// The Bundle is written back after the result so the Proxy can copy changes made
				// by the implementation into the caller's Bundle; the 1/0 flag mirrors the one
				// sent in.
				if (_arg0 != null) {
					reply.writeInt(1);
					_arg0.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}

			case TRANSACTION_logout: {
				data.enforceInterface(DESCRIPTOR);
				this.logout();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_checkSocket: {
				data.enforceInterface(DESCRIPTOR);
				this.checkSocket();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_exit: {
				data.enforceInterface(DESCRIPTOR);
				this.exit();
				reply.writeNoException();
				return true;
			}

			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISocketService

		{
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int request(Bundle data) throws RemoteException {
				// Both parcels come from the pool and are recycled in finally, so they go back
				// even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((data != null)) {
						_data.writeInt(1);
						data.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_request, _data, _reply, 0);
					// Rethrows on this side any exception the service reported in place of
					// writeNoException; it has to be read before the result because the status is
					// written first.
					_reply.readException();
					_result = _reply.readInt();
					// Reads in the order onTransact writes: the result int, then the flag, then
					// the Bundle contents copied into the caller's own object.
					if ((0 != _reply.readInt())) {
						data.readFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void logout() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_logout, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void checkSocket() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_checkSocket, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void exit() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_exit, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

}
