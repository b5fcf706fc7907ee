package sk.landaria.android.myadsactions;

/**
 * Captions for the inactive ads; identical text to DeletedActions.
 */
class InactiveActions implements IEditActions {
	@Override
	public String leftButtonText() {
		return "Aktivovať";
	}

	@Override
	public String rightButtonText() {
		return "Zmazať";
	}
}
