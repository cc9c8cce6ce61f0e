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
 * the top, and the percentage in the middle. With style FILL the progress is a filled sector.
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	private int mRoundColor;
	private int mRoundProgressColor;
	private int mTextColor;
	private float mTextSize;
	private float mRoundWidth;
	private int mMax;
	private int mProgress;
	private boolean mTextIsDisplayable;
	private int mStyle;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		mRoundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xffdddddd);
		mRoundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xff5791dc);
		mTextColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xff5791dc);
		mTextSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * density);
		mRoundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
		mMax = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		mTextIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		mStyle = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float radius = Math.min(centerX, centerY) - mRoundWidth / 2;
		if (radius <= 0) {
			return;
		}

		// the ring
		mPaint.setColor(mRoundColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		canvas.drawCircle(centerX, centerY, radius, mPaint);

		// the progress
		mOval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		float sweep = mMax > 0 ? 360f * mProgress / mMax : 0;
		mPaint.setColor(mRoundProgressColor);
		if (mStyle == FILL) {
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (mProgress != 0) {
				canvas.drawArc(mOval, -90, sweep, true, mPaint);
			}
		} else {
			canvas.drawArc(mOval, -90, sweep, false, mPaint);
		}

		// the percentage
		int percent = mMax > 0 ? (int) (100L * mProgress / mMax) : 0;
		if (mTextIsDisplayable && mStyle == STROKE) {
			mPaint.setStrokeWidth(0);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			String text = percent + "%";
			float textWidth = mPaint.measureText(text);
			canvas.drawText(text, centerX - textWidth / 2, centerY + mTextSize / 2 - mPaint.descent() / 2, mPaint);
		}
	}

	/**
	 * Width of the ring in px.
	 */
	public void setWidth(int width) {
		mRoundWidth = width;
		postInvalidate();
	}

	public synchronized int getMax() {
		return mMax;
	}

	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		mMax = max;
		if (mProgress > max) {
			mProgress = max;
		}
		postInvalidate();
	}

	public synchronized int getProgress() {
		return mProgress;
	}

	/**
	 * Clamped to 0..max. Callable from any thread.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > mMax) {
			progress = mMax;
		}
		mProgress = progress;
		postInvalidate();
	}
}
