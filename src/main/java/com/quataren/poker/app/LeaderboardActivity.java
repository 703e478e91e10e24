/*
 * Lists players on eight paged leaderboards, one per tab, with a tab indicator over a ViewPager.
 * Each page is a LeaderboardView that asks for its own board the first time it is shown, fills its
 * list on success, and retries every two seconds after a failure until the activity finishes.
 * Tapping a row shows that user in a UserInfoDialog and, once the poker service is bound, asks the
 * service for the full profile. A ServiceConnector binds the service, and its listener routes
 * incoming messages of type 7 to the same dialog. The page last viewed is stored in default shared
 * preferences on finish and restored on the next create.
 */
package com.quataren.poker.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.dialog.UserInfoDialog;

import com.quataren.poker.R;
import com.quataren.poker.model.rpc.leaderboard.Leaderboard;
import com.quataren.poker.model.rpc.leaderboard.LeaderboardEntry;
import com.quataren.poker.model.rpc.leaderboard.LeaderboardUser;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceConnector;
import androidx.viewpager.widget.ViewPager;
import com.quataren.poker.widget.viewpagerindicator.TabPageIndicator;

import app.client.state.LoginStore;

import app.data.remote.Callbacks;
import api.LeaderboardRequests;

import java.util.ArrayList;

import packet.ChatMessage2;

import app.net.BaseConnectionListener;

import app.wire.Message2;

import app.support.AnalyticsEvent;

import adapter.LeaderboardAdapter;
import adapter.ListPagerAdapter;

public class LeaderboardActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	// Leaderboard types in the order their tabs are shown
	private static final int[] tabOrder = { 0, 1, 2, 4, 3, 5, 7, 6 };
	
	private ArrayList leaderboardViews;
	private UserInfoDialog userRequester;
	private PokerService service;
	private ServiceListener serviceListener;
	private ServiceConnector serviceConnector;
	private ViewPager viewPager;
	
	/**
	 * Stored in serviceListener, handed to the ServiceConnector, and added to the service again in
	 * onResume once one is bound.
	 */
	final class ServiceListener extends BaseConnectionListener {

		public ServiceListener() {
			super(LeaderboardActivity.this);
		}
		
		@Override
		public void onConnected() {
		}
		
		@Override
		public void onMessage(Message2 message) {
			super.onMessage(message);
			
			switch (message.getType()) {
				case 7: {
					// The message is cast to ChatMessage2 and shown through the lazily made
					// dialog, with false passed as the second argument.
					getUserRequester().showProfileDelayed((ChatMessage2) message, false);
					break;
				}
				default: {
				}
			}
		}
		
		@Override
		public void onServiceBound(PokerService pokerService) {
			super.onServiceBound(pokerService);
			// Keeps the bound service so that item clicks can request profiles and onResume can
			// register the listener.
			service = pokerService;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		
		ArrayList views = leaderboardViews;
		int i = 0;
		int viewsSize = views.size();
		
		// Marking every page finished stops any failure retry still queued on its handler from
		// sending another request.
		for (; i < viewsSize; i++) {
			((LeaderboardView) views.get(i)).markFinished();
		}
		
		int currentItem = viewPager.getCurrentItem();
		// commit writes the preference before returning, so the next onCreate reads the page index
		// saved here.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("leaderboard_index", currentItem).commit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leaderboard);
		getGetChipsButton().setTextEnabled(true);

		// The stored alias is handed to each view's init as its locale value, which load uses only
		// for type 1, where it is passed to requestCountry.
		String userAlias = LoginStore.getInstance().getAlias(this);
		final ArrayList views = new ArrayList();
		int[] types = tabOrder;
		
		// Views are inflated before init runs, so each one's list and loading view already exist
		// when init sets the click listener.
		for (int i : types) {
			LeaderboardView leaderboardView = (LeaderboardView) getLayoutInflater().inflate(R.layout.leaderboard_view, null);

			leaderboardView.init(i, userAlias, this);	
			views.add(leaderboardView);
		}
		
		this.leaderboardViews = views;
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new ListPagerAdapter(this, views) {
			@Override
			public CharSequence getPageTitle(int i) {
				return LeaderboardActivity.this.getString(((LeaderboardView) getItem(i)).getName());
			}

			@Override
			public View createView(int i, View convertView) {
				// Pages are prebuilt and never recycled: the view for position i is returned as is
				// and convertView is ignored.
				return (View) getItem(i);
			}
		});
		
		this.viewPager = viewPager;
		crossPromo.trackEvent(AnalyticsEvent.leaderboard_screen_shown.getValue());
		TabPageIndicator pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int i) {
			}

			@Override
			public void onPageSelected(int i) {
				((LeaderboardView) views.get(i)).load();
			}

			@Override
			public void onPageScrolled(int i, float d, int x) {
			}
		});
		pageIndicator.setViewPager(viewPager);
		
		int index = PreferenceManager.getDefaultSharedPreferences(this).getInt("leaderboard_index", 0);
		
		// A stored index outside the page range falls back to the first page; for example a saved
		// 9 with 8 views becomes 0.
		if (index < 0 || index > views.size() - 1) {
			index = 0;
		}
		
		pageIndicator.setCurrentItem(index);
		((LeaderboardView) views.get(index)).load();
		this.serviceListener = new ServiceListener();
		// The connector is created last, so service stays null until onServiceBound runs, and item
		// clicks until then show the user without sending a profile request.
		this.serviceConnector = new ServiceConnector(this, serviceListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ServiceConnector connector = this.serviceConnector;
		
		if (connector != null) {
			connector.unbind();
		}
	}
	
	@Override
	public void onItemClick(AdapterView adapterView, View view, int i, long l) {
		// The row's user is shown at once from the leaderboard data, and the profile request
		// follows only when a service is bound.
		LeaderboardUser user = ((LeaderboardEntry) adapterView.getItemAtPosition(i)).getUser();
		
		getUserRequester().showLeaderboardUser(user);
		
		if (service != null) {
			service.sendProfileRequest(user.getUserId());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Adds the listener only when a service has already been bound.
		if (service != null) {
			service.addListener(serviceListener);
		}
	}
	
	/**
	 * Creates the dialog on first use and reuses it for both row taps and service messages.
	 */
	public UserInfoDialog getUserRequester() {
		if (userRequester == null) {
			userRequester = new UserInfoDialog(this, null);
		}
		
		return userRequester;
	}
	
	public static class LeaderboardView extends FrameLayout implements Callbacks.ProductsCallback {
		
		/**
		 * Created on the thread that builds the view, so the posts from showLeaderboard and
		 * onFailure change the list and loading view on that thread, whichever thread the callback
		 * comes from.
		 */
		private Handler handler = new Handler();
		private int tabType;
		private String locale;
		private View loadingView;
		/**
		 * Set when a request is sent so that repeated load calls do nothing; onFailure clears it
		 * right before it schedules a retry.
		 */
		private boolean requested;
		/**
		 * Once set by markFinished, any failure callback that comes later does not schedule a
		 * retry.
		 */
		private boolean finished;
		private AdapterView.OnItemClickListener itemClickListener;
		private ListView listView;
		private LeaderboardAdapter adapter;
		
		public LeaderboardView(Context context, AttributeSet attrSet, int style) {
			super(context, attrSet, style);
		}
		
		public LeaderboardView(Context context, AttributeSet attrSet) {
			super(context, attrSet);
		}
		
		public void init(int tabType, String locale, AdapterView.OnItemClickListener itemClickListener) {
			this.tabType = tabType;
			this.locale = locale;
			this.itemClickListener = itemClickListener;
			
			// onFinishInflate ran during inflation, when the listener was still null, so the
			// listener has to be attached here once init provides it.
			if (listView != null) {
				listView.setOnItemClickListener(itemClickListener);
			}
		}
		
		/**
		 * requested stays true after a success; only onFailure clears it.
		 */
		public void load() {
			if (requested) {
				return;
			}
			
			requested = true;
			loadingView.setVisibility(View.VISIBLE);
			
			// Types 0 and 1 ask for the global and country boards, and types 2 to 7 each send
			// requestRegion with their own code. Any other value sends no request but still leaves
			// requested set and the loading view visible.
			switch (this.tabType) {
				case 0: {
					LeaderboardRequests.requestGlobal(this);
					break;
				}
				case 1: {
					LeaderboardRequests.requestCountry(locale, this);
					break;
				}
				case 2: {
					LeaderboardRequests.requestRegion(1002, this);
					break;
				}
				case 3: {
					LeaderboardRequests.requestRegion(1005, this);
					break;
				}
				case 4: {
					LeaderboardRequests.requestRegion(1003, this);
					break;
				}
				case 5: {
					LeaderboardRequests.requestRegion(1004, this);
					break;
				}
				case 6: {
					LeaderboardRequests.requestRegion(1006, this);
					break;
				}
				case 7: {
					LeaderboardRequests.requestRegion(1007, this);
				}
			}
		}
		
		/**
		 * Returns a string resource id used as the tab title; an unknown type gets the empty
		 * string resource.
		 */
		public int getName() {
			switch (this.tabType) {
				case 0: {
					return R.string.leaderboard_global;
				}
				case 1: {
					return R.string.leaderboard_user_country;
				}
				case 2: {
					return R.string.leaderboard_europe;
				}
				case 3: {
					return R.string.leaderboard_asia;
				}
				case 4: {
					return R.string.leaderboard_north_america;
				}
				case 5: {
					return R.string.leaderboard_south_america;
				}
				case 6: {
					return R.string.leaderboard_africa;
				}
				case 7: {
					return R.string.leaderboard_oceania;
				}
				default: {
					return R.string.empty_string;
				}
			}
		}
		
		public void markFinished() {
			this.finished = true;
		}
		
		public void showLeaderboard(final Leaderboard leaderboard) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (leaderboard == null) {
						onFailure();
					} else {
						// The adapter is cleared and refilled in entry order, so a repeat result
						// replaces the list instead of adding to it.
						adapter.clear();
						ArrayList entries = leaderboard.getEntries();
						int i = 0;
						int entriesSize = entries.size();
						
						for (; i < entriesSize; i++) {
							LeaderboardEntry entry = (LeaderboardEntry) entries.get(i);
							adapter.add(entry);
						}
						
						adapter.notifyDataSetChanged();
						// The loading view is hidden only on success; a null leaderboard goes down
						// the failure path and keeps it visible until a retry succeeds.
						loadingView.setVisibility(View.GONE);
					}
				}
			});
		}
		
		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
			this.adapter = new LeaderboardAdapter(this.getContext());
			ListView view = (ListView) findViewById(R.id.list_view);
			view.setAdapter(this.adapter);
			view.setOnItemClickListener(this.itemClickListener);
			this.listView = view;
			this.loadingView = findViewById(R.id.loading_view);
		}
		
		@Override
		public void onResult(Object object) {
			// A result that is not a Leaderboard fails the cast here. A null one is passed on and
			// treated as a failure in showLeaderboard.
			showLeaderboard((Leaderboard) object);
		}
		
		@Override
		public void onFailure() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked on the handler thread, so a finish that happens before this runs
					// still stops the retry.
					if (finished) {
						return;
					}
					
					// requested has to be cleared first; otherwise the delayed load would return
					// at once and no new request would be sent.
					requested = false;
					// Retries after 2000 ms, and load shows the loading view again. A later
					// failure repeats the cycle until a load succeeds or markFinished is called.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							load();
						}
					}, 2000L);
				}
			});
		}
	}
}
