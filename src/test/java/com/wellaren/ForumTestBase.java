/*
 * Shared JUnit setup for the Robolectric tests. Before each test it starts a ForumServer and
 * points the application's forum url at it, and after each test it stops that server. The static
 * helpers wait for background work and read the card views, rows and menus that the tests assert
 * on.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.azhar.dream.R;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the forum stand-in on a free port and points the app's forum module at it. */
public abstract class ForumTestBase {
	protected ForumServer server;
	protected ApplicationContext app;

	@Before
	public void startServer() throws Exception {
		server = new ForumServer("stubs/forumserver/forum.json", 0);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// ForumRepository reads module.url at each request, so this change takes effect without
		// rebuilding the repository.
		app.settings.forum.url = server.url();
		// From Android 9 on, an activity start from a non-activity context needs a new task.
		app.getApplicationInfo().targetSdkVersion = 28;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Waits for the tasks queued on AsyncTask's serial executor and runs what they post. */
	public static void settle() throws InterruptedException {
		// Each round queues a marker behind every task already on the serial executor, waits until
		// the marker has run, then runs the main looper so the onPostExecute callbacks execute.
		// Three rounds cover callbacks that start further tasks. The result of await is ignored,
		// so a task still running after 20 seconds does not fail the wait.
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** The card's header title, then each row's label and value. */
	public static List<String> lines(Activity activity, int cardId) {
		List<String> lines = new ArrayList<String>();
		CardViewNative card = activity.findViewById(cardId);
		// A hidden card gives an empty list rather than its stale rows.
		if (card.getVisibility() != View.VISIBLE) {
			return lines;
		}
		lines.add(text(card.getChildAt(0), R.id.card_header_title));
		// Child 0 is the header, so rows start at index 1. A row with an empty value gives just
		// its label, such as "Sign in"; otherwise the line is the label, a space and the value.
		for (int i = 1; i < card.getChildCount(); i++) {
			String value = text(card.getChildAt(i), R.id.row_value);
			lines.add(text(card.getChildAt(i), R.id.row_label) + (value.isEmpty() ? "" : " " + value));
		}
		return lines;
	}

	protected static void clickRow(Activity activity, int cardId, String label) {
		ViewGroup card = activity.findViewById(cardId);
		for (int i = 1; i < card.getChildCount(); i++) {
			if (text(card.getChildAt(i), R.id.row_label).equals(label)) {
				card.getChildAt(i).performClick();
				return;
			}
		}
		// Fails the test when no row has exactly this label.
		throw new AssertionError("No row " + label);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The options menu that the activity's fragments create. */
	public static Menu menu(android.support.v4.app.FragmentActivity activity) {
		Menu menu = new MenuBuilder(activity);
		// Calls only the first fragment's onCreateOptionsMenu on a new MenuBuilder, so the result
		// reflects the current settings without going through the activity's own menu.
		activity.getSupportFragmentManager().getFragments().get(0).onCreateOptionsMenu(menu, activity.getMenuInflater());
		return menu;
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
