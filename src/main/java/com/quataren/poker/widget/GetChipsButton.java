package com.quataren.poker.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.app.GetChipsActivity;
import com.quataren.poker.app.LobbyActivity;
import com.quataren.poker.app.MainActivity;

import app.support.AnalyticsEvent;

/**
 * A layout-based button that opens GetChipsActivity when tapped, after logging an analytics event
 * chosen by the hosting activity. After inflation it looks up a highlight, a label and an icon
 * among its children. It pulses the highlight's alpha without end while shouldAnimate is set and
 * the window is visible. Label visibility and the animate flag are kept in fields, so requests
 * made before inflation take effect once the children are found.
 */
public class GetChipsButton extends RelativeLayout implements View.OnClickListener {
	/**
	 * Fades from fully transparent to 0.65 alpha. With REVERSE repeat, each 2500 ms pass runs in
	 * the opposite direction, giving a five-second fade in and out.
	 */
	private final Animation pulseAnimation = new AlphaAnimation(0.00f, 0.65f);

	private View highlight;
	private ImageView icon;
	private TextView label;
	private boolean shouldAnimate;
	/**
	 * Remembers the requested label visibility so that onFinishInflate can apply it.
	 */
	private boolean textEnabled;

	public GetChipsButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimation();
	}

	private void initAnimation() {
		// Defaults to showing the label until setTextEnabled says otherwise.
		this.textEnabled = true;
		// Configure the pulse animation.
		pulseAnimation.setDuration(2500);
    	pulseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    	pulseAnimation.setRepeatCount(Animation.INFINITE);
    	pulseAnimation.setRepeatMode(Animation.REVERSE);
    	
    	// The button is its own click listener, so assigning another OnClickListener replaces the
    	// chips navigation.
    	this.setOnClickListener(this);
	}
	
	private void showHighlight() {
		// Does nothing until shouldAnimate is on and the highlight child has been found. The reset
		// makes each start begin from transparent.
		if (shouldAnimate && highlight != null) {
			// Start showing the highlight.
			pulseAnimation.reset();
	    	highlight.setVisibility(View.VISIBLE);	    	
	    	highlight.startAnimation(pulseAnimation);		
		}
	}

	private void hideHighlight() {
		// Returns early before inflation, when no highlight has been looked up yet.
		if (highlight == null) return;
		highlight.clearAnimation();
		highlight.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Only affects a label that is already inflated. Unlike setTextEnabled, a call made before
	 * inflation is not remembered.
	 */
	public void setBuyPearlsText() {
		if (label != null) {
			label.setText(R.string.btn_buy_black_pearls);
			label.setVisibility(View.VISIBLE);
		}
		
	}


	@Override
	public void onClick(View v) {
		// The tracked event depends on the hosting activity. Other hosts log nothing but still
		// navigate.
		Context context = getContext();
		if (context instanceof MainActivity) {
			((MainActivity)context).analytics.trackEvent(AnalyticsEvent.main_screen_get_chips_click.getValue());
		} else if (context instanceof LobbyActivity) {
			((LobbyActivity)context).analytics.trackEvent(AnalyticsEvent.table_selection_get_chips_click.getValue());
		}
		
		getContext().startActivity(new Intent(getContext(), GetChipsActivity.class));		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// In the layout editor the child lookups and the pulse are skipped.
		if (isInEditMode()) {
			return;
		}
		
		// highlight is used right away, so the inflated children must include R.id.highlight.
		highlight = findViewById(R.id.highlight);
		highlight.setVisibility(View.INVISIBLE);
		label = (TextView) findViewById(R.id.txt_get_chips);
		// Applies any label visibility requested before inflation.
		setTextEnabled(textEnabled);
		icon = (ImageView) findViewById(R.id.ic_get_chips);
		// Starts the pulse if setShouldAnimate(true) was called earlier.
		showHighlight();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		
		// The pulse runs only while the window is visible, and restarts from transparent each time
		// the window becomes visible again.
		if (visibility == View.VISIBLE) {
			showHighlight();
		} else {
			hideHighlight();
		}
		
		
	}

	/**
	 * Turning the flag off also stops the pulse and hides the highlight at once.
	 */
	public void setShouldAnimate(boolean shouldAnimate) {
		this.shouldAnimate = shouldAnimate;	
		if (shouldAnimate) {
			showHighlight();
		} else {
			hideHighlight();
		}
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden label gives up its space in the layout.
	 */
	public void setTextEnabled(boolean enabled) {
		this.textEnabled = enabled;
		if (label != null) {
			label.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}
	
	public GetChipsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimation();
	}

}
