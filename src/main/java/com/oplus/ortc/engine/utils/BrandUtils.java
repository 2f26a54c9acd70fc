/*
 * Identifies the device brand by comparing digests rather than brand names. Build.BRAND is
 * upper-cased, hashed with MD5 by Md5Util, and the 32-digit hex result is compared with the stored
 * digest constants. It also reads an OS version code by reflection from one of two framework build
 * classes. That lookup returns COLOROS_UNKNOWN when the class or method cannot be used.
 * getPhoneModels separately reports the lower-cased manufacturer.
 */
package com.oplus.ortc.engine.utils;

import android.os.Build;
import android.text.TextUtils;

import com.oplus.ortc.Logging;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class BrandUtils {
    public static final String TAG = "BrandUtils";

    /**
     * Each constant is a lowercase 32-digit MD5 hex digest, to be compared with md5Digest of an
     * upper-cased brand string, not with the brand text itself.
     */
    public static final String VV_BRAND = "5022f89fd23497721bcd12f8765bcece";
    public static final String VV_X20 = "82ffed3c32c3d9cbb4015ba39940b39a";
    public static final String XM_BRAND = "739edca6c608a36dcff13e3a737dd86f";
    public static final String RM_BRAND = "60c89617499cd5202c71062b5f22087d";
    public static final String OP_BRAND = "5836b6c1f251363d1ebc8e1c2e1fb9b9";
    public static final String HW_BRAND = "950009e89a57b5dee074690688766694";
    public static final String OWN_BRAND = "67843bc0e7e7b09cc369beabf05e9d30";

    /**
     * Codes run from 0 to 22 in declaration order; getOSVersionCode and getRomVersionCode start
     * from COLOROS_UNKNOWN and keep it when reflection fails.
     */
    public static final int COLOROS_UNKNOWN = 0;

    public static final int COLOROS_1_0 = 1;

    public static final int COLOROS_1_2 = 2;

    public static final int COLOROS_1_4 = 3;

    public static final int COLOROS_2_0 = 4;

    public static final int COLOROS_2_1 = 5;

    public static final int COLOROS_3_0 = 6;

    public static final int COLOROS_3_1 = 7;

    public static final int COLOROS_3_2 = 8;

    public static final int COLOROS_5_0 = 9;

    public static final int COLOROS_5_1 = 10;

    public static final int COLOROS_5_2 = 11;

    public static final int COLOROS_6_0 = 12;

    public static final int COLOROS_6_1 = 13;

    public static final int COLOROS_6_2 = 14;

    public static final int COLOROS_6_7 = 15;

    public static final int COLOROS_7_0 = 16;

    public static final int COLOROS_7_1 = 17;

    public static final int COLOROS_7_2 = 18;

    public static final int COLOROS_11_0 = 19;

    public static final int COLOROS_11_1 = 20;

    public static final int COLOROS_11_2 = 21;

    public static final int COLOROS_11_3 = 22;

    public static class Md5Util {
        public static String md5Digest(String string) throws IOException {
            // Encoding as UTF-8 fixes the bytes that are hashed regardless of the platform default
            // charset.
            byte[] bytes = string.getBytes(Charset.forName("UTF-8"));
            MessageDigest digest = getDigest("MD5");
            digest.update(bytes);
            return getHexString(digest.digest());
        }

        public static MessageDigest getDigest(String algorithm) {
            try {
                return MessageDigest.getInstance(algorithm);
            } catch (NoSuchAlgorithmException e) {
                // NoSuchAlgorithmException is rethrown unchecked, so the IOException handlers in
                // isBrand and isOplusBrand do not catch it.
                throw new RuntimeException(e.getMessage());
            }
        }

        public static String getHexString(byte[] digest) {
            // Signum 1 reads the digest as a positive number, and %032x left-pads with zeros: a
            // digest starting with byte 0x00 would otherwise print as 30 digits and never match a
            // constant.
            return String.format("%032x", new BigInteger(1, digest));
        }
    }

    /**
     * brand must be one of the digest constants, not a plain brand name, since it is compared with
     * the hash of Build.BRAND.
     */
    public static boolean isBrand(String brand) {
        String brandString = Build.BRAND;
        Logging.d(TAG, "isBrand() brand :" + brandString);
        try {
            // Upper-casing with Locale.ROOT makes the hash independent of the brand's letter case
            // and of the device locale.
            if (TextUtils.equals(brand, Md5Util.md5Digest(brandString.toUpperCase(Locale.ROOT)))) {
                return true;
            }
        } catch (IOException e) {
            Logging.w(TAG, "isBrand() exception :" + e);
        }
        return false;
    }

    public static boolean isOplusBrand() {
        try {
            String brand = Md5Util.md5Digest(Build.BRAND.toUpperCase(Locale.ROOT));
            // A match with any of OWN_BRAND, RM_BRAND or OP_BRAND returns true; every other brand
            // gives false.
            if (TextUtils.equals(OWN_BRAND, brand)
                    || TextUtils.equals(RM_BRAND, brand)
                    || TextUtils.equals(OP_BRAND,brand)) {
                return true;
            }
        } catch (IOException e) {
            Logging.d(TAG, "isOplusBrand exception :" + e);
        }

        return false;
    }

    public static int getOSVersionCode() {
        int os = COLOROS_UNKNOWN;
        try {
            Class<?> perference = Class.forName("com.oplus.os.OplusBuild");
            Method method = perference.getDeclaredMethod("getOplusOSVERSION");
            // The static method is invoked with the Class object as receiver, which reflection
            // ignores for static methods; a null or non-Integer result makes the int cast throw,
            // which is caught and leaves COLOROS_UNKNOWN.
            os = (int)method.invoke(perference);
        } catch (Exception e) {
            Logging.w(TAG, "getOSVersionCode() failed. error = " + e.getMessage());
        }
        return os;
    }

    /**
     * Same lookup as getOSVersionCode but against a different build class and method, so each can
     * succeed or fail independently; any failure returns COLOROS_UNKNOWN.
     */
    public static int getRomVersionCode() {
        int os = COLOROS_UNKNOWN;
        try {
            Class<?> perference = Class.forName("com.color.os.ColorBuild");
            Method method = perference.getDeclaredMethod("getColorOSVERSION");
            os = (int)method.invoke(perference);
        } catch (Exception e) {
            Logging.w(TAG, "getRomVersionCode() failed. error = " + e.getMessage());
        }
        return os;
    }

    /**
     * @return the lower-cased manufacturer name, or null if it is empty.
     */
    public static String getPhoneModels() {
        String phoneType = Build.MANUFACTURER;
        if (phoneType != null && phoneType.length() > 0){
            phoneType = phoneType.toLowerCase(Locale.ROOT);
        } else {
            phoneType = null;
        }
        Logging.d(TAG, "getPhoneModels() phoneType = " + phoneType);
        return phoneType;
    }
}
