/*
 * Reuses ForumListActivity's background load and list, and also shows the query as the title. load
 * reads the extra again on the background thread and sends it to the server's search.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import java.io.IOException;
import java.util.List;

/** Shows the forum's threads that match ARG_SEARCH_QUERY. */
public class ForumSearchActivity extends ForumListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("ARG_SEARCH_QUERY"));
	}

	@Override
	protected List<String> load() throws IOException {
		return lines(app.forumRepository.search(moduleId, getIntent().getStringExtra("ARG_SEARCH_QUERY")));
	}
}
