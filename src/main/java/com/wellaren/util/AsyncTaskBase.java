/*
 * Each execute call wraps a fresh android.os.AsyncTask, forwards its callbacks to the overridable
 * methods here and tracks progress in status. doInBackground runs on a worker thread and the other
 * callbacks run on the main thread.
 */
package com.wellaren.util;

import android.os.AsyncTask;

/**
 * A task run through android.os.AsyncTask's serial executor, so tasks run one after another.
 * status turns FINISHED once onPostExecute (or onCancelled) has run.
 */
public abstract class AsyncTaskBase {
	public enum TaskStatus {
		PENDING, RUNNING, FINISHED
	}

	public volatile TaskStatus status = TaskStatus.PENDING;

	protected abstract Object doInBackground();

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}

	public final void execute() {
		// Set before the inner task is queued, so status reads RUNNING while the task waits behind
		// others.
		status = TaskStatus.RUNNING;
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				AsyncTaskBase.this.onPreExecute();
			}

			@Override
			protected Object doInBackground(Void... params) {
				return AsyncTaskBase.this.doInBackground();
			}

			@Override
			protected void onPostExecute(Object result) {
				try {
					// The finally block sets FINISHED even when the subclass's onPostExecute
					// throws.
					AsyncTaskBase.this.onPostExecute(result);
				} finally {
					status = TaskStatus.FINISHED;
				}
			}

			@Override
			protected void onCancelled() {
				try {
					AsyncTaskBase.this.onCancelled();
				} finally {
					status = TaskStatus.FINISHED;
				}
			}
		}.execute();
	}
}
