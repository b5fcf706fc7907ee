package sk.landaria.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import sk.landaria.android.api.API;
import sk.landaria.android.api.Login;
import sk.landaria.android.api.LoginManager;
import sk.landaria.android.api.Net;
import sk.landaria.android.utils.Utils;

/**
 * Logs in in the background with the saved credentials. The result is -1 on success, or one of the
 * RESULT_ codes.
 */
public class LoginTask extends AsyncTask<Integer, Integer, Integer>{
	public static final int RESULT_EMPTY_LOGIN = 99;
	public static final int RESULT_INVALID_LOGIN = 98;
	public static final int RESULT_SKIP = 97;
	
	protected ProgressDialog dialog;
	private Context context;
	private LoginManager loginManager;
	
	private boolean skip = false;
	private PostLoginAction onSuccess;
	Login login;
	
	private boolean ignoreInvalidPassword;
	
	/**
	 * Creates new LoginTask object to be executed with execute() from the caller Activity
	 * @param context Caller context to be used to display the loading window
	 * @param postLogin Action performed after the login attempt finishes.
	 * By default, user is prompted with an Alert when an invalid password was provided. (check ignoreInvalidPassword parameter)
	 * @param ignoreInvalidPassword Set to true if you don't want user to see an Alert showing that invalid password was provided.
	 */
	public LoginTask(Context context, PostLoginAction postLogin){
		this.context = context;
		onSuccess = postLogin;
		ignoreInvalidPassword = false;
	}
	
	public LoginTask(Context context, PostLoginAction postLogin, boolean ignoreInvalidPassword){
		this.context = context;
		onSuccess = postLogin;
		this.ignoreInvalidPassword = ignoreInvalidPassword;
	}
	
	@Override
	protected void onPreExecute(){
		loginManager = new LoginManager(context);
		
		// A skipped attempt shows no progress dialog, so dialog stays null.
		if(loginManager.isEmpty()){
			skip = true;
		}
		else{
			// skip the login if the last one happened less than 15 minutes ago
			if ((System.currentTimeMillis() - Net.lastLoginMillis) < 900000L){
				skip = true;
			}
			else{
				dialog = ProgressDialog.show(context, context.getString(R.string.app_name),
						context.getString(R.string.logging_in));
			}
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		Integer outcome = -1;
		if(skip){
			outcome = loginManager.isEmpty() ? RESULT_EMPTY_LOGIN : RESULT_SKIP;
		}
		else{
			LoginManager lm = new LoginManager(context);
			if(lm.isEmpty()){
				outcome = RESULT_EMPTY_LOGIN;
			}
			else{
				String res = API.login(lm.username, lm.password);
				// A null response gets the same code as missing credentials, so callers cannot
				// tell the two apart.
				if(res == null){
					outcome = RESULT_EMPTY_LOGIN;
				}
				else{
					login = new Login(res);
					if(!login.isValid()){
						outcome = RESULT_INVALID_LOGIN;
					}
				}
			}
		}
		return outcome;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(dialog != null){
			dialog.dismiss();
		}
		
		// A skipped attempt leaves Net.lastLoginSuccess unchanged.
		if(result != RESULT_SKIP){
			if(result == -1){
				Net.lastLoginSuccess = true;
				// Only a real successful login stores the returned user id.
				if(login!=null){
					loginManager.userID = login.user_id;
					loginManager.saveAuth();
				}
			}
			else{
				Net.lastLoginSuccess = false;
			}
		}
		// The callback runs before the invalid-password alert below is shown.
		if(onSuccess != null)
			onSuccess.execute(result);
		if(result == RESULT_EMPTY_LOGIN){
		}
		else if(result == RESULT_INVALID_LOGIN){
			if(!ignoreInvalidPassword){
				Utils.showErrorMsg(context, context.getString(R.string.invalid_username_or_password));
			}
		}
	}
	
	public static interface PostLoginAction{
		public void execute(int result);
	}
}
