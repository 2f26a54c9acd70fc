// Stand-in for the UI toolkit's theme-colour overlay helper. The toolkit lays the user's chosen
// theme colours over a context; the stand-in's themes carry their own colours, so a context is left
// as it is.
package i2;

import android.content.Context;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 h() {
        return INSTANCE;
    }

    /** Applies the theme colour overlays to the context. */
    public void a(Context context) {
    }
}
