package com.le.accountoauth.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the quick login sends: the key (null when creating one), the phone number, the app's
 * client id and secret, and this device's IP address.
 */
public class PhoneInfo {

    private String key;
    private String mobile;
    private String client_id;
    private String client_secret;
    private String ip;

    public static PhoneInfo buildPhoneInfo(Context context, String key, String mobile, String clientId, String clientSecret) {
        PhoneInfo info = new PhoneInfo();
        info.key = key;
        info.mobile = mobile;
        info.client_id = clientId;
        info.client_secret = clientSecret;
        // The address is read once, when the info is built, not when it is sent.
        info.ip = localIp();
        return info;
    }

    private static String localIp() {
        try {
            // Takes the first non-loopback IPv4 address in interface order and skips IPv6. If no
            // interfaces are returned, Collections.list throws and the fallback is used.
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface can be read: the address stays 0.0.0.0
        }
        return "0.0.0.0";
    }

    public String getKey() {
        return key;
    }

    public String getMobile() {
        return mobile;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public String getIp() {
        return ip;
    }
}
