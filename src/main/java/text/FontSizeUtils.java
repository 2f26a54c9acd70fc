package text;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Applies the capped font scale of fontsize.FontSizeUtils to a TextView.
 */
public class FontSizeUtils {
    private FontSizeUtils() {
    }

    public static void adaptFontSize(TextView textView, int level) {
        float fontScale = textView.getResources().getConfiguration().fontScale;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                fontsize.FontSizeUtils.getScaledSize(textView.getTextSize(), fontScale, level));
    }
}
