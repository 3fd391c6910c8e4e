/*
 * Turns the raw reply string into LeResponse<T> with Gson, using the type set by setTypeToken. It
 * calls the typed onSuccess only when code is 2000 and status is "SUCC"; any other parsed reply
 * goes to onFailure with the server's code and msg.
 */
package com.le.lehttp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.ProgressListener;

import java.lang.reflect.Type;

public abstract class LeHttpCallBack<T> extends HttpCallback implements ProgressListener {

    private Type mType;

    public abstract void onSuccess(LeResponse<T> response);

    @Override
    public abstract void onFailure(int errorNo, String msg);

    public void setTypeToken(TypeToken type) {
        this.mType = type.getType();
    }

    /**
     * Empty by default; download registers the callback as its progress listener, so subclasses
     * override this to see progress.
     */
    @Override
    public void onProgress(long transferredBytes, long totalSize) {

    }

    @Override
    public void onSuccess(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                LeResponse<T> response = new Gson().fromJson(str, mType);
                if (null != response) {
                    if (2000 == response.getCode() && "SUCC".equals(response.getStatus())) {
                        onSuccess(response);
                    } else {
                        onFailure(response.getCode(), response.getMsg());
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse exception is only printed: neither onSuccess nor onFailure is called.
                return;
            }
        }
        // Reached for an empty reply, or for one that Gson parses to null.
        onFailure(-1, "The server is unusual, please try again !");
    }
}
