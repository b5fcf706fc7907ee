/*
 * Stand-in for CommonsWare's cwac-endless EndlessAdapter, written for this project (no registry
 * serves that library). A ListAdapter that wraps another and adds one last row while it keeps
 * appending: when that row is shown it takes getPendingView's view and runs cacheInBackground off
 * the UI thread, then appendCachedData on it. It stops (the row goes) once cacheInBackground
 * returns false or throws; after a throw nothing is appended.
 */
package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {
	private final ListAdapter wrapped;
	private boolean keepOnAppending = true;
	/** The pending row's view while a load runs, else null. */
	private View pendingView;

	public EndlessAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	protected abstract View getPendingView(ViewGroup parent);

	/** Fetches the next data off the UI thread; true when more remains after it. */
	protected abstract boolean cacheInBackground() throws Exception;

	/** Adds what cacheInBackground fetched to the wrapped adapter, on the UI thread. */
	protected abstract void appendCachedData();

	private boolean isPending(int position) {
		return position >= wrapped.getCount();
	}

	@Override
	public int getCount() {
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return isPending(position) ? null : wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isPending(position) ? -1 : wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// The pending row is never recycled into a wrapped row.
		return isPending(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isPending(position) && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isPending(position))
			return wrapped.getView(position, convertView, parent);
		if (pendingView == null) {
			pendingView = getPendingView(parent);
			new AppendTask().execute();
		}
		return pendingView;
	}

	private class AppendTask extends AsyncTask<Void, Void, Exception> {
		private boolean more;

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				more = cacheInBackground();
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception e) {
			if (e == null)
				appendCachedData();
			else
				e.printStackTrace();
			keepOnAppending = e == null && more;
			pendingView = null;
			notifyDataSetChanged();
		}
	}
}
