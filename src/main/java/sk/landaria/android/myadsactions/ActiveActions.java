package sk.landaria.android.myadsactions;

/**
 * Captions for the active ads, as chosen by MyAdsActionSupplier.
 */
class ActiveActions implements IEditActions {
	@Override
	public String leftButtonText() {
		return "Aktualizovať";
	}

	@Override
	public String rightButtonText() {
		return "Zmazať";
	}
}
