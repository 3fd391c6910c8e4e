/*
 * Runs a one-shot delayed callback on a Handler bound to the thread that creates the timer. Every
 * schedule or cancel moves on to a new message code, so messages left from earlier schedules are
 * ignored.
 */
package com.le.legamesdk.widget;

import android.os.Handler;
import android.os.Message;

public class LeTimer {

    private LeTimerCallBack leTimerCallBack;
    private Object obj = 0;
    private int lastWhat = 0;
    private long mTime = 0;

    public LeTimer(LeTimerCallBack callback, Object obj) {
        this.leTimerCallBack = callback;
        this.obj = obj;
    }

    public interface LeTimerCallBack {
        public void handleTimerCallBack(Object obj, LeTimer mTimer);
    }

    public boolean isRun() {
        return handler.hasMessages(lastWhat);
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == lastWhat) {
                if (leTimerCallBack != null) {
                    leTimerCallBack.handleTimerCallBack(LeTimer.this.obj, LeTimer.this);
                }
            }
        }
    };

    /**
     * Example: pending code 0 is removed and lastWhat becomes 1; After(500) then posts code 1, and
     * only that code reaches the callback.
     */
    public void cancel() {
        handler.removeMessages(lastWhat);
        lastWhat++;
    }

    public void close() {
        cancel();
        leTimerCallBack = null;
        handler = null;
    }

    public void After(long autoMillis) {

        mTime = -1;// 不是每秒刷新的
        cancel();
        handler.sendEmptyMessageDelayed(lastWhat, autoMillis);
    }
}
