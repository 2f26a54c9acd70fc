// Stand-in for the UI toolkit's loading dialog builder: a COUIAlertDialogBuilder in the cancelable
// spinner style.
package l1;

import android.content.Context;
import android.content.DialogInterface;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.support.dialog.R;

public class d extends COUIAlertDialogBuilder {

    public d(Context context) {
        super(context, R.style.COUIAlertDialog_Rotating_Cancelable);
    }

    /** Sets the text shown with the spinner. */
    public d g(int titleRes) {
        setTitle(titleRes);
        return this;
    }

    /** Sets the listener told when the dialog is dismissed. */
    public d i(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
        return this;
    }
}
