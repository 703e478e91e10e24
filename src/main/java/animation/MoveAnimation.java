package animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Moves a pot by the given offset after a short delay.
 * 
 */
public class MoveAnimation extends TranslateAnimation {
	
	/**
	 * Starts at the pot's own position, moves by x and y pixels, and stays still for 1 s before a
	 * 1.5 s slide.
	 */
	public MoveAnimation(int x, int y, AnimationListener al) {
		super(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
				x, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
				y);
		setDuration(1500);
		setStartOffset(1000);
		setAnimationListener(al);
	}

}
