/*
 * Watches the SMS content provider and, when it changes, pulls a numeric code out of the newest
 * received message. The constructor registers the observer, and onChange runs on a shared
 * background looper. It waits 800 ms, queries the newest inbox row and checks it against the
 * keywords from setKeys, or against two fixed phrases when no keywords are set. It then keeps only
 * the digits. A found code is posted to the listener on the main thread, and the observer then
 * unregisters itself.
 */
package com.letv.lepaysdk.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.letv.lepaysdk.utils.LOG;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听类
 */

public class SmsObserver extends ContentObserver {

    /**
     * Root of the SMS provider; register passes notifyForDescendants true, so a change to any
     * message row under it triggers onChange.
     */
    private Uri uri = Uri.parse("content://sms/");
    /**
     * 上下文环境
     */
    private Context mContext;

    /**
     * 返回消息正文
     */
    private SmsReceiverListener smsReceiverListener;
    /**
     * 短信内容解析类
     */
    private ContentResolver contentResolver;
    /**
     * 关键字
     */
    private String[] keys;
    /**
     * The thread onChange runs on, shared by every observer, so the 800 ms sleep and the query in
     * getSmsContent keep off the main thread; the listener is called back on the main thread.
     */
    private static HandlerThread worker;
    /**
     * Bound to the main looper of the context passed in, so onReveive always runs on the main
     * thread even though onChange does not.
     */
    private Handler mainHandler;

    /**
     * Starts the single shared thread lazily under the class lock; each call returns a new
     * Handler, but all of them share that one looper, so onChange calls from every observer run
     * one after another.
     */
    private static synchronized Handler workerHandler() {
        if (worker == null) {
            worker = new HandlerThread("SmsObserver");
            worker.start();
        }
        return new Handler(worker.getLooper());
    }

    public SmsObserver(Context context, SmsReceiverListener smsReceiverListener) {
        // Passing the worker handler to super is what makes the system deliver onChange on the
        // background thread instead of the main one.
        super(workerHandler());
        this.mContext = context;
        this.mainHandler = new Handler(context.getMainLooper());
        this.smsReceiverListener = smsReceiverListener;
        contentResolver = mContext.getContentResolver();
        // Registration happens here, so setKeys must be called soon after construction; keys are
        // read on each onChange, so keys set later only affect the next change.
        register();
    }

    /**
     * 短信监听器
     *
     */
    public interface SmsReceiverListener {
        void onReveive(String body);
    }

    /**
     * 注册短信监听
     */
    public void register() {
        // Registering the same observer again after unregister re-arms it for another code.
        contentResolver.registerContentObserver(uri, true, this);
    }

    /**
     * 取消注册
     */
    public void unregister() {
        contentResolver.unregisterContentObserver(this);
    }

    /**
     * 判断内容是否包含所有关键字
     **/
    private boolean isContaniKeys(String content) {
        // All keys must appear (AND, not OR); with keys {"a","b"}, "ab 123" passes and "a 123"
        // fails. The caller guarantees keys is non-null and non-empty here.
        boolean flag = true;
        for (int i = 0; i < keys.length; i++) {
            if (!content.contains(keys[i])) {
                flag = false;
                break;

            }
        }
        return flag;
    }

    /**
     * 数据改变时触发
     **/
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Blocks this worker thread for at least 800 ms plus the query, which delays any other
        // observer's onChange queued on the shared thread.
        final String content = getSmsContent();
        LOG.logE("content:" + content);
        // When no code is found the observer stays registered and waits for the next provider
        // change.
        if (content != null) {
            LOG.logI("callback");
            // The final local content is captured so the Runnable can hand it to the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    smsReceiverListener.onReveive(content);
                }
            });
            // 停止监听
            unregister();
        }
    }

    /**
     * 获取短信内容
     **/
    public String getSmsContent() {

        try {
            // 某些机型短信内容有延迟，沉睡800ms后去找短信
            Thread.currentThread().sleep(800);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Cursor cursor = null; // 光标

        String[] projection = new String[]{"_id", "address", "person",
                "body", "date", "type"};

        // type=1 is the inbox type, so sent and draft messages are skipped; with date desc only
        // the first row, the newest received message, is examined.
        cursor = contentResolver.query(uri, projection, "type=1 ", null,
                "date desc");

        if (cursor != null) {
            String content = "";
            try {
                // An empty inbox gives no row, and content stays unused, so the method falls
                // through to null.
                if (cursor.moveToNext()) {
                    int index_Body = cursor.getColumnIndex("body"); // 短信内容
                    content = cursor.getString(index_Body);
                    // Null keys or an empty keys array switches to the two fixed phrases, both of
                    // which must appear.
                    if (keys == null || keys.length == 0) {
                        LOG.logI("keys为空" + content);
                        // 未设置关键字时，正文同时包含乐视网和验证码才提取
                        if (content.contains("乐视网") && content.contains("验证码")) {
                            return match(content);
                        }
                    } else {
                        LOG.logI("keys不为空" + content);
                        if (isContaniKeys(content)) {
                            return match(content);
                        }
                    }
                }
            } finally {
                // The cursor is closed even when match returns from inside the try.
                cursor.close();
            }
        }
        // Reached when the query returns no cursor, there is no row, the keywords do not match, or
        // match found no digits.
        return null;
    }

    /**
     * 提取短信中的所有数字（验证码等）
     *
     * @param content
     * @return
     */
    private String match(String content) {
        // Every non-digit is stripped and the remaining digits are joined, so "code 4821, valid 5
        // min" gives "48215", not "4821".
        Pattern p = Pattern.compile("[^0-9]");// 任何非0-9的字符
        Matcher m = p.matcher(content);
        if (!m.replaceAll("").trim().equals("")) {
            LOG.logI("matcher:" + m.replaceAll("").trim());
            return m.replaceAll("").trim();
        } else {
            // A text with no digits gives null, which onChange treats as no code found.
            return null;
        }
    }

    /**
     * 设置验证码包含的关键字
     **/
    public void setKeys(String str) {
        // Null or empty input leaves the previous keys unchanged. "a,b" gives two keys; "a,,b"
        // keeps an empty middle key, which every text contains.
        if (str != null && !"".equals(str)) {
            // 关键字不为空
            keys = str.split(",");
            LOG.logI("keys" + str);
        }
    }
}
