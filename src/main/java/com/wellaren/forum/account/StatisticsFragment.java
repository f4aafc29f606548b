/*
 * Shows a forum account's statistics as a single card with one row per available counter. After
 * the activity is created, it reads the account id from the fragment arguments, hides the card and
 * the empty view, and starts StatisticsLoadTask. The task fetches the statistics in the
 * background, turns every non-null counter into a labelled, number-formatted StatisticsItem, and
 * hands the list to StatisticsListCard, which renders each item as a clickable row. The refresh
 * menu item and activity result code 111 start a new load. A theme value of "DARK" switches the
 * fragment, row and header styling to dark variants.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.Toast;

import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.StatisticsItem;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.util.AsyncTaskBase;
import com.azhar.dream.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class StatisticsFragment extends
		android.support.v4.app.Fragment {

	protected ApplicationContext app;
	private TextView emptyView;
	private CardViewNative statisticsCard;
	protected long moduleId;
	private ForumAccount module;
	private StatisticsLoadTask statisticsTask;
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		app = (ApplicationContext) getActivity().getApplicationContext();

	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Only the exact string "DARK" picks the dark layout; any other theme value falls back to
		// the light one.
		if (this.app.settings.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fragment must be created with an arguments Bundle; if the id key is absent,
		// Bundle.getLong yields 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		// The account is kept so the background load can check whether its info has been fetched
		// yet.
		module = app.forumRepository.getAccount(moduleId);
		
		// Statistics card, hidden until loaded
		statisticsCard = (CardViewNative) getActivity().findViewById(
				R.id.card_statistics_stats);
		// Both views are looked up through the activity, so these ids must exist in the activity's
		// view hierarchy once the fragment view is attached.
		statisticsCard.setVisibility(View.GONE);

		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		statisticsTask = new StatisticsLoadTask();
		statisticsTask.execute();
	}

	public final class StatisticsListCard extends a_2 {

		/**
		 * Must be assigned before c() runs, because c() iterates it without a null check;
		 * onPostExecute sets it right after construction.
		 */
		List<StatisticsItem> items;

		private List<a_2.c> rows;

		public StatisticsListCard(Context context) {
			super(context);
		}

		@Override
		protected i a() {
			StatisticsHeaderCard header = new StatisticsHeaderCard(m());
			header.a(getString(R.string.statistics));
			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<a_2.c> c() {
			// The row list is rebuilt on every call, with one row per item in the same order as
			// items, all using the same list icon.
			rows = new ArrayList<a_2.c>();

			for (StatisticsItem item : items) {
				StatisticsRowCard row = new StatisticsRowCard(this);
				row.label = item.label;
				row.value = item.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}

			return rows;
		}

		@Override
		public int d() {
			if (StatisticsFragment.this.app.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		/**
		 * Fills one statistics row.
		 */
		@Override
		public View a(a_2.c card, View view) {

			TextView row_label = (TextView) view.findViewById(R.id.row_label);
			TextView row_value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			StatisticsRowCard row = (StatisticsRowCard) card;

			row_label.setText(row.label);
			
			// Values longer than 20 characters keep their first 19 characters plus "...". For
			// example, a 25-character value displays as 22 characters, while a value of exactly 20
			// shows in full. Clicking the row still shows the whole value in a toast.
			if (row.value.length() > 20) {
				row_value.setText(row.value.substring(0,19) + "...");
			} else {
				row_value.setText(row.value);
			}

			icon.setImageResource(row.iconRes);
			// Applies a fixed tint with alpha 200 of 255, so the grey icon keeps the same colour
			// under both themes.
			icon.setColorFilter(Color.argb(200,  60,  178, 239));

			return view;
		}

		/**
		 * Sub class with specific info
		 */
		public final class StatisticsRowCard extends a_2.a_3 {
			public String label;
			public String value;
			public int iconRes;

			public StatisticsRowCard(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);

				// Show the full value on click
				a(new a_2.d() {
					@Override
					public void a(a_2.c card) {
						// The listener receives the clicked row, so the full, untruncated value is
						// read from it and shown with the application context.
						StatisticsRowCard row = (StatisticsRowCard) card;
						Toast.makeText(StatisticsFragment.this.app,
								row.value,
								Toast.LENGTH_LONG).show();
					}
				});

			}

		}

		/**
		 * This class provides a simple header card with title.
		 * 
		 */
		public final class StatisticsHeaderCard extends i {

			public String iconUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void a(View view) {

				if (view == null)
					return;

				// Set icon
				SimpleDraweeView icon = (SimpleDraweeView) view
						.findViewById(R.id.card_header_ico);
				if (icon != null) {
					// A null or empty URL hides the icon view instead of leaving an empty
					// placeholder.
					if (TextUtils.isEmpty(iconUrl)) {
						icon.setVisibility(View.GONE);
					} else {
						try {
							com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
									.a(ImageRequestBuilder.a(Uri.parse(iconUrl)).a());
							builder.d_3 = false;
							icon.setController(builder.a(icon.getController()).c());
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
				}

				// Set title
				TextView title = (TextView) view
						.findViewById(R.id.card_header_title);
				if (title != null) {
					title.setText(A);
					if (StatisticsFragment.this.app.settings.theme.PrimaryBgColor.equals("DARK")) {
						title.setTextColor(StatisticsFragment.this.app.getResources().getColor(R.color.theme_dark_title));
					} else {
						title.setTextColor(StatisticsFragment.this.app.getResources().getColor(R.color.theme_light_title));
					}
				}
			}
		}

	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		try {
			final MenuItem refreshButton = menu
					.findItem(R.id.menu_refresh);

			// If the action bar colour string is not a valid colour, parseColor throws; the catch
			// then logs it and the refresh item keeps its icon from the menu resource.
			int contrastColor = ColorUtils.getContrastColor(Color.parseColor(app.settings.theme.ActionBarBgColor));
			if (contrastColor == Color.WHITE) {

				refreshButton.setIcon(R.drawable.ic_refresh_white_24dp);

			} else {
				refreshButton.setIcon(R.drawable.ic_refresh_black_24dp);
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Hides the progress bar only after its fade-out animation ends, so it does not disappear
	 * abruptly.
	 */
	final class ProgressFadeListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressFadeListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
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

	private final class StatisticsLoadTask extends AsyncTaskBase {

		@Override
	    protected final Object doInBackground() {
			return loadStatistics();
		}

		@Override
		protected final void onPostExecute(final Object result) {
			final ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>) result;
			// The task can finish after the fragment is detached, when getString and getActivity
			// are no longer usable, so the result is dropped.
			if (!isAdded()) {
				return;
			}

			// A null result (an exception in loadStatistics), an unsuccessful result or missing
			// data all lead to the empty view. A toast appears only when the service supplied a
			// non-empty message.
			if (serviceResult == null || !serviceResult.success || serviceResult.data == null) {
				// Loading failed for some reason
				statisticsCard.setVisibility(View.GONE);
				
				emptyView.setVisibility(View.VISIBLE);
				
				if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
					Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
				}
			} else {

				// DecimalFormat with the default locale adds grouping separators; for example,
				// 1234567 becomes "1,234,567" in an English locale.
				DecimalFormat formatter = new DecimalFormat();
				List<StatisticsItem> items = new ArrayList<StatisticsItem>();
				// Each counter is optional and a null is simply skipped. Rows always appear in
				// this order: threads, posts, members, active members, online, guests.
				if (serviceResult.data.totalThreads != null) {
					StatisticsItem item = new StatisticsItem(); 
					item.label = getString(R.string.total_threads);
					item.value = formatter.format(serviceResult.data.totalThreads);
					items.add(item);
				}
				if (serviceResult.data.totalPosts != null) {
					StatisticsItem item = new StatisticsItem(); 
					item.label = getString(R.string.total_posts);
					item.value = formatter.format(serviceResult.data.totalPosts);
					items.add(item);
				}
				if (serviceResult.data.totalMembers != null) {
					StatisticsItem item = new StatisticsItem(); 
					item.label = getString(R.string.total_members);
					item.value = formatter.format(serviceResult.data.totalMembers);
					items.add(item);
				}
				if (serviceResult.data.activeMembers != null) {
					StatisticsItem item = new StatisticsItem(); 
					item.label = getString(R.string.active_members);
					item.value = formatter.format(serviceResult.data.activeMembers);
					items.add(item);
				}
				if (serviceResult.data.totalOnline != null) {
					StatisticsItem item = new StatisticsItem(); 
					item.label = getString(R.string.total_online);
					item.value = formatter.format(serviceResult.data.totalOnline);
					items.add(item);
				}
				if (serviceResult.data.guestOnline != null) {
					StatisticsItem item = new StatisticsItem(); 
					item.label = getString(R.string.guest_online);
					item.value = formatter.format(serviceResult.data.guestOnline);
					items.add(item);
				}

				// If every counter was null, the empty view is shown even though the request
				// succeeded.
				if (items.size() > 0) {
					// Build the statistics card
					StatisticsListCard listCard = new StatisticsListCard(app);
					listCard.items = items;
					// The list card is built with its items already set, because c() reads them.
					listCard.A();

					// Set the card, or replace the one already shown
					if (statisticsCard.getCard() == null) {
						statisticsCard.setCard(listCard);
					} else {
						statisticsCard.a(listCard);
					}
					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statisticsCard.setVisibility(View.GONE);
					
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			// The progress bar fades out after both success and failure; getView is checked
			// because the view may already be gone.
			try {
				if (StatisticsFragment.this.getView() != null) {
					ProgressBar progressView = (ProgressBar) StatisticsFragment.this.getView().findViewById(R.id.progress);
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					animation.setAnimationListener(new ProgressFadeListener(progressView));
					progressView.startAnimation(animation);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onPreExecute() {
			try {
				// Shows the spinner before each load, including refreshes; a failure here is only
				// logged and the load still runs.
				ProgressBar progressView = (ProgressBar) StatisticsFragment.this.getView().findViewById(R.id.progress);
				progressView.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {
			
		}
		
		private ServiceResult<ForumStatistics> loadStatistics() {
			try {
				
				// Account settings are refreshed first, on the same background thread, when the
				// account's info has not been loaded. Statistics are fetched only after that.
				if (module.info == null) {
					app.forumRepository.refreshSettings(moduleId);
				}
				
				return app.forumRepository.getStatistics(moduleId);
			} catch (Exception ex) {
				// Any exception becomes a null result, which onPostExecute handles as a failed
				// load.
				ErrorLogger.log(ex);
				return null;
			}
		}
		
	}
	
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new task starts only when none exists or the previous one has finished, so
			// repeated taps during a load do not start overlapping loads.
			if (statisticsTask == null || statisticsTask.status == AsyncTaskBase.TaskStatus.FINISHED) {
				statisticsTask = new StatisticsLoadTask();
				statisticsTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		// Request code 111 always reloads, regardless of the result code and of whether a load is
		// already running.
		case 111:
			statisticsTask = new StatisticsLoadTask();
			statisticsTask.execute();
			break;
		}
	}

}
