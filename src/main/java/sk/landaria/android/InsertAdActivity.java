/*
 * Screen for creating a new ad or editing one passed as JSON under API.AD_JSON. A two-page
 * ViewPager is kept in step with a radio tab strip. On save, each page fills a shared Multipart;
 * if photos are attached, the user is first asked about paying from credit. PostMultipartTask then
 * uploads the multipart with a progress bar, reads an InsertAdResponse and shows the outcome. On
 * success it opens the active ads list in ResultsActivity.
 */
package sk.landaria.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import eu.taltarix.gallery.ImageManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import sk.landaria.android.api.API;
import sk.landaria.android.api.CountingMultipartEntity;
import sk.landaria.android.api.InsertAdResponse;
import sk.landaria.android.api.LoginManager;
import sk.landaria.android.api.Multipart;
import sk.landaria.android.api.Net;
import sk.landaria.android.api.Result;
import sk.landaria.android.utils.Functional;
import sk.landaria.android.utils.Utils;

@EActivity(R.layout.insert_ad)
public class InsertAdActivity extends BaseMenuActivity {

	FragmentPagerAdapter adapter;

	@ViewById
	ViewPager pager;

	@ViewById
	RadioGroup insertad_tabs;

	/**
	 * Radio ids in page order: position 0 is tab_data and 1 is tab_media.
	 */
	int[] tabIds;

	private static final int ITEM_OK = 0;

	/**
	 * This activity's own login manager; its username is sent with the upload.
	 */
	private LoginManager loginManager;

	/**
	 * Parsed ad in edit mode, null for a new ad.
	 */
	private Result ad;

	@AfterViews
	void setup() {
		setCustomTitle(R.string.PRIDAT_INZERAT);

		// If parsing fails, an error is shown and ad stays null, so the screen acts as a new ad.
		if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey(API.AD_JSON)) {
			// EDIT mode
			try {
				String json = this.getIntent().getExtras().getString(API.AD_JSON);
				ad = new Result(new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
                Utils.showErrorMsg(InsertAdActivity.this, getString(R.string.error_load_ad));
			}
		}

		loginManager = new LoginManager(this);

		tabIds = new int[]{ R.id.tab_data, R.id.tab_media };
		adapter = new InsertAdPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// The page listener and the radio listener mirror each other, so tab and page stay in step
		// whichever one the user moves.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				insertad_tabs.check(tabIds[position]);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		insertad_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int selectedItem = getFragmentIndexToShow(checkedId);
				pager.setCurrentItem(selectedItem);
			}
		});
	}

	/**
	 * Maps a radio id to its page index, for example tab_media to 1; an id not in tabIds throws.
	 */
	protected int getFragmentIndexToShow(int checkedId) {
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == checkedId) {
				return i;
			}
		}
		throw new RuntimeException("Tab index " + checkedId + " is invalid!");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, ITEM_OK, 0, R.string.search).setIcon(R.drawable.ic_check_white)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM_OK:
			onSave();
		}
		// ITEM_OK also falls through to the superclass, which handles only the home item.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Save the new ad
	 */
	public void onSave() {
		// Final so the dialog listeners below can capture it.
		final Multipart m = new Multipart();
		
		// ask each fragment of viewpager to fill the multipart with it's own data
		for (int i = 0; i < adapter.getCount(); i++) {
			IMultipartFiller f = (IMultipartFiller) adapter.getItem(i);
			// The first page that reports a missing required field stops the save, and nothing is
			// sent.
			if (!f.fill(m))
				return;
		}
		
		if (m.hasFileItems()) {
			// The first listener adds WANT_PAY=1 before sending; the second sends the same
			// multipart unchanged.
			Utils.showConfirmationDialog(this, "Inzerát obsahuje fotky",
					"Prajete si uhradiť inzerát z kreditu?", "Áno", "Nie", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							m.addFormData("WANT_PAY", "1");
							sendMultiPart(m);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							sendMultiPart(m);
						}
					});
		} else {
			sendMultiPart(m);
		}
	}

	private void sendMultiPart(Multipart m) {
		// Logs the multipart fields before the upload starts.
		m.dumpToLog();
		PostMultipartTask task = new PostMultipartTask(InsertAdActivity.this, m);
		task.execute();
	}

	private class PostMultipartTask extends AsyncTask<Integer, Integer, Integer> {

		protected ProgressDialog dialog;
		private Context context;
		private Multipart multipart;
		private String response;
		private Functional.Action finishAction = new Functional.Action() {
			@Override
			public void execute() {
				// Opens the active ads list without animation; it is used after every successful
				// save.
				ResultsActivity_.intent(InsertAdActivity.this).mode(ResultsActivity.MODE_ACTIVE).flags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
						.titleId(R.string.ACTIVE).title(getString(R.string.ACTIVE)).start();
			}
		};

		private CountingMultipartEntity.ProgressListener progressListener = new CountingMultipartEntity.ProgressListener() {
			@Override
			public void transferred(long num) {
				// Runs on the upload thread; publishProgress moves the value to onProgressUpdate
				// on the UI thread. The long is narrowed to int.
				publishProgress((int) num);
			}
		};

		public PostMultipartTask(Context context, Multipart multipart) {
			this.context = context;
			this.multipart = multipart;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setTitle(InsertAdActivity.this.getString(R.string.app_name));
			dialog.setMessage(InsertAdActivity.this.getString(R.string.sending_wait));
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			// Max stays 1 until onProgressUpdate receives the total size. For example, -2048 sets
			// max 2048, and later values such as 512 move the bar.
			dialog.setMax(1);
			dialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Uses the loginManager created in setup, so setup must have run first.
			this.response = Net.postMultipart(API.JSON_URL, multipart, progressListener, loginManager.username);
			// -1 means a response body came back; 99 means the request gave none.
			return response == null ? 99 : -1;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// a negative value carries the total size
			if (values[0] < 0) {
				dialog.setMax(-values[0]);
			} else {
				dialog.setProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			if (result != -1) {
				Utils.showErrorMsg(context, R.string.error_send_ad);
			} else {
				final InsertAdResponse iar = new InsertAdResponse(this.response);
				// A login status of 0 takes precedence over the save status and shows the server's
				// error text.
				if (iar.loginstatus == 0) {
					Utils.showErrorMsg(context, "Chyba: " + iar.error);
				} else if (iar.status == 0) {
					Utils.showErrorMsg(context, context.getString(R.string.error_saving_ad));
				} else {
					// RESULT_OK is set before any message, so the caller learns of success even if
					// the dialogs are skipped.
					InsertAdActivity.this.setResult(RESULT_OK);

					if (isEditMode()) {
						// Edit mode clears the ImageManager cache directory after a successful
						// save.
						ImageManager.clearCacheDir(InsertAdActivity.this);
					}

					if (isEditMode()) {
						Utils.showErrorMsg(context, R.string.ad_edited, finishAction);
					} else if (iar.isCharged()) {
						AlertDialog.Builder b = new AlertDialog.Builder(context);
						b.setTitle("Pozor!");
						View view = View.inflate(context, R.layout.insert_charged_dialog, null);
						((TextView) view.findViewById(R.id.sms)).setText(String.format("TRE %d", iar.data));
						b.setView(view);
						b.setPositiveButton("SMS", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Starts the SMS intent with the same data, then opens the active
								// list.
								Utils.startSmsIntent(context, iar.data);
								finishAction.execute();
							}

						});
						b.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finishAction.execute();
							}
						}).show();
					} else {
						Utils.showErrorMsg(context, getString(R.string.ad_inserted_free), finishAction);
					}
				}
			}
		}
	}

	/**
	 * Edit mode depends only on whether AD_JSON parsed into an ad.
	 */
	private boolean isEditMode() {
		return this.ad != null;
	}

	@Override
	protected int getSideMenuHighlightedItemId() {
		return R.string.PRIDAT_INZERAT;
	}

	/**
	 * Null unless the screen is in edit mode.
	 */
	public Result getAd() {
        return this.ad;
	}
}
