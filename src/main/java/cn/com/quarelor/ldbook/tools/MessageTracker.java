/*
 * Marks sent messages as failed when they stay tracked too long. trackMsg stamps a message with
 * the current time, adds it under mLock and starts a worker on the app executor if none is
 * running; removeTrack drops it once settled. The worker waits while the list is empty. Then every
 * ten seconds it fails entries older than fifteen seconds and broadcasts one refresh per pass.
 */
package cn.com.quarelor.ldbook.tools;

import android.content.Intent;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.TrackMsg;

import java.util.ArrayList;

/**
 * 
 * 用来跟踪消息的发送，消息的发送是需要有时间限制的。 10秒内检查一次，超过15 秒后，就认为消息发送未成功
 * 
 */
public class MessageTracker {

	private static MessageTracker tracker;
	private ArrayList<TrackMsg> messageList;
	// 锁
	private Object mLock = new Object();

	// 跟踪查询时间间隔.
	private final static long TIME_INTERVAL = 10000;

	// 15秒不到结果就认为不成功
	private final static long TIME_OUT = 15000;

	private MsgTrackThread taskThread;

	private MessageTracker() {
		messageList = new ArrayList<TrackMsg>();
	}

	public static MessageTracker getInstance() {
		if (tracker == null)
			tracker = new MessageTracker();
		return tracker;
	}

	/**
	 * 追踪消息。
	 */
	public void trackMsg(String msgID, long sendtime, int msgtype) {
		TrackMsg msg = new TrackMsg(msgID, System.currentTimeMillis());
		msg.setType(msgtype);
		synchronized (mLock) {
			messageList.add(msg);
			// A new worker is started only when none exists or the previous one was closed.
			if (taskThread == null || !taskThread.isRunning()) {
				if (taskThread != null) {
					taskThread = null;
				}

				taskThread = new MsgTrackThread();
				MyApp.getInstance().getExcutorService().execute(taskThread);
			}

			mLock.notifyAll();
		}
	}

	public void removeTrack(String msgID) {
		TrackMsg msg = new TrackMsg(msgID);
		synchronized (mLock) {
			// ArrayList.remove uses TrackMsg.equals, so whether this entry is found depends on how
			// equality is defined there.
			messageList.remove(msg);
		}
	}
	
	public void destoryTrack(){
		taskThread.close();
		synchronized (mLock) {
			mLock.notifyAll();
		}
		taskThread = null;
	}

	private class MsgTrackThread implements Runnable {

		private boolean run = true;

		public MsgTrackThread() {
		}

		public boolean isRunning() {
			return run;
		}

		@Override
		public void run() {
			while (run) {
				if (messageList.size() == 0) {
					synchronized (mLock) {
						try {
							mLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							Logger.e(e.getMessage());
						}
					}
				}
				try {
					Thread.sleep(TIME_INTERVAL);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					Logger.e(e1.getMessage());
				}
				long currentTime = System.currentTimeMillis();
				// 锁定当前列表进行操作。
				synchronized (mLock) {
					boolean needRefersh = false;
					// With a message added at time zero, the first pass runs at ten seconds, and
					// 10s is not over the 15s limit. The next pass, at twenty seconds, marks it
					// failed.
					for (int i = 0; i < messageList.size(); i++) {
						TrackMsg msg = messageList.get(i);
						// 消息发送超过15秒后，我们认定消息发送失败
						if (currentTime - msg.getMessageTime() > TIME_OUT) {

							// 这里是更新消息不成功的回调
							MessagePojo.updateSuccessValue(msg.getMessageID(),
									false);
							messageList.remove(i);
							// Stepping back after remove keeps the element that shifted into slot
							// i from being skipped.
							i--;
							needRefersh = true;
						}
					}
					if (!needRefersh) {
						continue;
					} else {
						Intent intent = new Intent(
								"zwtx_action_refersh_current_msg");
						MyApp.getInstance().getApplicationContext()
								.sendBroadcast(intent);
					}
				}
			}
		}
		
		public void close(){
			run = false;
		}
	}
}
