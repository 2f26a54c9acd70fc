// Stand-in for the software-update checker. This host has no update service, so a check finds
// nothing to offer, shows no dialog and reports no result.
package t6;

import android.app.Activity;

public class b_2 {

    /** Runs the check. */
    public void R() {
    }

    /** Builds a checker that would show its dialogs on the activity in the given dialog style. */
    public static class b_3 {

        public b_3(Activity activity, int dialogStyle) {
        }

        /** Sets the colour of the dialog's content text. */
        public b_3 q(int colorRes) {
            return this;
        }

        /** Sets the result callback. */
        public b_3 p(a_2 callback) {
            return this;
        }

        public b_2 o() {
            return new b_2();
        }
    }
}
