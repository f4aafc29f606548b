/*
 * Holds one module's forum settings and signed-in user. The boolean methods derive the screen's
 * options from them, and all of those are false while info is null.
 */
package com.wellaren.entity.forum;

/** One forum module's account: the forum's settings (info) and the signed-in user. */
public class ForumAccount {
	public long moduleId;
	public Info info;
	public User user;

	public boolean isSignedIn() {
		// Signed in means a user has been set, which ForumRepository.loadUser does on success.
		return user != null;
	}

	public boolean canSearch() {
		// Only the exact string "1" counts, so "0", null or "true" all leave the option off.
		return info != null && "1".equals(info.searchFlag);
	}

	public boolean canMessage() {
		return info != null && "1".equals(info.messageFlag);
	}

	public boolean canConversation() {
		return info != null && "1".equals(info.conversationFlag);
	}

	public boolean isRestricted() {
		return info != null && "1".equals(info.restrictedFlag);
	}

	/** The forum's settings; each flag is "1" when on. */
	public static class Info {
		public String guestPeopleFlag;
		public String signUpFlag;
		public String searchFlag;
		public String messageFlag;
		public String conversationFlag;
		public String restrictedFlag;
	}

	public static class User {
		public long userId;
		public String userName;
		public String avatarUrl;
	}
}
