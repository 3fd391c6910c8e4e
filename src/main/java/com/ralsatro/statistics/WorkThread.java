/*
 * Runs analytics sends on one background HandlerThread shared through static fields. Callers post
 * either a list of events or a native-data request, and the handler runs LPAgent.postCurrentEvent
 * or LPAgent.postNativeData with LPAgent.context on the worker thread. getInstance recreates the
 * thread and its handler whenever the previous thread is missing or has stopped. quit clears the
 * stored thread so that the next post starts a new one.
 */
package com.ralsatro.statistics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class WorkThread extends HandlerThread {
	private static WorkThread mThread;
	private static WorkHandler mHandler;
	private final static int CURRENT_SEND = 1;
	private final static int NATIVE_SEND = 2;

	static class WorkHandler extends Handler {

		public WorkHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CURRENT_SEND:
				ArrayList<Event> events = (ArrayList<Event>) msg.obj;
				// A null or empty list is dropped without a send.
				if (events != null && events.size() > 0)
					LPAgent.postCurrentEvent(LPAgent.context, events);
				break;
			case NATIVE_SEND:
				LPAgent.postNativeData(LPAgent.context);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	private WorkThread(String name, int priority) {
		super(name, priority);
	}

	private WorkThread(String name) {
		super(name);
	}

	protected static synchronized WorkThread getInstance() {
		if (mThread == null || !mThread.isAlive()) {
			mThread = new WorkThread("CYAgent");
			mThread.start();
			// getLooper waits until the new looper is prepared, so no post finds the handler
			// unset or still on the ended looper
			mHandler = new WorkHandler(mThread.getLooper());
		}
		return mThread;
	}

	@Override
	protected void onLooperPrepared() {
		// Runs on the new thread once its looper exists and replaces the handler made in
		// getInstance with another bound to the same looper.
		mHandler = new WorkHandler(getLooper());
		super.onLooperPrepared();
	}

	protected synchronized void postEvents(ArrayList<Event> events) {
		if (mThread == null || !mThread.isAlive()) {
			mThread = WorkThread.getInstance();
		}
		// The list itself travels in the message and is read later on the worker thread.
		Message msg = mHandler.obtainMessage(CURRENT_SEND, events);
		mHandler.sendMessage(msg);
	}

	protected synchronized void postNativeEvents() {
		if (mThread == null || !mThread.isAlive()) {
			mThread = WorkThread.getInstance();
		}
		Message msg = mHandler.obtainMessage(NATIVE_SEND);
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean quit() {
		mThread = null;
		return super.quit();
	}
}
