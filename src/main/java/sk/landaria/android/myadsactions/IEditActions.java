/*
 * Supplies the captions for a pair of left and right buttons.
 */
package sk.landaria.android.myadsactions;

public interface IEditActions {
	public String leftButtonText();

	public String rightButtonText();
}
