package com.oplus.ortc.assistance.legacy.impl;

import android.content.Context;

import com.oplus.ortc.Logging;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/**
 * Resolves the host of an ICE server URL to the address to use: the first IPv4 address the system
 * resolver gives, else the first address.
 */
public class IcesIpResolver {
    private static final String TAG = "IcesIpResolver";
    /**
     * A dotted IPv4 address, such as in "turn:10.0.0.1:3478" between the colons.
     */
    public static final Pattern IP_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private final Context mContext;

    public IcesIpResolver(Context context) {
        mContext = context;
    }

    /**
     * Null when the host does not resolve.
     */
    public String lookupBestIp(String host) {
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            for (InetAddress address : addresses) {
                if (address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
            return addresses.length > 0 ? addresses[0].getHostAddress() : null;
        } catch (UnknownHostException | SecurityException e) {
            Logging.w(TAG, "lookupBestIp failed for " + host + ": " + e.getMessage());
            return null;
        }
    }
}
