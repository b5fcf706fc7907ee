/*
 * Shows the seller of one listing and lets the user call or email them. setup parses the listing
 * from the json extra into result and fetches the seller's JSON through API with the logged-in
 * username. showSeller then fills the views and stores the seller field that the phone and email
 * buttons read. If the fetch returns null, a toast is shown and the activity finishes. If parsing
 * throws, the error is only printed and seller stays null, so both buttons report missing contact
 * data.
 */
package sk.landaria.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.google.android.gms.maps.SupportMapFragment;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import sk.landaria.android.api.API;
import sk.landaria.android.api.LoginManager;
import sk.landaria.android.api.Result;
import sk.landaria.android.api.Seller;
import sk.landaria.android.utils.Utils;

@EActivity(R.layout.ad_contact)
public class AdContactActivity extends AdViewBaseActivity {

	/**
	 * Fields are injected by AndroidAnnotations from views whose ids match the field names.
	 */
	@ViewById
	TextView company, name, address, website, phone, email, phone_label,
			email_label, results_count;
	@ViewById
	Button phone_button, email_button;

	@ViewById
	ImageView image;

	@FragmentById
	SupportMapFragment map;

	/**
	 * The listing serialized as JSON by the previous screen, parsed into result in setup.
	 */
	@Extra
	public String json;

	/**
	 * Created in setup; its username is sent with the seller request.
	 */
	LoginManager lm;

	@Click
	void phone_button() {

		// seller is assigned only in showSeller, and only when the seller data loaded; without it
		// the number counts as missing.
		String number = seller == null ? null : seller.firstValidPhoneNumber();

		if (number == null || number.length() == 0) {
			Toast.makeText(this,
					"Predajca nemá vyplnené telefónne číslo!",
					Toast.LENGTH_LONG).show();
		} else
			doCall(number);

	}

	/**
	 * ACTION_CALL places the call directly rather than opening the dialer, which needs the
	 * CALL_PHONE permission.
	 */
	private void doCall(final String number) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + number));
		startActivity(callIntent);
	}

	@Click
	void email_button() {

		final String email = seller == null ? null : seller.user_email;

		if (email == null || email.length() == 0) {
			Toast.makeText(this, "Predajca nemá vyplnenú e-mailovú adresu!",
					Toast.LENGTH_LONG).show();
		} else {
			// The body is the template filled with the listing title and then its id; result was
			// set in setup.
			startEmailIntent(this, email, getString(R.string.contact_seller_subject),
					String.format(getString(R.string.contact_seller_template), result.title, result.id));
		}

	}

	@AfterViews
	protected void setup() {

		setTitle("");
		setTypeface(new TextView[] { address, website, phone_label,
				email_label, results_count, phone_button, email_button },
				new TextView[] { name, company, phone, email });

		lm = new LoginManager(this);

		try {
			// previous activity saved the result in a json field
			result = new Result(new JSONObject(json));

			// request seller json for current search
			String sellerJson =

			API.getSellerJson(result.user_id, -1,
					lm.username);

			// s stays null when the fetch fails. finish() only schedules the close, so showSeller
			// still runs and ignores the null.
			Seller s = null;
			if (sellerJson != null) {
				JSONObject sellerObject = new JSONObject(sellerJson);
				s = new Seller(sellerObject);
			} else {
				Toast.makeText(this, "Nepodarilo sa načítať údaje o predajcovi!",
						Toast.LENGTH_LONG).show();
				finish();
			}

			this.showSeller(s);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	
	
	/**
	 * The message/rfc822 type makes the chooser list apps that handle email messages. EXTRA_EMAIL
	 * must be a String array even for one recipient.
	 */
	public void startEmailIntent(Context context, String to, String subject,
			String content) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, content);
		context.startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
	}

	/**
	 * Assigned only by showSeller with a non-null seller; while null, both contact buttons show
	 * their missing-data toast.
	 */
	private Seller seller;

	private void showSeller(Seller s) {
		if (s != null) {
			seller = s;

			name.setText(s.user_name);
			company.setText(s.user_agency);
			address.setText(s.getAddressLine());
			website.setText(s.user_web);
			phone.setText(s.user_tel);

			email.setText(s.user_email);

			// The offer count is made visible only once a seller has loaded; Utils.formatOffers
			// turns user_estates into the displayed text.
			results_count.setVisibility(View.VISIBLE);

			results_count.setText(Utils.formatOffers(s.user_estates));

			// UrlImageViewHelper loads the logo from its URL into image asynchronously.
			UrlImageViewHelper.setUrlDrawable(image, s.getLogoUrl());

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return onCreateOptionsMenuInternal(menu, true, false);
	}

	@Override
	boolean shouldSkipItem(int item_id) {
		// Removes the contact item from the shared ad menu on this screen.
		return item_id == ITEM_CONTACT;
	}
}
