package sk.landaria.android.myadsactions;

/**
 * Captions for the deleted ads; identical text to InactiveActions.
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
