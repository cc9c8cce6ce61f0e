/*
 * Draws a full ring of stroke width mRoundWidth, then an arc over it that starts at 12 o'clock.
 * The arc sweeps the fraction mProgress / mMax of a full turn. Colours, width (default 5dp) and
 * max (default 100) come from the RoundProgressBar styleable attributes. The setters change these
 * values later and redraw.
 */
package com.calnelor.redian.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calnelor.fmyoudian.R;

/**
 * Ring progress bar: a full ring in roundColor with the progress drawn over it clockwise from
 * the top.
 */
public class RoundProgressBar extends View {

	/**
	 * Stroke style is set in the constructor; width and colour are set again on each draw.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	private int mRoundColor;
	private int mRoundProgressColor;
	private float mRoundWidth;
	private int mMax;
	private int mProgress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		mRoundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xffdddddd);
		mRoundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xff5791dc);
		mRoundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth,
				5 * context.getResources().getDisplayMetrics().density);
		mMax = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		a.recycle();
		mPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Subtracts half the stroke so the stroke stays inside the view. A 100x100 view with width
		// 10 gives radius 45, so the stroke spans 40 to 50 from the centre.
		float radius = Math.min(centerX, centerY) - mRoundWidth / 2;
		// If the view is too small for the stroke, nothing is drawn.
		if (radius <= 0) {
			return;
		}
		mPaint.setStrokeWidth(mRoundWidth);

		// the ring
		mPaint.setColor(mRoundColor);
		canvas.drawCircle(centerX, centerY, radius, mPaint);

		// the progress
		mOval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		mPaint.setColor(mRoundProgressColor);
		// -90 starts the arc at the top; progress 30 of 100 sweeps 360 * 30 / 100 = 108 degrees
		// clockwise.
		canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
	}

	/**
	 * Width of the ring in px.
	 */
	public void setWidth(int width) {
		mRoundWidth = width;
		invalidate();
	}

	public void setMax(int max) {
		mMax = max;
		invalidate();
	}

	/**
	 * Clamped to 0..max.
	 */
	public void setProgress(int progress) {
		// For example, with max 100 a value of 150 stores 100 and a value of -5 stores 0.
		mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}
}
