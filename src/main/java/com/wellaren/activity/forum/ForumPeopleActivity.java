/*
 * Lists the forum's members as fetched by the repository, using ForumListActivity's background
 * loading and display.
 */
package com.wellaren.activity.forum;

import java.io.IOException;
import java.util.List;

/** Shows the forum's members. */
public class ForumPeopleActivity extends ForumListActivity {

	@Override
	protected List<String> load() throws IOException {
		return lines(app.forumRepository.getPeople(moduleId));
	}
}
