/*
 * Checks ForumStatisticsActivity: start builds it for module 1 and settles, after which its
 * statistics card holds a header row and one text row per count. One test reads those rows, one
 * builds a card by hand to check how a long value is cut and toasted, and one makes the load fail
 * by changing the forum url or stopping the server, then reloads through the refresh menu item or
 * an activity result delivered to the fragment.
 */
package com.wellaren.forum.account;

import com.wellaren.ForumTestBase;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.azhar.dream.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.StatisticsItem;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatisticsScreenTest extends ForumTestBase {

	private ForumStatisticsActivity start() throws InterruptedException {
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	/** The forum's settings, then one row per count that the stand-in gives. */
	@Test
	public void showsTheForumsCounts() throws Exception {
		ForumStatisticsActivity activity = start();
		// Loading the screen also fills account 1's info, which is why it is no longer null here.
		assertNotNull(app.forumRepository.getAccount(1).info);
		// With ForumServer's /statistics: 2 threads holding 5 posts, 3 users, 2 distinct post
		// authors, and 0 distinct users with an open session; Statistics comes first, as the
		// card's header.
		assertEquals(asList("Statistics", "Threads 2", "Posts 5", "Members 3", "Active members 2", "Online 0"),
				lines(activity, R.id.card_statistics_stats));
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
	}

	/** A value over 20 characters shows cut; a click toasts it whole. */
	@Test
	public void longValueShowsCutAndToastsWhole() throws Exception {
		ForumStatisticsActivity activity = start();
		// The first fragment is taken to be the StatisticsFragment, and the cast fails if another
		// fragment is added before it.
		StatisticsFragment fragment = (StatisticsFragment) activity.getSupportFragmentManager().getFragments().get(0);
		StatisticsItem item = new StatisticsItem();
		item.label = "Posts";
		item.value = "1,234,567,890,123,456,789";
		// StatisticsListCard is an inner class, so it has to be created through the fragment
		// instance.
		StatisticsFragment.StatisticsListCard card = fragment.new StatisticsListCard(app);
		card.items = asList(item);
		card.A();
		CardViewNative view = activity.findViewById(R.id.card_statistics_stats);
		// In CardViewNative the header is child 0, so the single item's row is child 1.
		view.a(card);
		// The 25-character value is shown as its first 19 characters followed by three dots.
		assertEquals("1,234,567,890,123,4...", ((TextView) view.getChildAt(1).findViewById(R.id.row_value)).getText().toString());
		// The row's click listener calls the item's listener, which toasts the value uncut.
		view.getChildAt(1).performClick();
		assertEquals(item.value, ShadowToast.getTextOfLatestToast());
	}

	/** An HTTP error gives the empty view and its message; refresh and 111 reload. */
	@Test
	public void failureShowsEmptyViewThenRefreshAndResultReload() throws Exception {
		// The url on the shared settings is changed, so the next load asks for a path ForumServer
		// does not route; it answers 404 with Unknown path and the requested path, which the
		// screen toasts.
		String url = app.settings.forum.url;
		app.settings.forum.url = url + "/nowhere";
		ForumStatisticsActivity activity = start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertEquals("Unknown path /nowhere/statistics", ShadowToast.getTextOfLatestToast());

		// Restoring the url before the refresh lets the reload succeed, which gives back the
		// header and the five count rows.
		app.settings.forum.url = url;
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(6, lines(activity, R.id.card_statistics_stats).size());

		// With the server stopped, the next load cannot connect at all, rather than receiving an
		// error answer.
		server.stop();
		// onActivityResult is called directly with result code 0 and no data, and the screen still
		// reloads, as the empty view coming back shows.
		activity.getSupportFragmentManager().getFragments().get(0).onActivityResult(111, 0, null);
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(R.drawable.ic_refresh_white_24dp,
				shadowOf(menu(activity).findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
	}
}
