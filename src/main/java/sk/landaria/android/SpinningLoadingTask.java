/*
 * Runs a supplied function off the UI thread while a full-screen translucent dialog shows a
 * spinning image, then hands the result to a supplied callback. onPreExecute builds and shows the
 * dialog on the UI thread, doInBackground calls backgroundAction, and onPostExecute calls
 * postExecuteAction before dismissing the dialog. Exceptions from either action are printed and
 * swallowed, so a failing background action reaches the callback as null.
 */
package sk.landaria.android;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import sk.landaria.android.utils.Utils;

class SpinningLoadingTask<T> extends AsyncTask<Integer, Integer, T> {

    /**
     * The context must be able to host a dialog, since onPreExecute builds one from it; postAction
     * may be null, in which case the callback step is skipped.
     */
    public SpinningLoadingTask(Context context, Utils.Func1<T> backgroundAction, Utils.Action1<T> postAction) {

        this.context = context;
        this.postExecuteAction = postAction;
        this.backgroundAction = backgroundAction;
    }

    private Context context;
    Dialog dialog;
    ImageView iv_spinner;

    Utils.Func1<T> backgroundAction;
    Utils.Action1<T> postExecuteAction;

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        iv_spinner = (ImageView) dialog.findViewById(R.id.spinner);
        // Spins from 0 to 350 degrees around the image centre (0.5 of its own width and height),
        // at linear speed, repeating without end, 700 ms per turn.
        RotateAnimation anim = new RotateAnimation(0.0f, 350.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(700);
        iv_spinner.startAnimation(anim);
        dialog.show();
    }

    @Override
    protected T doInBackground(Integer... params) {

        // Starts as null so an exception in backgroundAction leaves null as the task result.
        T out = null;
        try {
            out = backgroundAction.f();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);

        if (postExecuteAction != null) {
            try {
                postExecuteAction.f(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Dismissal follows the callback, so the spinner stays up while postExecuteAction runs;
        // any exception from dismiss is ignored.
        if (dialog!=null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
        }

    }
}
