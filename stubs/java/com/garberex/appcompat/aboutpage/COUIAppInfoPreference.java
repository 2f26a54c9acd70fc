// Stand-in for the UI toolkit's about-page app info row: a Preference whose summary shows the
// app version.
package com.garberex.appcompat.aboutpage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class COUIAppInfoPreference extends Preference {

    public COUIAppInfoPreference(Context context) {
        super(context);
    }

    public COUIAppInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIAppInfoPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the version text shown under the app name. */
    public void m(String appVersion) {
        setSummary(appVersion);
    }
}
