// Stand-in for the device vendor's OAuth web SDK click listener listener.BaseClickListener: a click
// listener whose subclasses handle the click in onViewClick.
package listener;

import android.view.View;

public abstract class BaseClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
