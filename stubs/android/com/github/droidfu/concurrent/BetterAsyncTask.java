// Stand-in for droid-fu's BetterAsyncTask (library not in any registry): an AsyncTask that hands its calling context to its hooks.
package com.github.droidfu.concurrent;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class BetterAsyncTask<ParameterT, ProgressT, ReturnT> extends AsyncTask<ParameterT, ProgressT, ReturnT> {
	private final Context context;
	private boolean dialogEnabled = true;
	private ProgressDialog dialog;
	private Exception error;

	public BetterAsyncTask(Context context) {
		this.context = context;
	}

	public void disableDialog() {
		dialogEnabled = false;
	}

	/**
	 * True when doCheckedInBackground threw, so the run ended through handleError.
	 */
	public boolean failed() {
		return error != null;
	}

	@Override
	protected void onPreExecute() {
		if (dialogEnabled) {
			dialog = ProgressDialog.show(context, null, "请稍候…", true);
		}
		before(context);
	}

	@Override
	protected final ReturnT doInBackground(ParameterT... params) {
		try {
			return doCheckedInBackground(context, params);
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(ReturnT result) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (error != null) {
			handleError(context, error);
		} else {
			after(context, result);
		}
	}

	/** Runs on the UI thread before the work. */
	protected void before(Context context) {
	}

	/** Runs on a worker thread; context is the one given to the constructor. */
	protected abstract ReturnT doCheckedInBackground(Context context, ParameterT... params) throws Exception;

	/** Runs on the UI thread when doCheckedInBackground returned. */
	protected abstract void after(Context context, ReturnT result);

	/** Runs on the UI thread when doCheckedInBackground threw. */
	protected abstract void handleError(Context context, Exception error);
}
