/*
 * Checks the texts that Result derives from its fields and the order in which Seller picks a phone
 * number. Results are built from empty JSON and their fields are set directly. The last test feeds
 * unreadable ad JSON to the ad and contact screens and expects no crash and no started activity.
 */
package sk.landaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sk.landaria.android.api.Result;
import sk.landaria.android.api.Seller;

/** The rules the ad screens rest on: Result's texts and the seller's phone number. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
	@Test
	public void priceTextsAgreeOnlyForZero() throws Exception {
		// An empty JSON object leaves every field at its default; with a price of 0 both texts
		// read as negotiable.
		Result r = new Result(new JSONObject());
		r.mena = "€";
		assertEquals("dohodou Cena dohodou", r.getPrice() + " " + r.getLongPrice());
		// At this size the short text still says "dohodou", while the long text prints the number
		// with its currency.
		r.cena = 100000000;
		assertEquals("dohodou 100000000 €", r.getPrice() + " " + r.getLongPrice());
		// The fraction is dropped, so 1234.4 shows as 1234 in both texts.
		r.cena = 1234.4;
		assertEquals("1234 € 1234 €", r.getPrice() + " " + r.getLongPrice());
	}

	@Test
	public void energyTextIncludedPlainOrWithItsCost() throws Exception {
		Result r = new Result(new JSONObject());
		r.mena = "€";
		assertEquals("Bez energií", r.getEnergieString());
		// A cost alone adds it on a new line after "Bez energií"; once energie is true the cost is
		// no longer shown.
		r.cena_energie = 120;
		assertEquals("Bez energií \n(+120 €)", r.getEnergieString());
		r.energie = true;
		assertEquals("S energiami", r.getEnergieString());
	}

	@Test
	public void floorAndAddressTexts() throws Exception {
		Result r = new Result(new JSONObject());
		// Defaults give an empty floor text and "0/0" as floor over floors.
		assertEquals("|0/0", r.getPoschodieText() + "|" + r.getPoschodie());
		r.poschodie = 4;
		r.poschodi = 8;
		assertEquals("4|4/8|8", r.getPoschodieText() + "|" + r.getPoschodie() + "|" + r.getPoschodiText());
		r.mesto = "Nitra";
		// A single-letter address is left out, so the full address is the city alone.
		r.adresa = "A";
		assertEquals("Nitra", r.getFullAddress());
		r.adresa = "Hlavná";
		assertEquals("Hlavná, Nitra|Hlavná", r.getFullAddress() + "|" + r.getUlica());
		// A street number is appended to the street name.
		r.ulica_cislo = 9;
		assertEquals("Hlavná 9", r.getUlica());
	}

	@Test
	public void firstValidPhoneNumberFallsBackInOrder() throws Exception {
		// Each case adds phone fields to this seller; empty strings are skipped in the order
		// user_tel, user_tel2, user_tel3. No fields give "", and an empty data array gives null.
		String base = "{data:[{user_id:3,user_address:a,user_city:b,user_post:c,user_name:d";
		assertEquals("3", seller(base + ",user_tel:'',user_tel2:'',user_tel3:'3'}]}").firstValidPhoneNumber());
		assertEquals("2", seller(base + ",user_tel2:'2',user_tel3:'3'}]}").firstValidPhoneNumber());
		assertEquals("1", seller(base + ",user_tel:'1',user_tel2:'2'}]}").firstValidPhoneNumber());
		assertEquals("", seller(base + "}]}").firstValidPhoneNumber());
		assertNull(seller("{data:[]}").firstValidPhoneNumber());
	}

	/** An ad whose JSON can't be read: its menu items do nothing, Home still closes, the contact buttons say what is missing. */
	@Test
	public void anUnreadableAdLeavesMenuAndContactHarmless() {
		// "{" cannot be parsed, so the screen has no ad to act on.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), AdViewActivity_.class).putExtra("json", "{");
		AdViewActivity ad = Robolectric.buildActivity(AdViewActivity_.class, in).setup().get();
		// Items 0 to 3 are share, contact, map and favourite; none of them may start an activity.
		for (int item = 0; item < 4; item++)
			AppHost.selectMenuItem(ad, item);
		assertNull(AdJobsTest.started());
		AppHost.selectMenuItem(ad, android.R.id.home);
		assertTrue(ad.isFinishing());
		// setClass reuses the same intent, so the contact screen gets the same unreadable JSON.
		AdContactActivity c = Robolectric.buildActivity(AdContactActivity_.class, in.setClass(RuntimeEnvironment.getApplication(),
				AdContactActivity_.class)).setup().get();
		c.phone_button.performClick();
		assertEquals("Predajca nemá vyplnené telefónne číslo!", ShadowToast.getTextOfLatestToast());
		c.email_button.performClick();
		assertEquals("Predajca nemá vyplnenú e-mailovú adresu!", ShadowToast.getTextOfLatestToast());
	}

	static Seller seller(String json) throws Exception {
		// org.json accepts the lenient syntax used above, with unquoted keys and single-quoted
		// values.
		return new Seller(new JSONObject(json));
	}
}
