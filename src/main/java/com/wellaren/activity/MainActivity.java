/*
 * Puts a ForumAccountFragment for the configured forum module into the content area, and swaps in
 * a fresh one whenever refreshMenu runs, which also happens after a successful sign-in or sign-up
 * result comes back.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: shows the account screen of the settings' forum module. */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself, so adding one here
		// would stack a duplicate.
		if (savedInstanceState == null) {
			showAccount();
		}
	}

	/** Rebuilds the options menu and reloads the account screen. */
	public void refreshMenu() {
		supportInvalidateOptionsMenu();
		showAccount();
	}

	private void showAccount() {
		Bundle args = new Bundle();
		// The id comes from the parsed settings, so this screen always shows the single configured
		// forum module.
		args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplication()).settings.forum.id);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3 is sign in, 7 is sign up
		if (resultCode == RESULT_OK && (requestCode == 3 || requestCode == 7)) {
			refreshMenu();
		}
	}
}
