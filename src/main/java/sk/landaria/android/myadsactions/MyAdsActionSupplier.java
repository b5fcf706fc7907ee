package sk.landaria.android.myadsactions;

import sk.landaria.android.ResultsActivity;

public class MyAdsActionSupplier {
	/**
	 * Only the active, inactive and deleted modes are accepted; anything else throws RuntimeException.
	 */
	public static IEditActions getEditActions(int mode) {
		switch (mode) {
		case ResultsActivity.MODE_ACTIVE:
			return new ActiveActions();
		case ResultsActivity.MODE_INACTIVE:
			return new InactiveActions();
		case ResultsActivity.MODE_DELETED:
			return new DeletedActions();
		default:
			throw new RuntimeException("Invalid mode for getEditActions!");
		}
	}
}
