/*
 * Shows the user's referral stats and invite code and lets the user share them. A listener on the
 * bound poker service asks for inventory on connect until referral data has arrived. An AckMessage
 * of type 29 with subtype 26 fills the views through showReferralInfo, which then fades the
 * content in over the loading view. The share button later uses the invite code, link and reward
 * text stored there, so sharing does nothing before they arrive.
 */
package com.quataren.poker.app;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceConnector;
import com.quataren.poker.widget.LoadingView;

import analytics.AnalyticsLogger;
import anim.AnimationEndListener;
import app.client.state.LoginStore;
import app.net.BaseConnectionListener;
import app.support.DeviceUtils;
import app.support.NumberFormatter;
import app.wire.Message2;
import packet.AckMessage;

import java.util.ArrayList;
import java.util.List;

public class ReferralActivity extends BaseActivity implements View.OnClickListener {
	
	final class ReferralServiceListener extends BaseConnectionListener {

		public ReferralServiceListener() {
			super(ReferralActivity.this);
		}

		@Override
		public void onConnected() {
			super.onConnected();
			
			// Once data is held, the request is skipped, so a reconnect does not fetch it again.
			if (!hasReferralData) {
				pokerService.sendInventoryRequest();
			}
		}
		
		@Override
		public void onMessage(Message2 message) {
			super.onMessage(message);

			// Type 29 replies with any other subtype are ignored.
			if (message.getType() == 29) {
				AckMessage ackMessage = (AckMessage) message;
				
				// 26 marks the referral data
				if (ackMessage.getSubtype() == 26) {
					showReferralInfo(ackMessage);
				}
			}
		}
		
		@Override
		public void onServiceBound(PokerService service) {
			super.onServiceBound(service);

			pokerService = service;
		}
	}

	private ServiceConnector serviceConnection;

	private ReferralServiceListener serviceListener;

	private PokerService pokerService;

	private View contentView;

	private LoadingView loadingView;
	
	/**
	 * Set on the first referral reply and never cleared, so later connects send no request.
	 */
	private boolean hasReferralData;
	
	private String inviteCode;
	
	private String rewardText;
	
	private String referralLink;
	
	/**
	 * The content fades in over 450 ms after a 200 ms offset while the loader fades out over 450
	 * ms after 100 ms. Fill-after keeps the loader transparent until the content fade ends, and
	 * the end listener then hides it.
	 */
	private void animateIn() {
		contentView.setVisibility(View.VISIBLE);
		
		Animation alphaIn = new AlphaAnimation(0, 1);
		alphaIn.setDuration(450);
		alphaIn.setStartOffset(200);
		
		alphaIn.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				loadingView.clearAnimation();
				loadingView.hide();
			}
		});
		
		Animation alphaOutLoading = new AlphaAnimation(1, 0);
		alphaOutLoading.setDuration(450);
		alphaOutLoading.setStartOffset(100);
		alphaOutLoading.setFillAfter(true);
		
		contentView.startAnimation(alphaIn);
		loadingView.startAnimation(alphaOutLoading);
	}
	
	private void showReferralInfo(AckMessage referralData) {
		hasReferralData = true;
		
		inviteCode = referralData.getInviteCode();
		referralLink = referralData.getReferralLink();
		
		int friendReward = referralData.getFriendReward();
		int myReward = referralData.getRewardAmount();
		int referredCount = referralData.getReferredCount();
		long earned = referralData.getEarned();
		
		NumberFormatter numberFormatter = NumberFormatter.getInstance();

		rewardText = numberFormatter.formatCount(myReward, 1);
		String friendRewardText = numberFormatter.formatCount(friendReward, 1);
		String referredCountValue = numberFormatter.formatCount(referredCount, 1);
		String earnedText = numberFormatter.formatAmount(earned);
		
		TextView txtNumReferred = (TextView) findViewById(R.id.txt_num_refered);
		// The singular string is used only for exactly one referral, so 0 and 2 take the plural
		// one.
		txtNumReferred.setText(getString(referredCount == 1 ? R.string.num_referred_sing_format : R.string.num_referred_plur_format, referredCountValue));
		
		TextView txtEarned = (TextView) findViewById(R.id.txt_earned);
		txtEarned.setText(earnedText);
		
		TextView txtInviteCode = (TextView) findViewById(R.id.txt_invite_code);
		txtInviteCode.setText(inviteCode);
		
		TextView txtInfo = (TextView) findViewById(R.id.txt_info);
		// Phones join the info parts with a space, and larger devices with a blank line.
		txtInfo.setText(getString(R.string.referral_info_format, DeviceUtils.isPhone(this) ? " " : "\n\n", friendRewardText, rewardText));
		
		animateIn();
	}
	
	private void shareReferral() {
		// An empty invite code shares nothing, and the code is also empty before any referral
		// reply.
		if (TextUtils.isEmpty(inviteCode)) {
			return;
		}
		
		String ultimateText = getString(R.string.referral_share_text_format, rewardText, inviteCode, referralLink);
		
		final List<Intent> otherShareIntents = new ArrayList<Intent>();
		
		Intent sendShareIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendShareIntent.setType("text/plain");
		sendShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, ultimateText);
		
		// One targeted send intent is built for each package that handles plain text, leaving out
		// one package by name.
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(sendShareIntent, 0);
		
		for (int i = 0; i < resInfo.size(); i++) {
			ResolveInfo info = resInfo.get(i);
			
			String packageName = info.activityInfo.packageName;
			
			if (packageName.equals("com.facebook.katana")) {
				continue;
			}
			
			Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
			targetedShareIntent.setType("text/plain");
			targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, ultimateText);
			targetedShareIntent.setPackage(packageName);
			
			otherShareIntents.add(targetedShareIntent);
		}
		
		if (otherShareIntents.isEmpty()) {
			return;
		}
		
		// The first targeted intent seeds the chooser and the rest are offered as initial intents,
		// so with three targets one is the base and two are extras.
		Intent intent = otherShareIntents.remove(0);

		Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.btn_share_other));
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, otherShareIntents.toArray(new Parcelable[otherShareIntents.size()]));

		startActivity(chooser);
		
		// Logged once the chooser starts, whether or not the user then picks a target.
		AnalyticsLogger.logShare(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the share button is wired to this handler.
		switch (v.getId()) {
		case R.id.btn_share_other:
			shareReferral();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_referral);
		
		contentView = findViewById(R.id.content);
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		
		contentView.setVisibility(View.INVISIBLE);
		
		View btnShareOther = findViewById(R.id.btn_share_other);
		btnShareOther.setOnClickListener(this);
		
		TextView txtName = (TextView) findViewById(R.id.txt_name);
		txtName.setText(LoginStore.getInstance().getAlias(this));

		serviceListener = new ReferralServiceListener();
		serviceConnection = new ServiceConnector(this, serviceListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (serviceConnection != null) {
			serviceConnection.unbind();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Registers the listener again when the screen returns, but only once the service is
		// bound.
		if (pokerService != null) {
			pokerService.addListener(serviceListener);
		}
	}
}
