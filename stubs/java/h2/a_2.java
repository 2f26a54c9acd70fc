// Stand-in for the UI toolkit's text press-feedback helper. The toolkit dims a tapped text; the
// stand-in leaves the text view with its own look.
package h2;

import android.widget.TextView;

public class a_2 {

    /** Gives the text view the toolkit's press feedback. */
    public static void b(TextView view) {
    }
}
