/*
 * Robolectric tests that start MainActivity against the ForumServer set up by ForumTestBase, then
 * check the account and forum cards row by row with the lines helper. Each test follows the same
 * order: prepare the settings, the repository or the stored credentials; start the activity or act
 * on it; call settle so background tasks and their posted results finish; then assert. The
 * expected rows depend on the server's JSON file.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.azhar.dream.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.forum.account.ForumAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest extends ForumTestBase {

	private MainActivity start() throws InterruptedException {
		// setup drives the activity through create, start and resume, which adds the fragment and
		// starts its loading tasks, and settle then waits for them.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	private void storeCredentials(String username, String password) {
		ForumAccount account = app.forumRepository.getAccount(1);
		// These go only to the persistent store and not to the repository, so the test expects the
		// screen to pick them up and sign in when it starts.
		app.accountManager.setUsername(account, username);
		app.accountManager.setPassword(account, password);
	}

	/** The start command: the guest's account screen from the stand-in's data. */
	@Test
	public void opensTheAccountScreenAsGuest() throws Exception {
		MainActivity activity = start();
		System.out.println("Account card: " + lines(activity, R.id.card_account));
		System.out.println("Forum card: " + lines(activity, R.id.card_forum));
		assertEquals(asList("Account", "Sign in", "Sign up"), lines(activity, R.id.card_account));
		assertEquals(asList("Forum", "People", "Statistics"), lines(activity, R.id.card_forum));
		// The progress view is hidden once loading has finished.
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		ImageView avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
		assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	/** Stored credentials sign in; the signed-in items follow the forum's flags. */
	@Test
	public void signsInWithStoredCredentials() throws Exception {
		storeCredentials("alice", "wonderland");
		MainActivity activity = start();
		// The header title is the signed-in user's name, and the extra rows follow the flags in
		// the server's settings.
		assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), lines(activity, R.id.card_account));
		assertEquals(asList("Forum", "People", "Statistics"), lines(activity, R.id.card_forum));
	}

	/** Sign up and People follow their flags, restricted never gets People; the dark theme. */
	@Test
	public void itemsFollowTheForumSettings() throws Exception {
		ForumAccount.Info info = new ForumAccount.Info();
		info.signUpFlag = "0";
		info.guestPeopleFlag = "1";
		info.restrictedFlag = "1";
		// Placed on the cached account before the activity starts, so the screen is built from
		// these flags.
		app.forumRepository.getAccount(1).info = info;
		MainActivity activity = start();
		// signUpFlag "0" removes Sign up, and restrictedFlag "1" hides People even though
		// guestPeopleFlag is "1".
		assertEquals(asList("Account", "Sign in"), lines(activity, R.id.card_account));
		assertEquals(asList("Forum", "Statistics"), lines(activity, R.id.card_forum));

		// The same Info object is still cached, so these changes reach the next start directly.
		info.restrictedFlag = "0";
		info.guestPeopleFlag = null;
		storeCredentials("bob", "builder");
		app.settings.theme.PrimaryBgColor = "DARK";
		activity = start();
		// The message and conversation flags are null here, so only Profile and Sign out follow
		// the name.
		assertEquals(asList("bob", "Profile", "Sign out"), lines(activity, R.id.card_account));
		ImageView avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
		assertEquals(R.drawable.default_avatar_dark, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		// restrictedFlag is now "0", so People comes back for a signed-in user even though
		// guestPeopleFlag is null.
		assertEquals(asList("Forum", "People", "Statistics"), lines(activity, R.id.card_forum));
	}

	/** Refresh and result 111 reload; the icons follow the action bar's contrast. */
	@Test
	public void refreshReloadsAndIconsFollowTheActionBar() throws Exception {
		MainActivity activity = start();
		// The credentials go straight to the repository here, and the refresh menu item makes the
		// screen load the user with them.
		app.forumRepository.saveCredentials("alice", "wonderland");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals("alice", lines(activity, R.id.card_account).get(0));

		// Clearing the cached user means the next reload has to sign in again, this time with the
		// second credentials.
		app.forumRepository.getAccount(1).user = null;
		app.forumRepository.saveCredentials("bob", "builder");
		// Calls the fragment's own onActivityResult with code 111 and result 0, which the test
		// expects to reload the screen.
		activity.getSupportFragmentManager().getFragments().get(0).onActivityResult(111, 0, null);
		settle();
		assertEquals("bob", lines(activity, R.id.card_account).get(0));

		Menu menu = menu(activity);
		assertTrue(menu.findItem(R.id.menu_search).isVisible());
		// With the action bar colour from the settings file, the test expects white icons.
		assertIcon(R.drawable.ic_refresh_white_24dp, menu.findItem(R.id.menu_refresh).getIcon());
		assertIcon(R.drawable.ic_search_white_24dp, menu.findItem(R.id.menu_search).getIcon());
		// By ColorUtils's formula this colour's brightness is 0.299 × 255 + 0.587 × 235 + 0.114 ×
		// 59 ≈ 221, which is at least 128 and so gives black, matching the icons expected below.
		app.settings.theme.ActionBarBgColor = "#FFEB3B";
		// menu builds a fresh menu, so the new colour takes effect without restarting the
		// activity.
		menu = menu(activity);
		assertIcon(R.drawable.ic_refresh_black_24dp, menu.findItem(R.id.menu_refresh).getIcon());
		assertIcon(R.drawable.ic_search_black_24dp, menu.findItem(R.id.menu_search).getIcon());
	}

	private static void assertIcon(int resId, Drawable icon) {
		assertEquals(resId, shadowOf(icon).getCreatedFromResId());
	}

	/** Sign out ends the session and clears the credentials; reloads stay signed out. */
	@Test
	public void signOutBringsTheGuestMenuBack() throws Exception {
		storeCredentials("alice", "wonderland");
		MainActivity activity = start();
		clickRow(activity, R.id.card_account, "Sign out");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(asList("Account", "Sign in", "Sign up"), lines(activity, R.id.card_account));
		assertNull(app.accountManager.getUsername(app.forumRepository.getAccount(1)));
		assertNull(app.forumRepository.cachedSession);
		// A request made after sign-out, for which the test expects the server's statistics to
		// count no one online.
		assertEquals(Long.valueOf(0), app.forumRepository.getStatistics(1).data.totalOnline);

		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals(asList("Account", "Sign in", "Sign up"), lines(activity, R.id.card_account));

		// A host other than MainActivity reloads the screen itself.
		storeCredentials("alice", "wonderland");
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		ForumAccountFragment fragment = new ForumAccountFragment();
		// The new fragment gets the same arguments and therefore the same module id.
		fragment.setArguments(activity.getSupportFragmentManager().getFragments().get(0).getArguments());
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
		settle();
		clickRow(host, R.id.card_account, "Sign out");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(asList("Account", "Sign in", "Sign up"), lines(host, R.id.card_account));
	}

	/** The Statistics row opens the statistics screen of the module. */
	@Test
	public void statisticsRowOpensTheStatisticsScreen() throws Exception {
		MainActivity activity = start();
		// Clicking the row starts an activity, and Robolectric records the intent instead of
		// launching it.
		clickRow(activity, R.id.card_forum, "Statistics");
		android.content.Intent intent = nextStarted();
		assertEquals(ForumStatisticsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		ForumStatisticsActivity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		settle();
		// A non-empty result means the card is visible, because lines returns nothing for a hidden
		// card.
		assertNotNull(statistics.findViewById(R.id.card_statistics_stats));
		assertFalse(lines(statistics, R.id.card_statistics_stats).isEmpty());
	}
}
