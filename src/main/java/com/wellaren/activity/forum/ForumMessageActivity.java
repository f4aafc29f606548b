/*
 * Lists the messages that the repository fetches for its cached session, using ForumListActivity's
 * background loading and display.
 */
package com.wellaren.activity.forum;

import java.io.IOException;
import java.util.List;

/** Shows the signed-in user's messages. */
public class ForumMessageActivity extends ForumListActivity {

	@Override
	protected List<String> load() throws IOException {
		return lines(app.forumRepository.getMessages(moduleId));
	}
}
