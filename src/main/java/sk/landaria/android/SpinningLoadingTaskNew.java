/*
 * Shows the same spinning loading dialog as SpinningLoadingTask, but subclasses supply the work by
 * overriding backgroundAction and postExecuteAction instead of passing function objects. The
 * dialog is shown before the background work and dismissed after the result handler has run.
 * Exceptions from either method are printed and swallowed.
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

abstract class SpinningLoadingTaskNew<T> extends AsyncTask<Integer, Integer, T> {

    public SpinningLoadingTaskNew(Context context) {
        this.context = context;
    }

    private Context context;
    Dialog dialog;
    ImageView iv_spinner;

    /**
     * Runs on the AsyncTask background thread; if it throws, the task's result is null.
     */
    abstract T backgroundAction();
    /**
     * Runs on the UI thread before the dialog closes, and is called even with a null result; its
     * own exceptions are printed and swallowed.
     */
    abstract void postExecuteAction(T result);

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        iv_spinner = (ImageView) dialog.findViewById(R.id.spinner);
        // Same spin as in SpinningLoadingTask: 0 to 350 degrees around the centre, linear,
        // endless, 700 ms per turn.
        RotateAnimation anim = new RotateAnimation(0.0f, 350.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(700);
        iv_spinner.startAnimation(anim);
        dialog.show();
    }

    @Override
    protected T doInBackground(Integer... params) {

        T out = null;
        try {
            out = backgroundAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);

            try {
                postExecuteAction(result);
            } catch (Exception e) {
                e.printStackTrace();
            }


        // Any exception from dismiss is ignored, so the task still completes.
        if (dialog!=null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
        }

    }
}
