/*
 * Shows a forum module's account screen as two cards: an account card whose entries depend on
 * sign-in state and permissions, and a forum card with people and statistics entries. When the
 * activity is created, the fragment reads the module id argument, fetches that module's account
 * from the repository, hides both cards and starts LoadAccountTask. That task fetches forum
 * settings and the user in the background, saving stored credentials first when the repository has
 * none, then builds fresh cards from the account on the UI thread and fades out the progress bar.
 * The refresh item, a result with request code 111 and sign-out outside MainActivity all start the
 * same load again. Card entries and search submissions start forum activities that carry
 * ARG_MODULE_ID, while sign-out clears the credentials locally and signs out in the background.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.util.AsyncTaskBase;
import com.azhar.dream.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own SearchView listener; it is registered in onCreateOptionsMenu. The fields
 * account and moduleId are shared with every inner card, item and task, which read them at click
 * or load time instead of copying them.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener,SearchView.OnQueryTextListener {
	// DI
	protected ApplicationContext context;

	// Argument
	private ForumAccount account;
	/**
	 * Set in onActivityCreated from the ARG_MODULE_ID argument; Bundle.getLong yields 0 when the
	 * key is missing. Every repository call and started activity uses this id.
	 */
	protected long moduleId;

	// Controls
	private CardViewNative accountCard, forumCard;

	// Async Tasks
	private LoadAccountTask loadTask;

	// Search
	protected MenuItem searchItem = null;
	/**
	 * Assigned in onCreateOptionsMenu from the search item's action view, so it stays null until
	 * the menu is built.
	 */
	private SearchView searchView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the options menu callbacks are not called, and neither the refresh item nor
		// the search item would appear.
		setHasOptionsMenu(true);

		// Inject dependencies
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// set view
		if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
			// A PrimaryBgColor of exactly "DARK" selects the dark layout; any other value,
			// including a different case, falls through to the light one.
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// get module id
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");

		// get account
		account = context.forumRepository.getAccount(moduleId);

		// cards
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		// Both cards stay hidden until the first LoadAccountTask reaches onPostExecute and fills
		// them.
		accountCard.setVisibility(View.GONE);

		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// load
		loadTask = new LoadAccountTask();
		// This runs after onCreateView, so getView() is available when the task's onPreExecute
		// looks up the progress bar.
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// change menu icon color based on action bar color
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		// Any exception in menu setup is logged and stops the remaining steps. Color.parseColor,
		// for example, throws on a malformed ActionBarBgColor, and the icons then keep their menu
		// defaults.
		try {

			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

			searchItem = menu.findItem(R.id.menu_search);
			// Search needs a MainActivity host and an account that can search or is signed in.
			// Otherwise the item is hidden; the icons below are tinted either way.
			if ((account.canSearch() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);
			} else {
				searchItem.setVisible(false);
			}

			// The inner try keeps a SearchView setup failure from skipping the icon tinting that
			// follows.
			searchView = (SearchView) searchItem.getActionView();
			try {
				searchView.setIconifiedByDefault(true);
				searchView.setQueryHint(getString(R.string.search_hint));
				SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
				if (searchManager != null) {
					// The searchable configuration comes from the host activity's component; when
					// the system search service is absent, this step is skipped and the view still
					// gets its listeners.
					SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
					searchView.setSearchableInfo(info);
				}
				searchView.setOnQueryTextListener(this);
				searchView.setOnCloseListener(this);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

			// When the contrast color for the action bar background comes back as white, both
			// icons use white drawables; any other result selects the black ones.
			if (ColorUtils.getContrastColor(Color.parseColor(context.settings.theme.ActionBarBgColor)) == Color.WHITE) {
				refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
				searchItem.setIcon(R.drawable.ic_search_white_24dp);
			} else {
				refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
				searchItem.setIcon(R.drawable.ic_search_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_refresh) {
			// reload account
			if (loadTask == null || loadTask.status == AsyncTaskBase.TaskStatus.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
		}
		// The item is still passed to the superclass and its result is returned, so refresh is not
		// reported as consumed here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload, whatever the resultCode, and it does not check
		// for a load already running.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The query goes out as typed, together with the module id, and the search item collapses
		// once the activity starts.
		Intent intent = new Intent(context, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);

		searchItem.collapseActionView();
		// Returning true tells the SearchView the submission is handled, so its default search
		// action is skipped.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false lets the SearchView handle text changes and closing with its default
		// behavior.
		return false;
	}

	@Override
	public boolean onClose() {
		return false;
	}

	/**
	 * The load runs loadAccount off the UI thread, then rebuilds both cards from whatever state
	 * the account holds. The Boolean result is not read, so cards appear even after a failed load.
	 */
	private final class LoadAccountTask extends AsyncTaskBase {
		@Override
		protected Object doInBackground() {
			return loadAccount();
		}

		@Override
		protected void onPreExecute() {
			try {
				// Errors here are logged, for example when getView() returns null, and the load
				// still goes ahead.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// The task can finish after the fragment is detached; returning early avoids getString
			// and getActivity calls that need an attached fragment.
			if (!isAdded()) {
				return;
			}

			// create card
			AccountCard card = new AccountCard(context);
			card.A();
			// The first load attaches the card with setCard; later loads pass the new card to the
			// view's a method instead.
			if (accountCard.getCard() == null) {
				accountCard.setCard(card);
			} else {
				accountCard.a(card);
			}
			accountCard.setVisibility(View.VISIBLE);

			// create forum card
			ForumMenuCard forumMenuCard = new ForumMenuCard(context);
			forumMenuCard.A();
			if (forumCard.getCard() == null) {
				forumCard.setCard(forumMenuCard);
			} else {
				forumCard.a(forumMenuCard);
			}
			forumCard.setVisibility(View.VISIBLE);

			try {
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					// The fade alone does not change visibility; the listener sets the bar to GONE
					// when the animation ends.
					anim.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(anim);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {
		}

		public LoadAccountTask() {
		}

		/**
		 * Each step runs only when its data is missing. If account.info is null, settings are
		 * refreshed; if account.user is null, the user is loaded. For example, with info present,
		 * user null and no stored credentials, the username and password from the account manager
		 * are saved, then loadUser runs. Any exception is logged and returns false.
		 */
		private Boolean loadAccount() {
			try {
				if (account.info == null) {
					context.forumRepository.refreshSettings(moduleId);
				}

				// load user
				if (account.user == null) {
					// loadUser needs the repository to hold credentials, so the account manager's
					// values are copied in only when the repository reports none.
					if (!context.forumRepository.hasCredentials()) {
						String username = context.accountManager.getUsername(account);
						String password = context.accountManager.getPassword(account);
						context.forumRepository.saveCredentials(username, password);
					}

					context.forumRepository.loadUser(moduleId);
				}

			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
			return true;
		}
	}

	/**
	 * Builds the forum card. The base class calls these overrides to get the header, the entries,
	 * the row layout and the row binding, and each entry's click listener starts the matching
	 * activity.
	 */
	public final class ForumMenuCard extends a_2 {

		private List<a_2.c> items;

		// Constructor
		public ForumMenuCard(Context context) {
			super(context);
		}

		// -----------------------
		// Create header
		// -----------------------
		@Override
		protected i a() {
			// The header is titled with the forum string; ForumMenuHeader hides its icon when
			// imageUrl is empty.
			ForumMenuHeader menuHeader = new ForumMenuHeader(m());
			menuHeader.a(getString(R.string.forum));
			return menuHeader;
		}

		// -----------------------
		// Init card
		// -----------------------
		@Override
		protected void b() {
			a(false);
		}

		// -----------------------
		// Create items
		// -----------------------
		@Override
		protected List<a_2.c> c() {
			// Statistics is always added. People comes first, but only with loaded info, an
			// unrestricted account, and either guestPeopleFlag equal to "1" or a signed-in user.
			// For example, null info gives only Statistics.
			items = new ArrayList<a_2.c>();
			// people is shown when guests may see it or the user is signed in
			if (account.info != null && !account.isRestricted()
					&& ((account.info.guestPeopleFlag != null && account.info.guestPeopleFlag.equals("1")) || account.isSignedIn())) {
				ForumMenuItem menuItem = new ForumMenuItem(this);
				menuItem.label = getString(R.string.people);
				menuItem.action = "PEOPLE";
				menuItem.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(menuItem);
			}

			ForumMenuItem menuItem = new ForumMenuItem(this);
			menuItem.label = getString(R.string.statistics);
			menuItem.action = "STATISTICS";
			menuItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(menuItem);

			return items;
		}

		@Override
		public View a(a_2.c forumMenuItem, View view) {

			// Rows are bound from the item's fields; c() never sets value, so the value column
			// receives null.
			TextView textLabel = (TextView) view.findViewById(R.id.row_label);
			TextView textValue = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			ForumMenuItem item = (ForumMenuItem) forumMenuItem;
			textLabel.setText(item.label);
			textValue.setText(item.value);
			icon.setImageResource(item.iconRes);
			// Both cards tint their icons with the same fixed color at alpha 200 of 255.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int d() {

			// The row layout follows the same theme test as the fragment's own layout.
			if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * c() fills these public fields after construction, and the listener added in init reads
		 * action when the row is tapped.
		 */
		public final class ForumMenuItem extends a_2.a_3 {

			// Item detail
			public int iconRes;
			public String action;
			public String label;
			public String value;

			public ForumMenuItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				init();
			}

			// -----------------------
			// Manage Listener
			// -----------------------
			private void init() {
				// The action string is compared at tap time; any value other than STATISTICS or
				// PEOPLE does nothing.
				a(new a_2.d() {
					@Override
					public void a(a_2.c forumMenuItem) {
						ForumMenuItem menuItem = (ForumMenuItem) forumMenuItem;

						if (menuItem.action.equals("STATISTICS")) {
							Intent intent = new Intent(context, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						}

						else if (menuItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						}
					}
				});
			}
		}

		public final class ForumMenuHeader extends i {

			public String imageUrl;

			public ForumMenuHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				if (view != null) {
					// header icon
					SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						// A null or empty URL hides the icon view. Otherwise a Fresco request for
						// the parsed URL is set as the view's controller, and any failure is
						// logged without hiding the view.
						if (TextUtils.isEmpty(imageUrl)) {
							imageView.setVisibility(View.GONE);
						} else {
							try {
								com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
										.a(ImageRequestBuilder.a(Uri.parse(imageUrl)).a());
								builder.d_3 = false;
								imageView.setController(builder.a(imageView.getController()).c());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}
					TextView txt = (TextView) view.findViewById(R.id.card_header_title);
					if (txt != null) {
						txt.setText(A);
						// The title color follows the theme: any PrimaryBgColor other than "DARK"
						// gets the light title color.
						if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
							txt.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
						} else {
							txt.setTextColor(context.getResources().getColor(R.color.theme_light_title));
						}
					}

				}
			}
		}
	}

	/**
	 * Builds the account card the same way as ForumMenuCard, but its entries and header depend on
	 * sign-in state and the account's permissions.
	 */
	public final class AccountCard extends a_2 {

		private List<a_2.c> items;

		// Constructor
		public AccountCard(Context context) {
			super(context);
		}

		// -----------------------
		// Create header
		// -----------------------
		@Override
		protected i a() {
			AccountHeader accountHeader = new AccountHeader(m());
			// A signed-in user with a non-empty name titles the header and supplies the avatar
			// URL. Otherwise the generic account title is used and avatarUrl stays null, so
			// AccountHeader falls back to the theme's default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				accountHeader.a(account.user.userName);
				accountHeader.avatarUrl = account.user.avatarUrl;
			} else {
				accountHeader.a(getString(R.string.account));
			}
			return accountHeader;
		}

		// -----------------------
		// Init card
		// -----------------------
		@Override
		protected void b() {
			a(false);
		}

		// -----------------------
		// Create items
		// -----------------------
		@Override
		protected List<a_2.c> c() {
			// Signed out, the card shows Sign in, plus Sign up when signUpFlag is "1". Signed in
			// with both message and conversation rights, it shows Messages, Conversations, Profile
			// and Sign out in that order. Messaging entries never appear while signed out.
			items = new ArrayList<a_2.c>();
			if (!account.isSignedIn()) {
				AccountMenuItem menuItem = new AccountMenuItem(this);
				menuItem.label = getString(R.string.sign_in);
				menuItem.action = "SIGNIN";
				menuItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(menuItem);
			}

			if (!account.isSignedIn() && account.info != null && account.info.signUpFlag != null && account.info.signUpFlag.equals("1")) {
				AccountMenuItem menuItem = new AccountMenuItem(this);
				menuItem.label = getString(R.string.sign_up);
				menuItem.action = "SIGNUP";
				menuItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(menuItem);
			}

			if (account.isSignedIn() && account.canMessage()) {
				AccountMenuItem menuItem = new AccountMenuItem(this);
				menuItem.label = getString(R.string.messages);
				menuItem.action = "MESSAGE";
				menuItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(menuItem);
			}

			if (account.isSignedIn() && account.canConversation()) {
				AccountMenuItem menuItem = new AccountMenuItem(this);
				menuItem.label = getString(R.string.conversations);
				menuItem.action = "CONVERSATION";
				menuItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(menuItem);
			}

			if (account.isSignedIn()) {
				AccountMenuItem menuItem = new AccountMenuItem(this);
				menuItem.label = getString(R.string.profile);
				menuItem.action = "PROFILE";
				menuItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(menuItem);
			}

			if (account.isSignedIn()) {
				AccountMenuItem menuItem = new AccountMenuItem(this);
				menuItem.label = getString(R.string.sign_out);
				menuItem.action = "SIGNOUT";
				menuItem.iconRes = R.drawable.ic_person_grey600_18dp;

				items.add(menuItem);
			}

			return items;
		}

		@Override
		public View a(a_2.c accountMenuItem, View view) {

			// Row binding matches ForumMenuCard's, casting to AccountMenuItem; value is never set
			// by c() either.
			TextView textLabel = (TextView) view.findViewById(R.id.row_label);
			TextView textValue = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			AccountMenuItem item = (AccountMenuItem) accountMenuItem;
			textLabel.setText(item.label);
			textValue.setText(item.value);
			icon.setImageResource(item.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int d() {

			if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * The fields are filled by AccountCard.c(), and the init listener dispatches on action
		 * when the row is tapped.
		 */
		public final class AccountMenuItem extends a_2.a_3 {

			// Item detail
			public int iconRes;
			public String action;
			public String label;
			public String value;

			public AccountMenuItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				init();
			}

			// -----------------------
			// Manage Listener
			// -----------------------
			private void init() {
				a(new a_2.d() {
					@Override
					public void a(a_2.c accountMenuItem) {
						AccountMenuItem menuItem = (AccountMenuItem) accountMenuItem;

						// Each matched action starts its activity with the module id; an action
						// with no matching branch does nothing.
						if (menuItem.action.equals("MESSAGE")) {
							Intent intent = new Intent(context, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (menuItem.action.equals("CONVERSATION")) {
							Intent intent = new Intent(context, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (menuItem.action.equals("SETTINGS")) {
							Intent intent = new Intent(context, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (menuItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (menuItem.action.equals("PROFILE")) {
							// Sign-in is checked again at tap time because the card was built
							// earlier and the account may have changed since.
							if (account.isSignedIn()) {
								Intent intent = new Intent(context, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								getActivity().startActivity(intent);
							}
						} else if (menuItem.action.equals("SIGNIN")) {
							Intent intent = new Intent(context, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started through the host activity, so the result goes to the
							// activity's onActivityResult with request code 3 (7 for sign-up)
							// rather than to this fragment.
							getActivity().startActivityForResult(intent, 3);

						} else if (menuItem.action.equals("SIGNUP")) {
							Intent intent = new Intent(context, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);

						} else if (menuItem.action.equals("SIGNOUT")) {

							// Choosing No only dismisses the dialog; all the sign-out work runs in
							// the positive button's handler.
							new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Clears the in-memory user and the stored username and
									// password at once, on the UI thread. The sign-out call runs
									// later in SignOutTask, and the menu is refreshed without
									// waiting for it: by MainActivity, else by a reload here.
									account.user = null;
									context.accountManager.setUsername(account, null);
									context.accountManager.setPassword(account, null);

									new SignOutTask().execute();
									if (getActivity() instanceof MainActivity) {
										((MainActivity) getActivity()).refreshMenu();
									} else {
										loadTask = new LoadAccountTask();
										loadTask.execute();
									}
								}

							}).setNegativeButton(getString(R.string.no), null).show();

						}
					}
				});
			}
		}

		public final class AccountHeader extends i {

			public String avatarUrl;

			public AccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				if (view != null) {
					// header avatar
					SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						try {

							if (TextUtils.isEmpty(avatarUrl)) {

								if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
									com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
											.a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_dark)).a());
									builder.d_3 = false;
									imageView.setController(builder.a(imageView.getController()).c());
								} else {
									com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
											.a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_light)).a());
									builder.d_3 = false;
									imageView.setController(builder.a(imageView.getController()).c());
								}

							} else {

								com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
										.a(ImageRequestBuilder.a(Uri.parse(avatarUrl)).a());
								builder.d_3 = false;
								imageView.setController(builder.a(imageView.getController()).c());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
					TextView txt = (TextView) view.findViewById(R.id.card_header_title);
					if (txt != null) {
						txt.setText(A);
						if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
							txt.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
						} else {
							txt.setTextColor(context.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	/**
	 * Signs out through the repository off the UI thread, then clears the repository's cached
	 * account and session. It does not refresh any cards; the caller already did that.
	 */
	private final class SignOutTask extends AsyncTaskBase {
		private boolean loaded;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground() {
			// The caches are cleared only after signOut returns, whatever it returned; an
			// exception from signOut leaves both caches set.
			loaded = context.forumRepository.signOut(moduleId);
			context.forumRepository.cachedAccount = null;
			context.forumRepository.cachedSession = null;
			return null;

		}

		@Override
		protected void onPostExecute(Object result) {

			try {
				// The isAdded check returns early whether or not the fragment is still attached,
				// and nothing else runs after it.
				if (!isAdded()) {
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return;
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Holds the progress bar given at construction and sets it to GONE when the fade-out animation
	 * ends.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar pb) {
			progressBar = pb;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
}
