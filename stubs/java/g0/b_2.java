// Stand-in for the UI toolkit's link span: a ClickableSpan without underline that tells its
// listener when tapped.
package g0;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class b_2 extends ClickableSpan {

    /** Told when the span is tapped. */
    public interface OnClickListener {
        void onClick();
    }

    private OnClickListener listener;

    public b_2(Context context) {
    }

    /** Sets the listener told when the span is tapped. */
    public void a(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
