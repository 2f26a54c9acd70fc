// Stand-in for the UI toolkit's dark-mode check.
package k1;

import android.content.Context;
import android.content.res.Configuration;

public class a_2 {

    /** Whether the context shows the night (dark) theme. */
    public static boolean a(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
