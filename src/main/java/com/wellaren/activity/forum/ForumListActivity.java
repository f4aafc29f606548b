/*
 * Base of the forum list screens. onCreate reads the module id, puts a bare ListView on screen and
 * starts a background task that calls the subclass's load. On any exception the task logs it and
 * hands back its message instead of the list. onPostExecute then turns whichever value arrived
 * into adapter rows.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.util.AsyncTaskBase;
import com.azhar.dream.R;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The list screens of a forum module (ARG_MODULE_ID): loads the lines off the UI thread and
 * shows them, the failure's message, or a word when there are none.
 */
public abstract class ForumListActivity extends AppCompatActivity {
	protected ApplicationContext app;
	protected long moduleId;
	protected ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getApplicationContext();
		// A missing extra gives 0, which ForumRepository rejects unless the configured module's id
		// is also 0.
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		list = new ListView(this);
		setContentView(list);
		new AsyncTaskBase() {
			@Override
			protected Object doInBackground() {
				try {
					return load();
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					return ex.getMessage();
				}
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void onPostExecute(Object result) {
				// Anything that is not a List, such as an error message or a null data field,
				// shows as a single row, and a null turns into the text null through
				// String.valueOf.
				List<String> lines = result instanceof List ? (List<String>) result : Collections.singletonList(String.valueOf(result));
				if (lines.isEmpty()) {
					lines = Collections.singletonList(getString(R.string.empty));
				}
				list.setAdapter(new ArrayAdapter<String>(ForumListActivity.this, android.R.layout.simple_list_item_1, lines));
			}
		}.execute();
	}

	/** The lines to show; runs off the UI thread. */
	protected abstract List<String> load() throws IOException;

	/** The data of a successful result; a failed one throws with the server's message. */
	protected static List<String> lines(ServiceResult<List<String>> result) throws IOException {
		if (!result.success) {
			throw new IOException(result.message);
		}
		return result.data;
	}
}
