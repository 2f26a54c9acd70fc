// Stand-in for the UI toolkit's font-size limiter: keeps a text view from growing past a font-scale
// level when the system font is made larger (level 1 keeps 1.0, each level up allows 0.15 more).
package g2;

import android.util.TypedValue;
import android.widget.TextView;

public class a_2 {

    /** Caps the text view's font scale at the given level. */
    public static void c(TextView view, int level) {
        float fontScale = view.getResources().getConfiguration().fontScale;
        float maxScale = 1f + 0.15f * Math.max(level - 1, 0);
        if (fontScale > maxScale) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() / fontScale * maxScale);
        }
    }
}
