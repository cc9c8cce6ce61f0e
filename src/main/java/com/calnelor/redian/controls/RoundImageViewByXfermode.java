/*
 * Draws the ImageView's drawable as a centre-cropped circle. onDraw reuses a bitmap held through a
 * WeakReference. It rebuilds that bitmap with createShapedBitmap when the reference has been
 * cleared, collected or recycled. invalidate() and size changes clear the reference, so a redraw
 * request produces a fresh shape. The drawable is first painted to cover the whole view, then
 * masked with a DST_IN circle through the shared mPaint.
 */
package com.calnelor.redian.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * ImageView showing its picture centre-cropped into a circle. The shape is cut with a DST_IN
 * Xfermode into a cached bitmap, rebuilt whenever the view is invalidated.
 */
public class RoundImageViewByXfermode extends ImageView {

	/**
	 * Shared by the final draw and the masking step; the Xfermode is set on it only while the mask
	 * is drawn.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	/**
	 * Weak, so the GC may reclaim the shaped bitmap; onDraw then builds it again.
	 */
	private WeakReference<Bitmap> mCache;

	public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// a circle needs a square
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		// For example, a measured 200x120 becomes 120x120.
		setMeasuredDimension(size, size);
	}

	@Override
	public void invalidate() {
		// Every invalidate() call drops the cached shape, so the next draw rebuilds it from the
		// current drawable.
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
		// With no image or no size yet, the plain ImageView drawing is used.
		if (drawable == null || width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = mCache == null ? null : mCache.get();
		// A recycled bitmap is treated like a missing one.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = createShapedBitmap(drawable, width, height);
			if (bitmap == null) {
				super.onDraw(canvas);
				return;
			}
			mCache = new WeakReference<Bitmap>(bitmap);
		}
		canvas.drawBitmap(bitmap, 0, 0, mPaint);
	}

	/**
	 * Draws the drawable centre-cropped (its bounds are left untouched) and keeps only the part
	 * inside the circle; null while the drawable has no size.
	 */
	private Bitmap createShapedBitmap(Drawable drawable, int width, int height) {
		Rect bounds = drawable.getBounds();
		if (bounds.width() <= 0 || bounds.height() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Cover scale: the larger ratio fills both sides. A 100x100 view with bounds 200x100 gives
		// max(0.5, 1) = 1, so the image stays 200 wide and the x shift (100 - 200) / 2 = -50 keeps
		// its middle 100 columns.
		float scale = Math.max((float) width / bounds.width(), (float) height / bounds.height());
		canvas.save();
		canvas.translate((width - bounds.width() * scale) / 2, (height - bounds.height() * scale) / 2);
		canvas.scale(scale, scale);
		// Moves the corner of the bounds to the origin first, because drawable.draw paints at its
		// bounds.
		canvas.translate(-bounds.left, -bounds.top);
		drawable.draw(canvas);
		canvas.restore();

		// DST_IN acts only where the source is drawn, so the circle goes in as a full-size mask
		// (transparent outside it) to clear the corners too
		Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(mask).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f,
				new Paint(Paint.ANTI_ALIAS_FLAG));
		mPaint.setXfermode(mXfermode);
		canvas.drawBitmap(mask, 0, 0, mPaint);
		// Reset so that onDraw's drawBitmap with the same paint draws normally.
		mPaint.setXfermode(null);
		mask.recycle();
		return bitmap;
	}
}
