package com.letv.lepaysdk.smart;

import android.content.Context;
import android.util.Base64;

import com.letv.lepaysdk.utils.MetaDataUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {

    /**
     * The app's package name and the time, DES-encrypted with the app key (meta-data
     * lepay_appkey) and Base64-encoded; "" when there is no usable key.
     */
    public static String getToken(Context context) {
        try {
            // A key shorter than 8 UTF-8 bytes makes DESKeySpec throw. Only its first 8 bytes are
            // used. Both outcomes end in the catch below.
            String key = MetaDataUtil.getLePayMetaData("lepay_appkey", context);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
            // The millisecond time makes tokens made in different milliseconds differ, even for
            // the same package.
            byte[] token = cipher.doFinal((context.getPackageName() + "|" + System.currentTimeMillis())
                    .getBytes("UTF-8"));
            return Base64.encodeToString(token, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
