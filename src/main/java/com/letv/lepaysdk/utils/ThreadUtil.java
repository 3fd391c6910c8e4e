package com.letv.lepaysdk.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    /**
     * Bound to the main looper when the class loads, so posts reach the UI thread from whichever
     * thread first uses it.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Starts the task from the UI thread, as AsyncTask requires; from another thread the start is
     * posted to it.
     */
    @SafeVarargs
    public static <P, G, R> void execUi(final AsyncTask<P, G, R> task, final P... params) {
        // A thread without a looper gives null here, so its start goes through the post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.execute(params);
        } else {
            UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    task.execute(params);
                }
            });
        }
    }
}
