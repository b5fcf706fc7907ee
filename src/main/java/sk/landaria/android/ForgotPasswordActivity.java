/*
 * Shows the forgotten-password form with username and email fields. On send it calls API.forgotten
 * and shows a confirmation that closes the screen when dismissed. AndroidAnnotations binds views
 * by field name, wires send() to the send button and runs setup() once the views are injected.
 */
package sk.landaria.android;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import sk.landaria.android.api.API;
import sk.landaria.android.utils.Functional;
import sk.landaria.android.utils.Utils;

@EActivity(R.layout.forgot_password)
public class ForgotPasswordActivity extends BaseActivity {

    @ViewById
    EditText username, email;
    @ViewById
    TextView forgot_1;
    @ViewById
    TextView forgot_2;
    @ViewById
    Button send;

    @AfterViews
    void setup(){
        setCustomTitle("ZABUDNUT\u00c9 HESLO");

        setTypefaceRegular(forgot_1,forgot_2,email,username);
        setTypefaceBold(send);

    }

    @Click
    void send(){
        // The confirmation is shown whatever API.forgotten returns, and its callback finishes the
        // activity.
        API.forgotten(username.getText().toString(), email.getText().toString());
        Utils.showErrorMsg(this, R.string.forgot_password_confirmation, new Functional.Action(){
            public void execute() {
                finish();
            }
        });
    }
}
