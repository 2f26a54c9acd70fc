// Stand-in for the UI toolkit's base link span: a ClickableSpan without underline whose onClick
// subclasses extend.
package d2;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class b_2 extends ClickableSpan {

    public b_2(Context context) {
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
