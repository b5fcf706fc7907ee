/*
 * Shows the operator info screen and turns three clicks into intents. One click opens the website
 * in a viewer, and two open a mail composer addressed to the support mailbox through a mailto URI.
 */
package sk.landaria.android;

import android.content.Intent;
import android.net.Uri;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.about)
public class AboutActivity extends BaseMenuActivity {

	@AfterViews
	protected void setup() {
		setCustomTitle(getString(R.string.PREVADZKOVATEL));
	}

	@Click
	protected void landaria_url() {
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
				.parse("http://www.realty-portal.example"));
		startActivity(intent);
	}

	@Click
	protected void landaria_email() {
		sendEmail();
	}

	private void sendEmail() {
		Uri uri = Uri.parse("mailto:support@realty-portal.example");
		// ACTION_SENDTO with a mailto URI offers only apps that handle mail addresses.
		Intent i = new Intent(Intent.ACTION_SENDTO, uri);
		startActivity(i);
	}

	@Click
	protected void button_feedback() {
		Uri uri = Uri.parse("mailto:support@realty-portal.example");
		Intent i = new Intent(Intent.ACTION_SENDTO, uri);
		startActivity(i);
	}

	/**
	 * Returns the same resource used for the title in setup, identifying this screen's side-menu
	 * entry.
	 */
	@Override
	protected int getSideMenuHighlightedItemId() {
		return R.string.PREVADZKOVATEL;
	}

}
