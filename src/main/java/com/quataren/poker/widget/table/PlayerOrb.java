/*
 * Draws a player's avatar clipped to a circle inside a ring. On top it draws either a countdown
 * arc for the progress value or, while acting with no progress, a pulsing full circle that keeps
 * requesting new frames. Geometry for the clip, ring and arc comes from the width in
 * updateGeometry, which reruns after inflation and whenever the size changes. drawChild paints the
 * avatar through the clip path, and paints the ring and overlays during the pass for any other
 * child. If clipping throws, it switches permanently to a shrunken, unclipped avatar.
 */
package com.quataren.poker.widget.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.quataren.poker.R;
import com.quataren.poker.widget.AvatarImageView;

import app.support.DeviceUtils;

/**
 * The circular icon representing a player playing a hand.
 */
public class PlayerOrb extends FrameLayout {
    /**
     * Passed to the avatar's setMirror. In the clip fallback it selects the right margin instead
     * of the left.
     */
    private boolean mirror;
    private boolean acting = false;
    private int center, radius;
    private float progress, strokeMargin, strokeWidth;
    /**
     * Cleared for good the first time clipPath throws while drawing the avatar.
     */
    private boolean useClipPath = true;

    private AvatarImageView avatar;

    private final Path clipPath   = new Path();
    private final Path ringPath   = new Path();
    private final Paint ringPaint = new Paint();
    private final Paint progressPaint  = new Paint();

    private final RectF progressBounds = new RectF();

    private final Interpolator accelerate = new AccelerateInterpolator();
    private final Interpolator decelerate = new DecelerateInterpolator();

    public PlayerOrb(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init();
    }

  public PlayerOrb(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
  }

  private void init() {
      if (isInEditMode()) {
          return;
      }

      DeviceUtils.setSoftwareLayer(this);

      strokeWidth = this.getContext().getResources().getDimension(R.dimen.player_strokeWidth);
      strokeMargin = this.getContext().getResources().getDimension(R.dimen.player_strokeMargin);
  }

  private void updateGeometry() {
      // Both insets are twice strokeMargin, and the clip circle's radius is one pixel larger than
      // the ring's. Example: width 100 and strokeMargin 4 give center 50, ring radius 42 and clip
      // radius 43.
      float strokeSize = strokeMargin * 2.0f;
      int lw = getWidth()  / 2;
      int lh = getWidth() / 2;

      clipPath.reset();
      clipPath.addCircle(lw, lh, lw - (strokeSize - 1.0f),   Path.Direction.CW);

      ringPath.reset();
      ringPath.addCircle(lw, lh, lw - strokeSize, Path.Direction.CW);

      progressBounds.set(strokeSize, strokeSize, getWidth() - strokeSize, getWidth() - strokeSize);

      center = lw;
      radius = (int) (lw - strokeSize);
  }

  public void setAvatar(int profileId, long fbAvatarId) {
      if (fbAvatarId != 0) {
          avatar.setFbAvatar(fbAvatarId);
      } else {
          avatar.setAvatar(profileId);
      }
  }

  /**
   * Blends linearly from 0x5bc504 at f=0, the progress paint's starting color, to 0xc55404 at f=1.
   * Blue stays fixed at 4 and alpha is a*255. Example: f=0.25 gives red 117 and green 168.
   */
  private static final int packColor(float f, float a) {
      int r = (int) ((197 * f) + (91 * (1-f)));
      int g = (int) ((84 * f) + (197 * (1-f)));
      int b = 4;
      int al = (int) (a * 255);

      return (al << 24) | (r << 16) | (g << 8) | b;
  }


  private long    pulseStart;

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    	boolean drawn;

    	// Only the avatar is clipped, and its pass returns early, so the ring and overlays are
    	// drawn only in the passes for other children.
    	if (child == avatar) {
    		if (useClipPath) {
    		    canvas.save();

    		    try {
    		    	canvas.clipPath(this.clipPath);
    		        drawn = super.drawChild(canvas, child, drawingTime);
    		    } catch (Throwable ex) {
    				// On failure this frame skips the avatar and it shrinks to 85% with a 4%
    				// margin on the mirror-dependent side. At 100 px that gives 85 px and a 3 px
    				// margin.
    				drawn = false;
    				useClipPath = false;

    				LayoutParams p = (LayoutParams) avatar.getLayoutParams();
    				p.height = (int) (p.height * 0.85f);
    				p.width  = (int) (p.width  * 0.85f);

    				if (mirror) {
    					p.rightMargin = (int) (p.width * 0.04f);
    				} else {
    					p.leftMargin = (int) (p.width * 0.04f);
    				}

    				avatar.setLayoutParams(p);
    			}

    		    canvas.restore();
    		} else {
    			drawn = super.drawChild(canvas, child, drawingTime);
    		}

    		return drawn;
    	} else {
    	    drawn = super.drawChild(canvas, child, drawingTime);
    	}

        canvas.drawCircle(center, center, radius, ringPaint);

        int degrees;

        if (progress > 0) {
            float p = progress;

            if (p > 1) {
            	p = 1;
            }

            degrees = (int) (360 * p);
            if (degrees == 45 || degrees == 135 || degrees == 225 || degrees == 315) {
                degrees += 1;
            }

            // Alpha eases in over the first tenth of progress, so p=0.05 gives
            // decelerate(0.5)=0.75. The color shifts faster near the end because accelerate
            // squares p.
            float a = (p < 0.1f) ? decelerate.getInterpolation(p / 0.1f) : 1;

            int color = packColor(accelerate.getInterpolation(p), a);
            progressPaint.setColor(color);
            // The arc starts at the current angle and sweeps the remaining part back to the top.
            // At progress 0.25 it starts at 0 (three o'clock) and sweeps 270 degrees.
            canvas.drawArc(progressBounds, degrees - 90, 360 - degrees, false, progressPaint);
        } else if (acting) {
            float a;

            long now = SystemClock.uptimeMillis();
            long delta;

            if (pulseStart == 0) {
                pulseStart = now;
            }

            delta = now - pulseStart;

            // A two-second cycle: alpha rises over the first second and falls over the next, then
            // the clock restarts with one transparent frame.
            if (delta < 1000) {
                a = decelerate.getInterpolation(delta / 1000f);
            } else if (delta < 2000) {
                a = decelerate.getInterpolation(1 - ((now - pulseStart - 1000) / 1000f));
            } else {
                a = 0;
                pulseStart = now;
            }

            int color = packColor(accelerate.getInterpolation(1.0f), a);
            progressPaint.setColor(color);

            canvas.drawCircle(center, center, radius, progressPaint);
            // Keeps requesting frames while acting, so the pulse animates without any outside
            // invalidation.
            ViewCompat.postInvalidateOnAnimation(this);
        }

        return drawn;
    }

  @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatar = (AvatarImageView) findViewById(R.id.img_avatar);
        avatar.setMirror(mirror);

        ringPaint.setColor(0xff162634);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        progressPaint.setColor(0xff5bc504);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        updateGeometry();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
       super.onSizeChanged(w, h, oldw, oldh);

        if (w == oldw && h == oldh) {
            return;
        }

        updateGeometry();
    }

    public void setActing(boolean value) {
        acting = value;
        invalidate();
    }

    public void setActive(boolean value) {
    	if (avatar != null) {
    		avatar.setAlpha(value ? 255 : 100);
    	}
    }

    public void setMirror(boolean value) {
        mirror = value;

        if (avatar != null) {
            avatar.setMirror(value);
        }

    }

    public void setProgress(float value) {
        if (value == progress) {
            return;
        }

        progress = value;

        if (progress == 0) {
            // Resetting the pulse clock makes the next acting pulse start from its fade-in.
            pulseStart = 0;
        }

        invalidate();
    }


}
