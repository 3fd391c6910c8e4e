package com.le.tools.utils;

/**
 * The resend countdown of a verify-code button: start() calls onVerifyStart, then onVerifying with
 * the seconds left once a second, then onVerifyEnd. stop() ends it at once (onVerifyEnd); close()
 * ends it without a callback. Create it on the main thread.
 */
public class LeVerifyCodeTimerUtil implements LeTimer.LeTimerCallBack {

    private static final int SECONDS = 60;

    public interface VerifyCodeListener {
        void onVerifying(String count);

        void onVerifyStart();

        void onVerifyEnd();
    }

    /**
     * Each tick schedules the next with After(1000), so cancel() ends the chain.
     */
    private final LeTimer timer = new LeTimer(this, null);
    private VerifyCodeListener listener;
    private int left;

    public void setVerifyCodeListener(VerifyCodeListener listener) {
        this.listener = listener;
    }

    public void start() {
        left = SECONDS;
        if (listener != null) {
            listener.onVerifyStart();
            listener.onVerifying(String.valueOf(left));
        }
        timer.After(1000);
    }

    public void stop() {
        timer.cancel();
        left = 0;
        if (listener != null) {
            listener.onVerifyEnd();
        }
    }

    public void close() {
        timer.cancel();
        // After this, a later tick finds no listener and calls nothing.
        listener = null;
    }

    @Override
    public void handleTimerCallBack(Object replyobj, LeTimer leTimer) {
        // From 60 the display shows 60 at start, then 59 down to 1; the tick that reaches 0 ends
        // the countdown through stop().
        left--;
        if (left <= 0) {
            stop();
            return;
        }
        if (listener != null) {
            listener.onVerifying(String.valueOf(left));
        }
        timer.After(1000);
    }
}
