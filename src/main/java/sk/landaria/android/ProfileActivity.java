/*
 * Account screen that loads the user's credit and seller profile in the background and fills the
 * views from them. The loader fetches both JSON replies, parses each one only when it is non-null,
 * and returns them as a pair. Any exception makes the whole result null, which shows a
 * communication error. Otherwise each part that is present is shown on its own, and a seller logo
 * is loaded through an ImageManager whose thread is stopped in onDestroy.
 */
package sk.landaria.android;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.taltarix.gallery.ImageManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import sk.landaria.android.api.API;
import sk.landaria.android.api.Credit;
import sk.landaria.android.api.LoginManager;
import sk.landaria.android.api.Seller;
import sk.landaria.android.utils.Utils;

@EActivity(R.layout.profile)
public class ProfileActivity extends BaseMenuActivity {
	@ViewById ImageView image;
	@ViewById TextView name, company, address, website, phone, email, results_count,
		email_label, phone_label, your_credit, credit_euro, sms_payments;
	
	LoginManager lm;
	ImageManager imageManager;
	
	@Override
	protected int getSideMenuHighlightedItemId() {
		return R.string.MOJE_KONTO;
	}

	@AfterViews
	protected void setup() {
		setCustomTitle(R.string.MOJE_KONTO);
		setTypeface();
		
		lm = new LoginManager(this);
		new SpinningLoadingTask<CreditAndSeller>(this,
				new Utils.Func1<CreditAndSeller>(){
					@Override
					public CreditAndSeller f() {
						// Stays null if any fetch or parse throws, so a partial result is
						// discarded.
						CreditAndSeller result = null;
						try{
							Credit credit = null;
							Seller seller = null;
							String data = null;
							
							data = API.getCreditJson(lm.getUsername());
							if(data != null){
								credit = new Credit(data);
							}
							
							data = API.getSellerJson(lm.username);
							if(data != null){
								seller = new Seller(new JSONObject(data));
							}
							
							// Either part may be null here when its reply was null; the display
							// step checks each one.
							result = new CreditAndSeller(credit, seller);
						}
						catch(Exception e){
							e.printStackTrace();
						}
						
						return result;
					}},
				new Utils.Action1<ProfileActivity.CreditAndSeller>(){
					@Override
					public void f(CreditAndSeller item) {
						if(item == null){
							Utils.showErrorMsg(ProfileActivity.this, R.string.communication_error);
						}
						else{
							if(item.credit != null)
								showCredit(item.credit);
							if(item.seller != null)
								showSeller(item.seller);
						}
					}}).execute();
	}
	
	private void showSeller(Seller seller){
		name.setText(seller.user_name);
		company.setText(seller.user_agency);
		address.setText(seller.getAddressLine());
		website.setText(seller.user_web);
		phone.setText(seller.user_tel);
		email.setText(seller.user_email);
		
		// The count view is made visible here, once seller data has arrived.
		results_count.setVisibility(View.VISIBLE);
		results_count.setText(Utils.formatOffers(seller.user_estates));
		
		if(seller.hasLogo()){
			showLogo(seller);
		}
		else{
			image.setImageResource(R.drawable.not_available);
		}
	}
	
	private void showLogo(Seller seller){
		imageManager = new ImageManager(this, R.drawable.spinner_small, R.drawable.not_available);
		// The view is tagged with the same URL that is then displayed into it.
		image.setTag(seller.getLogoUrl());
		imageManager.displayImage(seller.getLogoUrl(), image);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// imageManager exists only after a logo was shown, hence the null check.
		if(imageManager != null)
			imageManager.stopThread();
	}
	
	private void showCredit(Credit credit){
		double cr = credit.credit;
		// An empty stored username forces the shown credit to 0.
		if(lm.getUsername().length() == 0){
			cr = 0;
		}
		your_credit.setText(String.format(getString(R.string.your_credit), cr));
	}
	
	protected void setTypeface(){
		setTypeface(new TextView[]{
				address, website, phone_label, email_label, results_count, credit_euro, sms_payments},
				new TextView[]{name, company, phone, email, your_credit});
	}
	
	/**
	 * Pairs the two results so the loader can return them as one value; either field may be null.
	 */
	class CreditAndSeller{
		public Credit credit;
		public Seller seller;
		
		public CreditAndSeller(Credit credit, Seller seller){
			this.credit = credit;
			this.seller = seller;
		}
	}
}
