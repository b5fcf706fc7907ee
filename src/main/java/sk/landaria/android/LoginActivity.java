/*
 * Login screen that shows the stored credentials, saves what the user types and runs a LoginTask
 * whose result decides the message shown. A successful login opens the search screen and closes
 * this one. Register asks for a private or business account type in a dialog and opens the
 * matching form. forgot_password opens the password reset screen.
 */
package sk.landaria.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import sk.landaria.android.api.LoginManager;
import sk.landaria.android.api.Net;
import sk.landaria.android.utils.Functional;
import sk.landaria.android.utils.Utils;

@EActivity(R.layout.login)
public class LoginActivity extends BaseMenuActivity {
	@ViewById EditText username, password;
	@ViewById Button login, register, forgot_password;
	
	LoginManager loginManager;
	
	/**
	 * These are indices into the register dialog's rows, so they must match the order of items
	 * built in register.
	 */
	static final int REGISTRATION_PRIVATE = 0, REGISTRATION_BUSINESS = 1;
	/**
	 * Kept between openings, so the dialog preselects the last chosen type.
	 */
	int checkedRegistrationType = REGISTRATION_PRIVATE;
	
	@Override
	protected int getSideMenuHighlightedItemId() {
		return R.string.LOGIN;
	}
	
	protected void setTypeface(){
		TRApplication app = (TRApplication)getApplication();
		Typeface bold = app.getBold();
		Typeface regular = app.getRegular();
		((EditText) findViewById(R.id.username)).setTypeface (regular);
		((EditText) findViewById(R.id.password)).setTypeface (regular);
		((Button) findViewById(R.id.login)).setTypeface(bold);
		((Button) findViewById(R.id.forgot_password)).setTypeface(bold);
		((Button) findViewById(R.id.register)).setTypeface(bold);
	}
	
	@AfterViews
	protected void setup(){
		setCustomTitle(getString(R.string.LOGIN));
		setTypeface();
		// Fields are prefilled from the stored credentials.
		loginManager = new LoginManager(getApplicationContext());
		username.setText(loginManager.username);
		password.setText(loginManager.password);
	}
	
	@Click
	protected void login(){
		// The username is trimmed, but the password is stored exactly as typed.
		loginManager.username = username.getText().toString().trim();
		loginManager.password = password.getText().toString();
		// Credentials are saved first because LoginTask reads them from storage, not from this
		// screen. LoginTask skips the request when Net.lastLoginMillis is under 15 minutes old,
		// and forceNextLogin is called right before it starts.
		loginManager.saveAuth();
		Net.forceNextLogin();
		
		// A fresh manager is read back from storage after the save.
		loginManager = new LoginManager(getApplicationContext());
		
		LoginTask task = new LoginTask(this, new LoginTask.PostLoginAction(){

			@Override
			public void execute(int result) {
				// LoginTask also returns this code when the server reply is null, hence the
				// connection error text.
				if(result == LoginTask.RESULT_EMPTY_LOGIN){
					Utils.showErrorMsg(LoginActivity.this, "Chyba pripojenia na server");
				}
				else if(result == LoginTask.RESULT_INVALID_LOGIN){
					// This task is built with ignoreInvalidPassword, so this is the only alert.
					Utils.showErrorMsg(LoginActivity.this, "Chyba prihlasovania: zl\u00e9 meno alebo heslo");
				}
				else{
					// Any other result, including -1 for success and RESULT_SKIP, shows the
					// logged-in message with an action that opens search and finishes this
					// activity.
					Utils.showErrorMsg(LoginActivity.this, R.string.logged_in,new Functional.Action(){
						@Override
						public void execute() {
							SearchActivity_.intent(LoginActivity.this)
								.flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
							LoginActivity.this.finish();
						}});
				}
			}}, true);
		task.execute();
	}
	
	@Click void register(){
		String[] items = new String[]{
				getString(R.string.reg_private),
				getString(R.string.reg_business)
		};
		
		new AlertDialog.Builder(this)
		   .setTitle(R.string.registration)
		   .setSingleChoiceItems(items, checkedRegistrationType, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	               // remember the selected registration type
	               checkedRegistrationType = which;
	           }
			})
		   .setPositiveButton("OK",new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
		           { // User clicked OK, open the selected registration form
		               // Any choice other than private opens the business form.
		               if (checkedRegistrationType == REGISTRATION_PRIVATE) {
		            	   RegisterPrivateActivity_.intent(LoginActivity.this).start();
		               }
		               else {
		            	   RegisterBusinessActivity_.intent(LoginActivity.this).start();
		               }
		           }
			   }
			})
		   .show();
	}
	
	@Click void forgot_password(){
		ForgotPasswordActivity_.intent(this).start();
	}
}
