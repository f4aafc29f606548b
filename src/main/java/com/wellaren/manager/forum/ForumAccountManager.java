/*
 * Saves and reads a username and password for each forum module in a private preferences file. The
 * keys include the account's moduleId, so the values survive restarts.
 */
package com.wellaren.manager.forum;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumAccount;

/** Keeps each forum module's credentials across starts, in SharedPreferences. */
public class ForumAccountManager {
	private final SharedPreferences preferences;

	public ForumAccountManager(Context context) {
		preferences = context.getSharedPreferences("forum_accounts", Context.MODE_PRIVATE);
	}

	public String getUsername(ForumAccount account) {
		// Gives null when nothing has been stored for this module.
		return preferences.getString("username_" + account.moduleId, null);
	}

	public String getPassword(ForumAccount account) {
		return preferences.getString("password_" + account.moduleId, null);
	}

	/** A null value removes the stored one. */
	public void setUsername(ForumAccount account, String username) {
		// apply writes to disk asynchronously, but later reads in this process already see the new
		// value.
		preferences.edit().putString("username_" + account.moduleId, username).apply();
	}

	public void setPassword(ForumAccount account, String password) {
		preferences.edit().putString("password_" + account.moduleId, password).apply();
	}
}
