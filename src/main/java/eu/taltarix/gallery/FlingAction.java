/*
 * Callback with no arguments or result, run when a horizontal swipe is recognized.
 */
package eu.taltarix.gallery;

public interface FlingAction {
	public void execute();
}
