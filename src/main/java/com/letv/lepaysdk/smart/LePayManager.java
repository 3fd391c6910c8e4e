/*
 * Keeps a process-wide map from keys to LePayInfo, with the manager created on first getInstance.
 * Its default key uses the same pid formula as LePayInfo. destory empties the map and drops the
 * instance, so the next getInstance call starts with an empty registry.
 */
package com.letv.lepaysdk.smart;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理自动商城方式的订单信息
 */

public class LePayManager {

    private String lePayKey;
    // PayInfo内装载一次支付需要的所有信息

    private static LePayManager sInstance;
    private Map<String, LePayInfo> mLePayInfoMap;

    private LePayManager() {
        if (mLePayInfoMap == null)
            mLePayInfoMap = new HashMap<String, LePayInfo>();
        lePayKey = android.os.Process.myPid() + "_lepaykey";
    }

    public String getLePayKey() {
        return lePayKey;
    }

    public void setLePayKey(String lePayKey) {
        this.lePayKey = lePayKey;
    }

    public static LePayManager getInstance() {
        if (sInstance == null) {
            sInstance = new LePayManager();
        }

        return sInstance;
    }

    public void addLePayInfo(LePayInfo payInfo) {
        // Keyed by the info's own pid-based key, so a second add in the same process replaces the
        // first.
        mLePayInfoMap.put(payInfo.getKey(), payInfo);
    }

    public void addLePayInfo(String key, LePayInfo payInfo) {
        mLePayInfoMap.put(key, payInfo);
    }

    public LePayInfo getLePayInfo(String key) {
        // Returns null for an unknown key.
        if (mLePayInfoMap.containsKey(key)) {
            return mLePayInfoMap.get(key);
        }

        return null;
    }

    public void destory() {
        try {
            if (mLePayInfoMap != null) {
                mLePayInfoMap.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLePayInfoMap = null;
        // A reference kept from before this call has a null map afterwards, so callers must fetch
        // a new instance with getInstance.
        sInstance = null;
    }
}
