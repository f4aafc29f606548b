/*
 * Fetches the forum's settings when the account has none yet, then turns each field Gson writes
 * out into a list row.
 */
package com.wellaren.activity.forum;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.wellaren.entity.forum.ForumAccount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Shows the forum's settings as loaded into the account's info, one "name: value" line each. */
public class ForumSettingsActivity extends ForumListActivity {

	@Override
	protected List<String> load() throws IOException {
		ForumAccount account = app.forumRepository.getAccount(moduleId);
		if (account.info == null) {
			// refreshSettings sets info on this same cached account object, so the check below
			// sees the new value. A failed answer leaves info null and the list empty.
			app.forumRepository.refreshSettings(moduleId);
		}
		List<String> lines = new ArrayList<String>();
		if (account.info != null) {
			for (Map.Entry<String, JsonElement> entry : new Gson().toJsonTree(account.info).getAsJsonObject().entrySet()) {
				lines.add(entry.getKey() + ": " + entry.getValue().getAsString());
			}
		}
		return lines;
	}
}
