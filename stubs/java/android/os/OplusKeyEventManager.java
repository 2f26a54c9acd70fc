// Stand-in for the device vendor's android.os.OplusKeyEventManager (absent from android-all). This
// device has no key-event observer service: the version is -1 (unsupported) and no observer is
// taken, so callers use their own key handling.
package android.os;

import android.content.Context;
import android.view.KeyEvent;

public class OplusKeyEventManager {

    private static final OplusKeyEventManager INSTANCE = new OplusKeyEventManager();

    public interface OnKeyEventObserver {
        void onKeyEvent(KeyEvent event);
    }

    public static OplusKeyEventManager getInstance() {
        return INSTANCE;
    }

    public int getVersion() {
        return -1;
    }

    public boolean registerKeyEventObserver(Context context, OnKeyEventObserver observer, int keyEventMask) {
        return false;
    }

    public boolean unregisterKeyEventObserver(Context context, OnKeyEventObserver observer) {
        return false;
    }
}
