/*
 * Reuses ForumListActivity's background load and list, and changes only the title and the lines it
 * fetches. If ARG_USER_ID is missing, the user id 0 is sent to the server.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import java.io.IOException;
import java.util.List;

/** Shows the profile of the user ARG_USER_ID, titled ARG_USER_NAME. */
public class ForumProfileActivity extends ForumListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
	}

	@Override
	protected List<String> load() throws IOException {
		return lines(app.forumRepository.getProfile(moduleId, getIntent().getLongExtra("ARG_USER_ID", 0)));
	}
}
