/*
 * Draws a translucent overlay with a coloured dot at the screen centre and at each pot slot point
 * from PotView.getSlotPoint. It redraws about every 100 ms, so the marks follow PotView's static
 * layout values.
 */
package com.quataren.poker.widget.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * Debug view that marks the pot target points of all slots.
 */
public class PotViewHelper
extends View {

	private Paint paint = new Paint();

	public PotViewHelper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint.setColor(0xffff0000);
		// The 10 px stroke makes each drawPoint show as a large dot.
		paint.setStrokeWidth(10f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Context context = getContext();

		canvas.drawColor(0x22000000);

		paint.setColor(0xff000000);
		// The centre comes straight from PotView's static fields, which getSlotPoint fills on
		// first use.
		canvas.drawPoint(PotView.centerX, PotView.centerY, paint);

		paint.setColor(0xff0000ff);
		Point slotP = PotView.getSlotPoint(context, 4);
		canvas.drawPoint(slotP.x, slotP.y, paint);

		paint.setColor(0xff00ffff);
		slotP = PotView.getSlotPoint(context, 3);
		canvas.drawPoint(slotP.x, slotP.y, paint);

		paint.setColor(0xff00ff00);
		slotP = PotView.getSlotPoint(context, 2);
		canvas.drawPoint(slotP.x, slotP.y, paint);

		paint.setColor(0xff888888);
		slotP = PotView.getSlotPoint(context, 1);
		canvas.drawPoint(slotP.x, slotP.y, paint);

		paint.setColor(0xffff00ff);
		slotP = PotView.getSlotPoint(context, 0);
		canvas.drawPoint(slotP.x, slotP.y, paint);

		paint.setColor(0xffff0000);
		// Slot 7 is handled by getSlotPoint's default branch.
		slotP = PotView.getSlotPoint(context, 7);
		canvas.drawPoint(slotP.x, slotP.y, paint);

		paint.setColor(0xffFFFFFF);
		slotP = PotView.getSlotPoint(context, 6);
		canvas.drawPoint(slotP.x, slotP.y, paint);

		paint.setColor(0xFFFFFF00);
		slotP = PotView.getSlotPoint(context, 5);
		canvas.drawPoint(slotP.x, slotP.y, paint);

		// Schedules the next redraw after 100 ms, so drawing repeats on its own.
		postInvalidateDelayed(100);
	}

	public PotViewHelper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
}
