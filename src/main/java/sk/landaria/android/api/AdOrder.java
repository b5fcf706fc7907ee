/*
 * Supplies the fixed result-ordering labels; an id is an array position, so valid ids run 0 to 4.
 */
package sk.landaria.android.api;

public class AdOrder {
	public static String[] getOrderItems() {
		return new String[] {
				"Aktualizácie", "Dátumu pridania", "Vzdialenosti", "Najnižšej ceny", "Najvyššej ceny" };
	}

	public static String getOrderLower(int id) {
		return getOrderItems()[id].toLowerCase();
	}

	public static String getOrder(int id) {
		return getOrderItems()[id];
	}
}
