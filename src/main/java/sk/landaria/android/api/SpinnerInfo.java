/*
 * Pairs a display name with the value it stands for; both are set at construction.
 */
package sk.landaria.android.api;

public class SpinnerInfo {
	public String name;
	public String value;

	public SpinnerInfo(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
