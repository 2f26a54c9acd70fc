// Stand-in for the software-update checker's result callback; subclasses override a(..).
package t6;

public class a_2 {

    /** Told the check result, the point code and whether a dialog button was pressed. */
    public void a(int sauResult, int pointCode, boolean buttonClicked) {
    }
}
