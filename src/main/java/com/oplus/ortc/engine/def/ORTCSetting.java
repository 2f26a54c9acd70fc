package com.oplus.ortc.engine.def;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Process-wide settings of the engine: the kind of device it runs on.
 */
public class ORTCSetting {
    public static final String DEVICE_TYPE_PHONE = "phone";
    public static final String DEVICE_TYPE_PAD = "pad";
    public static final String DEVICE_TYPE_TV = "tv";

    private static final ORTCSetting INSTANCE = new ORTCSetting();

    private volatile String mDeviceType = DEVICE_TYPE_PHONE;

    public static ORTCSetting getInstance() {
        return INSTANCE;
    }

    /**
     * A television UI mode gives "tv", a large or extra large screen "pad", anything else "phone".
     */
    public void initDeviceTypeFromContext(Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        if ((configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            mDeviceType = DEVICE_TYPE_TV;
        } else if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            mDeviceType = DEVICE_TYPE_PAD;
        } else {
            mDeviceType = DEVICE_TYPE_PHONE;
        }
    }
}
