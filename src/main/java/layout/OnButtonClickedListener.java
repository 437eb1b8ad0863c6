/*
 * Declares a single callback that receives a String when a button is clicked.
 */
package layout;

public interface OnButtonClickedListener {

    void onButtonClicked(String text);
}
