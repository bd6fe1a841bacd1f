/*
 * Draws a grey full ring and, on top of it, a red arc whose sweep is progress out of max.
 * setProgress caps the value and redraws.
 */
package com.dorlevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress grows. WaitAnimActivity counts up to
 * 320 ticks (about 8 s), which is the full circle.
 */
public class CircularSeekBar extends View {

	private int max = 320;
	private int progress = 0;
	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float width = 8 * getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(width);
		ringPaint.setColor(Color.parseColor("#dddddd"));
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(width);
		arcPaint.setColor(Color.parseColor("#ee4136"));
	}

	public void setProgress(int progress) {
		// Only the upper end is capped: 400 becomes 320, a full circle.
		this.progress = Math.min(progress, max);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The oval is the largest centered square, inset by half the stroke width so the stroke
		// stays inside the view. With density 1 the stroke is 8 and half of it is 4, so a 200x100
		// view gives an oval from 54,4 to 146,96.
		float half = ringPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
				(getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
		canvas.drawOval(oval, ringPaint);
		// Starting at -90 degrees puts the arc's start at the top; progress 80 of 320 sweeps 90
		// degrees, a clockwise quarter.
		canvas.drawArc(oval, -90, 360f * progress / max, false, arcPaint);
	}
}
