/*
 * Lists the conversations that the repository fetches with its cached session, using
 * ForumListActivity's background loading and display.
 */
package com.wellaren.activity.forum;

import java.io.IOException;
import java.util.List;

/** Shows the signed-in user's conversations. */
public class ForumConversationActivity extends ForumListActivity {

	@Override
	protected List<String> load() throws IOException {
		return lines(app.forumRepository.getConversations(moduleId));
	}
}
