package com.letv.lepaysdk.utils;

import com.le.tools.utils.LeLogUtil;

/**
 * The pay SDK's log, written through LeLogUtil.
 */
public class LOG {

    /**
     * One instance tagged "LePaySDK" serves every call from both methods.
     */
    private static final LeLogUtil log = LeLogUtil.getInstance("LePaySDK");

    public static void logI(String msg) {
        log.i(msg);
    }

    public static void logE(String msg) {
        log.e(msg);
    }
}
