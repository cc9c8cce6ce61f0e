package com.calnelor.redian.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calnelor.fmyoudian.R;

import java.lang.ref.WeakReference;

/**
 * ImageView showing its picture centre-cropped into a circle (type circle, the default) or a
 * rounded rectangle (type round, corner radius borderRadius). The shape is cut with a DST_IN
 * Xfermode into a cached bitmap, rebuilt whenever the view is invalidated.
 */
public class RoundImageViewByXfermode extends ImageView {

	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;

	private int mType;
	private int mBorderRadius;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private WeakReference<Bitmap> mCache;

	public RoundImageViewByXfermode(Context context) {
		this(context, null);
	}

	public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageViewByXfermode);
		mBorderRadius = a.getDimensionPixelSize(R.styleable.RoundImageViewByXfermode_borderRadius,
				(int) (10 * context.getResources().getDisplayMetrics().density));
		mType = a.getInt(R.styleable.RoundImageViewByXfermode_type, TYPE_CIRCLE);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// a circle needs a square
		if (mType == TYPE_CIRCLE) {
			int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
			setMeasuredDimension(size, size);
		}
	}

	@Override
	public void invalidate() {
		mCache = null;
		super.invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCache = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		Drawable drawable = getDrawable();
		if (drawable == null || width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = mCache == null ? null : mCache.get();
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = createShapedBitmap(drawable, width, height);
			if (bitmap == null) {
				super.onDraw(canvas);
				return;
			}
			mCache = new WeakReference<Bitmap>(bitmap);
		}
		mPaint.setXfermode(null);
		canvas.drawBitmap(bitmap, 0, 0, mPaint);
	}

	/**
	 * Draws the drawable centre-cropped (its bounds are left untouched) and keeps only the part
	 * inside the shape.
	 */
	private Bitmap createShapedBitmap(Drawable drawable, int width, int height) {
		Rect bounds = drawable.getBounds();
		if (bounds.width() <= 0 || bounds.height() <= 0) {
			return null;
		}
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return null;
		}
		Canvas canvas = new Canvas(bitmap);
		float scale = Math.max((float) width / bounds.width(), (float) height / bounds.height());
		canvas.save();
		canvas.translate((width - bounds.width() * scale) / 2, (height - bounds.height() * scale) / 2);
		canvas.scale(scale, scale);
		canvas.translate(-bounds.left, -bounds.top);
		drawable.draw(canvas);
		canvas.restore();

		// DST_IN acts only where the source is drawn, so the shape goes in as a full-size mask
		// (transparent outside the shape) to clear the corners too
		Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(mask);
		Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (mType == TYPE_ROUND) {
			maskCanvas.drawRoundRect(new RectF(0, 0, width, height), mBorderRadius, mBorderRadius, maskPaint);
		} else {
			maskCanvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, maskPaint);
		}
		mPaint.setXfermode(mXfermode);
		canvas.drawBitmap(mask, 0, 0, mPaint);
		mPaint.setXfermode(null);
		mask.recycle();
		return bitmap;
	}
}
