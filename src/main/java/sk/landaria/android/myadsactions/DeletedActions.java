package sk.landaria.android.myadsactions;

/**
 * Captions for mode 7; identical text to InactiveActions.
 */
class DeletedActions implements IEditActions {
	@Override
	public String leftButtonText() {
		return "Aktivovať";
	}

	@Override
	public String rightButtonText() {
		return "Zmazať";
	}
}
