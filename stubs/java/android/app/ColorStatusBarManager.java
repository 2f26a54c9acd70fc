// Stand-in for the device vendor's older android.app.ColorStatusBarManager (absent from android-all).
// The project only creates it; it offers nothing beyond the plain status bar.
package android.app;

public class ColorStatusBarManager {
}
