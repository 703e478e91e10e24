/*
 * A tappable overlay that fades in a text summary of a blackjack round and fades or snaps out
 * again. showResult turns each hand's outcome and bet into a localized line, adding a bold
 * numbered header when there is more than one hand, and passes the text to showText. hide either
 * fades over 400 ms or hides at once, and a tap hides it at once.
 */
package com.quataren.blackjack;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.poker.R;

import java.util.ArrayList;

import app.protocol.BlackjackResult;

import app.support.NumberFormatter;

public class BlackjackResultView extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that creates the
	 * view; hide removes any pending hideRunnable from it.
	 */
	private Handler handler = new Handler();
	
	private TextView resultText;
	
	private Runnable hideRunnable = new Runnable() {
		public void run() {
			hide(false);
		}
	};
	
	public BlackjackResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}
	
	public BlackjackResultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}
	
	private String describeHand(BlackjackResult.HandResult hand) {
		long winnings = hand.getBet();
		int stringId;
		switch (hand.getResult()) {
		case 0: // not over yet
			stringId = R.string.blackjack_result_not_over_yet;
			break;
		case 1: // lost
			stringId = R.string.blackjack_result_lost_format;
			break;
		case 2: // push
			stringId = R.string.blackjack_result_push;
			break;
		case 3: // won
			stringId = R.string.blackjack_result_won_format;
			break;
		case 4: // won with blackjack, pays 3:2
			stringId = R.string.blackjack_result_won_with_blackjack_format;
			// Multiplying a long by 1.5 with a compound assignment truncates back to a long, so a
			// bet of 25 shows 37.
			winnings *= 1.5;
			break;
		default:
			stringId = R.string.blackjack_result_unknown;
			break;
		}
		return getContext().getString(stringId, NumberFormatter.getInstance().format(winnings, 1));
	}
	
	private void setup() {
		// Starts invisible at runtime but stays visible in the layout editor preview.
		if (!isInEditMode()) {
			hide(true);
		}
		
		setOnClickListener(this);
	}
	
	/**
	 * With immediately false, the view stays visible during the fade and becomes INVISIBLE only
	 * when the animation ends.
	 */
	public void hide(boolean immediately) {
		handler.removeCallbacks(hideRunnable);
		if (immediately) {
			setVisibility(View.INVISIBLE);
			return;
		}
		
		Animation anim = new AlphaAnimation(1, 0);
		anim.setDuration(400);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(INVISIBLE);
			}
		});
		startAnimation(anim);
	}
	
	/**
	 * resultText is found in onFinishInflate, so this needs the view to be fully inflated.
	 */
	public void showText(CharSequence text) {
		resultText.setText(text);
		
		setVisibility(VISIBLE);
		
		Animation anim = new AlphaAnimation(0, 1);
		anim.setDuration(400);
		startAnimation(anim);
	}
	
	public void showResult(BlackjackResult result) {
		Context context = getContext();
		final ArrayList<BlackjackResult.HandResult> handResults = result.getHands();
		
		final SpannableStringBuilder b = new SpannableStringBuilder();
		
		// A single hand gets no header, and an empty hand list skips the loop and shows empty
		// text.
		if (handResults.size() == 1) {
			b.append(describeHand(handResults.get(0)));
			
		} else {
			final int totalHands = result.getHands().size();
			final String handHeader = context.getString(R.string.blackjack_result_hand_format);
			int handIndex = 1;
			
			for (BlackjackResult.HandResult handResult : result.getHands()) {
				final int startIndex = b.length();
				
				// handIndex is 1-based. With three hands the text has three lines, each starting
				// with a bold header, and there is no newline after the last.
				b.append(String.format(handHeader, handIndex));
				b.setSpan(new StyleSpan(Typeface.BOLD), startIndex, b.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				b.append(" ").append(describeHand(handResult));
				if (handIndex != totalHands) {
					b.append("\n");
				}
				
				handIndex++;
			}
		}
		
		showText(b);
	}
	
	@Override
	public void onClick(View v) {
		hide(true);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		resultText = (TextView) findViewById(R.id.txt_result);
	}
	
}
