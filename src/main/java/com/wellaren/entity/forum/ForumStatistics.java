/*
 * A data holder for the counts in the server's statistics answer, filled by Gson field by field.
 */
package com.wellaren.entity.forum;

/** The forum's counts; a count the forum does not give stays null. */
public class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
