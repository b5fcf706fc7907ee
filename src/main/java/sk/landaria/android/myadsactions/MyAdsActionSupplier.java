package sk.landaria.android.myadsactions;

public class MyAdsActionSupplier {
	/**
	 * Only modes 5, 6 and 7 are accepted; anything else throws RuntimeException.
	 */
	public static IEditActions getEditActions(int mode) {
		switch (mode) {
		case 5:
			return new ActiveActions();
		case 6:
			return new InactiveActions();
		case 7:
			return new DeletedActions();
		default:
			throw new RuntimeException("Invalid mode for getEditActions!");
		}
	}
}
