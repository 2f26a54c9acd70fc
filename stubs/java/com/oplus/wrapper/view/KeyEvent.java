// Stand-in for the device vendor's wrapper com.oplus.wrapper.view.KeyEvent: a plain KeyEvent copied
// from the one given.
package com.oplus.wrapper.view;

public class KeyEvent extends android.view.KeyEvent {

    public KeyEvent(android.view.KeyEvent event) {
        super(event);
    }
}
