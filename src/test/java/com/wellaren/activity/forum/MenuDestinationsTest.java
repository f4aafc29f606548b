/*
 * Drives MainActivity's menu and its account and forum cards under Robolectric, and checks the
 * screens they start against the forum's data. start stores credentials on account 1 and builds
 * MainActivity; a click or a search then leaves a started intent, which open builds into the
 * expected list activity and reads back as text lines. The sign-in and sign-up forms are built
 * from the intent started for a result, filled by submit, and their result is handed back to
 * MainActivity by hand before its card is read again. Builds and submits are followed by settle
 * before anything is asserted.
 */
package com.wellaren.activity.forum;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.azhar.dream.R;
import com.wellaren.ForumTestBase;
import com.wellaren.activity.MainActivity;
import com.wellaren.entity.forum.ForumAccount;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuDestinationsTest extends ForumTestBase {

	/**
	 * Writes the credentials to account 1 before MainActivity is built, so the activity starts
	 * with them; with null for both, the account card offers Sign in and Sign up, which the
	 * sign-in and sign-up tests below rely on.
	 */
	private MainActivity start(String username, String password) throws InterruptedException {
		ForumAccount account = app.forumRepository.getAccount(1);
		app.accountManager.setUsername(account, username);
		app.accountManager.setPassword(account, password);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	/** Runs the started list screen with its intent and returns its lines. */
	private static List<String> open(Intent intent, Class<? extends ForumListActivity> type) throws InterruptedException {
		// Fails early if the started intent names another screen than the caller expects, rather
		// than building the wrong activity and comparing its lines.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ForumListActivity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		ListAdapter adapter = activity.list.getAdapter();
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter item is cast to String, so a list whose items are not strings fails
			// here with a ClassCastException.
			lines.add((String) adapter.getItem(i));
		}
		return lines;
	}

	/**
	 * Sign-up forms are passed here too, which compiles only because ForumSignUpActivity extends
	 * ForumSignInActivity; the submit button is taken as the third child of the username field's
	 * parent, so reordering that layout breaks both the sign-in and the sign-up tests.
	 */
	private static void submit(ForumSignInActivity form, String username, String password) throws InterruptedException {
		form.username.setText(username);
		form.password.setText(password);
		((ViewGroup) form.username.getParent()).getChildAt(2).performClick();
		settle();
	}

	/** A submitted search opens the forum's matches. */
	@Test
	public void searchShowsTheMatchingThreads() throws Exception {
		SearchView search = (SearchView) menu(start(null, null)).findItem(R.id.menu_search).getActionView();
		// Passing true submits the query, which starts ForumSearchActivity; in ForumServer's
		// /search a thread matches when its title or any of its posts contains the query, ignoring
		// case, and each match becomes its title with its post count.
		search.setQuery("journal", true);
		assertEquals(asList("Dream journals (3 posts)"), open(nextStarted(), ForumSearchActivity.class));
		// A query that matches no thread still starts the search screen; its empty result shows
		// the single line Nothing to show.
		search.setQuery("zebra", true);
		Intent intent = nextStarted();
		assertEquals("zebra", intent.getStringExtra("ARG_SEARCH_QUERY"));
		assertEquals(asList("Nothing to show"), open(intent, ForumSearchActivity.class));
	}

	/** A wrong password keeps the form with the server's message; the right one signs in. */
	@Test
	public void signInChangesTheAccountCard() throws Exception {
		MainActivity main = start(null, null);
		clickRow(main, R.id.card_account, "Sign in");
		// The form is started for a result, and its request code is checked, because the result is
		// handed back below with that same intent.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		ForumSignInActivity form = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
		// A wrong password gets the 401 message from ForumServer's /signin, and the form shows it
		// without finishing.
		submit(form, "alice", "wrong");
		assertEquals("Wrong username or password", form.message.getText().toString());
		assertFalse(form.isFinishing());
		submit(form, "alice", "wonderland");
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Robolectric does not pass the form's result to MainActivity by itself, so receiveResult
		// delivers it; settle then lets the account card rebuild.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		settle();
		// Once signed in, the card's first row is the user name, followed by the rows for a
		// signed-in user.
		assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), lines(main, R.id.card_account));
		assertEquals("alice", app.accountManager.getUsername(app.forumRepository.getAccount(1)));
	}

	/** Sign up registers the user on the forum and signs in. */
	@Test
	public void signUpRegistersAndSignsIn() throws Exception {
		MainActivity main = start(null, null);
		clickRow(main, R.id.card_account, "Sign up");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		ForumSignUpActivity form = Robolectric.buildActivity(ForumSignUpActivity.class, started.intent).setup().get();
		// ForumServer's /signup answers 403 unless the forum's signUpFlag is 1, and 409 if the
		// name is taken, and either would leave the result not OK; peopleAndSettings checks that
		// flag.
		submit(form, "dave", "dreamer");
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		settle();
		assertEquals("dave", lines(main, R.id.card_account).get(0));
	}

	/** The signed-in user's messages and conversations. */
	@Test
	public void messagesAndConversationsOfTheUser() throws Exception {
		// ForumServer's /messages and /conversations answer 401 without a session, so these lists
		// need the stored credentials to sign alice in as MainActivity starts.
		MainActivity main = start("alice", "wonderland");
		clickRow(main, R.id.card_account, "Messages");
		// Only messages addressed to alice are listed, each as its sender's name, a colon and the
		// text.
		assertEquals(asList("bob: Did you see the new thread?", "carol: Welcome back!"), open(nextStarted(), ForumMessageActivity.class));
		clickRow(main, R.id.card_account, "Conversations");
		// A conversation is listed when alice is one of its members, with every member's name in
		// the order the members are stored.
		assertEquals(asList("Forum meetup (alice, bob, carol)", "Journal tips (alice, bob)"),
				open(nextStarted(), ForumConversationActivity.class));
	}

	/** The profile of the signed-in user. */
	@Test
	public void profileOfTheUser() throws Exception {
		clickRow(start("bob", "builder"), R.id.card_account, "Profile");
		Intent intent = nextStarted();
		assertEquals("bob", intent.getStringExtra("ARG_USER_NAME"));
		// bob's post count here agrees with his line in peopleAndSettings.
		assertEquals(asList("bob", "Posts: 2", "Joined: 2024-05-17"), open(intent, ForumProfileActivity.class));
	}

	/** People and the settings screen: the forum's members, and its settings as loaded. */
	@Test
	public void peopleAndSettings() throws Exception {
		clickRow(start(null, null), R.id.card_forum, "People");
		// These counts add up to the five posts, written by two members, that StatisticsScreenTest
		// expects.
		assertEquals(asList("alice (3 posts)", "bob (2 posts)", "carol (0 posts)"), open(nextStarted(), ForumPeopleActivity.class));
		// The settings screen is built straight from an intent carrying module id 1, not reached
		// through a menu click.
		Intent intent = new Intent(app, ForumSettingsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		assertTrue(open(intent, ForumSettingsActivity.class).contains("signUpFlag: 1"));
	}
}
