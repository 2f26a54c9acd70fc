/*
 * Reads the night-mode bits of the context's current configuration, and switches the platform's
 * automatic force-dark on or off for a view.
 */
package display;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

public class DarkModeUtils {
    /**
     * 判断是否是夜间模式
     */
    public static boolean isDarkMode(Context context) {
        int currentNightMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        // UI_MODE_NIGHT_UNDEFINED or any other value falls through and is treated as light mode.
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:// 白天
                return false;
            case Configuration.UI_MODE_NIGHT_YES:// 夜间
                return true;
        }
        return false;
    }

    public static void applyForceDark(View view, boolean forceDarkAllowed) {
        view.setForceDarkAllowed(forceDarkAllowed);
    }
}
