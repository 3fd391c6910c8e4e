/*
 * One-shot, restartable delay. After cancels any pending run and posts a message whose what is the
 * current lastWhat. cancel removes that message and increments lastWhat, so handleMessage acts
 * only on the latest After. After close the handler is null, so After must not be called again.
 */
package com.le.tools.utils;

import android.os.Handler;
import android.os.Message;

public class LeTimer {

	/**
	 * Built with the no-argument Handler constructor, so the timer must be created on a thread
	 * with a Looper, and callbacks run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == lastWhat) {
				if (leTimerCallBack != null)
					leTimerCallBack.handleTimerCallBack(obj,LeTimer.this);

			}
		}
	};

	public interface LeTimerCallBack {
		void handleTimerCallBack(Object replyobj,LeTimer leTimer);
	}

	private LeTimerCallBack leTimerCallBack;

	private Object obj = 0;
	private int lastWhat = 0;

	public LeTimer(LeTimerCallBack leTimerCallBack, Object obj) {
		this.leTimerCallBack = leTimerCallBack;
		this.obj = obj;
	}

	public boolean isRun() {
		return handler.hasMessages(lastWhat);
	}

	public void cancel() {
		handler.removeMessages(lastWhat);
		lastWhat ++;
	}

	public void close() {
		cancel();
		leTimerCallBack = null;
		handler = null;
	}

	public void After(long time) {
		cancel();
		handler.sendEmptyMessageDelayed(lastWhat,time);

	}
}
