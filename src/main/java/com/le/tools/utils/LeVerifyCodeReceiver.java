package com.le.tools.utils;

import android.content.Context;

import com.letv.lepaysdk.observer.SmsObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the verify code out of an incoming SMS while started, through SmsObserver, and hands it to
 * the listeners. stop() may be called more than once.
 */
public class LeVerifyCodeReceiver implements SmsObserver.SmsReceiverListener {

    public interface VerifyCodeReceiverListener {
        void onGetVerifyCode(String code);
    }

    private final Context context;
    private final List<VerifyCodeReceiverListener> listeners = new ArrayList<>();
    private SmsObserver observer;

    public LeVerifyCodeReceiver(Context context) {
        this.context = context;
    }

    public void addListener(VerifyCodeReceiverListener listener) {
        listeners.add(listener);
    }

    public void start() {
        // Any earlier observer is unregistered first, so a repeated start() never leaves two
        // observers delivering the same SMS.
        stop();
        // SmsObserver starts listening as it is built
        observer = new SmsObserver(context, this);
    }

    public void stop() {
        if (observer != null) {
            observer.unregister();
            observer = null;
        }
    }

    @Override
    public void onReveive(String body) {
        // Each listener gets the whole SMS body as the code; there is no removal, so added
        // listeners stay for the receiver's life.
        for (VerifyCodeReceiverListener listener : listeners) {
            listener.onGetVerifyCode(body);
        }
    }
}
