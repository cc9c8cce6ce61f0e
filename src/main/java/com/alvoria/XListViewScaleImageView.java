/*
 * Image view for a list's pull-down header that stretches its picture as the user drags and
 * springs it back on release. The caller must first set a bitmap, which fixes the base scale,
 * sizes and the default matrix, and must then pass each touch event to treatActionEvent. A
 * downward drag scales the matrix from the top centre and enlarges mWidth/mHeight, which onMeasure
 * reports as the view's size. An upward move shrinks the height, down to no less than two thirds
 * of the image. On release, a handler loop shrinks the stretch every 20 ms until resetImageStatus
 * restores the default matrix.
 */
package com.alvoria;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.calnelor.redian.utils.YKUtil;

/**
 * 下拉刷新的listview头部图片
 *
 */
public class XListViewScaleImageView extends ImageView {
    /**
     * Message code for the rebound loop run by mHandler.
     */
    private static final int BACK_SCALE = 0;

    private final int MODE_NORMAL = 0, MODE_DRAG = 1;
    /**
     * Static, so each new instance's init overwrites the value for all instances.
     */
    private static int MAX_BITMAP_HEIGHT;
    private Matrix matrix;
    private Matrix currentMatrix; // 当前矩阵
    private Matrix defaultMatrix;
    private int mode = MODE_NORMAL; // 图像模式
    private PointF startPoint = new PointF(); // 移动起始点
    private float mLastY;
    private static int PULL_REFREASH_DETAL;// 下拉头部刷新界面下拉多少才放手刷新界面

    private int displayWidth, displayHeight;
    private float imgWidth, imgHeight, imgMinHeight;
    /**
     * Size that onMeasure reports, kept by updateLayoutParams and updateHeight.
     */
    private int mWidth, mHeight;
    private Bitmap bmp;
    /**
     * Downward drag distance at the last stretch, halved and reduced by one on each rebound step.
     */
    private float scaleY = 0;
    private boolean isBacking = false;
    /**
     * Amount of scaled image height beyond displayHeight when the image is scaled to the screen
     * width, subtracted in onMeasure.
     */
    private float heightOffset = 0;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BACK_SCALE:
                    // Scale is taken before scaleY shrinks, so with imgHeight 400 and scaleY 100
                    // the steps use scaleY 100, 49, 23.5, 10.75, 4.375, 1.1875, and at -0.40625
                    // the state is reset.
                    float scale = (scaleY / 2 + imgHeight) / imgHeight;
                    if (scaleY > 0) {
                        scaleY = scaleY / 2 - 1;
                        setImageStatusWithMoveStatus(scale);
                        mHandler.sendEmptyMessageDelayed(BACK_SCALE, 20);
                    } else {
                        resetImageStatus();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    public XListViewScaleImageView(Context context) {
        super(context);
        init(context);
    }

    public XListViewScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListViewScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        PULL_REFREASH_DETAL = YKUtil.dip2px(context, 200);
        MAX_BITMAP_HEIGHT = YKUtil.dip2px(context, 300);
    }

    /**
     * 通过图片id设置ImageView显示的bitmap
     *
     * @param ImgResId 图片资源id
     */
    public void setImageId(final int ImgResId) {
        Bitmap bitmap = null;
        if (ImgResId > 0) {
            bitmap = BitmapFactory.decodeResource(getResources(), ImgResId);
        }
        setImageBitMap(bitmap);
    }

    public void setImageBitMap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        bmp = bitmap;
        displayWidth = YKUtil.getScreenWidth(getContext());
        // Available height is the screen height less 217dp.
        displayHeight = YKUtil.getScreenHeight(getContext()) - YKUtil.dip2px(getContext(), 217);

        // 初始化显示图片宽度，高度，并根据屏幕的大小(宽/高)将图片缩放到与屏幕大小相匹配
        float scaleW = (float) displayWidth / bmp.getWidth();
        float scaleH = (float) displayHeight / bmp.getHeight();
        float scale = scaleH; // 为了使图片宽或高与屏幕一致
        updateImgWHWithScale(scale);
        // With the screen 1080 wide and displayHeight 1500, a 600x1200 bitmap gets scale 1.25 and
        // width 750, which is too narrow, so it switches to scale 1.8, height 2160 and
        // heightOffset 660.
        if (imgWidth < displayWidth) {// 宽度不足屏幕时改按宽度缩放，超出的高度记为偏移
            scale = scaleW;
            updateImgWHWithScale(scale);
            heightOffset = imgHeight - displayHeight;
        } else {
            heightOffset = 0;
        }

        // Lower bound for the height that treatMoveOffset can set.
        imgMinHeight = imgHeight * 2 / 3;

        matrix = new Matrix();
        matrix.postScale(scale, scale, 0, 0);

        currentMatrix = new Matrix();
        // Copy of the base matrix that resetImageStatus restores.
        defaultMatrix = new Matrix(matrix);
        setImageBitmap(bitmap);
        resetImageStatus();
    }

    private void updateImgWHWithScale(float scale) {
        imgWidth = bmp.getWidth() * scale;
        imgHeight = bmp.getHeight() * scale;
    }

    public boolean treatActionEvent(final MotionEvent event) {
        // Touches are ignored, returning false, while the rebound loop is running.
        if (bmp == null || isBacking) {
            return false;
        }
        int[] location = new int[2];
        getLocationInWindow(location);
        // A drag begins, saving the matrix and start point, on the first event when the view's top
        // lies at or below the window's top.
        if (location[1] >= 0 && mode == MODE_NORMAL) {
            mode = MODE_DRAG;
            currentMatrix.set(getImageMatrix());
            startPoint.set(event.getX(), event.getY());
        }

        boolean isBacked = false;
        // ACTION_UP and every action not listed, such as cancel, fall into the release branch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }
            case MotionEvent.ACTION_UP:
            default: {
                if (mode == MODE_DRAG) {
                    float deltaY = event.getY() - startPoint.y;
                    // The return value is true only when the finger is let go more than 200dp
                    // below the start point.
                    if (deltaY > PULL_REFREASH_DETAL) {
                        isBacked = true;
                    } else if (event.getY() < startPoint.y) {
                        // 手指在起始点上方松开时不回弹，下一次手势重新取起始点
                        mode = MODE_NORMAL;
                        break;
                    }

                    // 松手后图片回弹
                    isBacking = true;
                    // isBacking now blocks input until resetImageStatus clears it.
                    mHandler.sendEmptyMessage(BACK_SCALE);
                }
                mode = MODE_NORMAL;
                break;
            }
            case MotionEvent.ACTION_MOVE: // 滑动事件
                if (mode == MODE_DRAG) { // 图片放大模式
                    float deltaY = event.getY() - startPoint.y;
                    // Stretch is capped at 1.5x: with imgHeight 400, deltaY 200 gives scale 1.25,
                    // and deltaY above 400 is ignored.
                    if (deltaY / 2 + imgHeight <= imgHeight * 1.5) {
                        matrix.set(currentMatrix);
                        float scale = (deltaY / 2 + imgHeight) / imgHeight;
                        if (deltaY > 0) {
                            scaleY = deltaY;
                            // The pivot at the top centre makes the image grow downward and evenly
                            // to both sides.
                            matrix.postScale(scale, scale, imgWidth / 2, 0);
                            setImageMatrix(matrix);
                            updateLayoutParams((int) (imgWidth * scale), (int) (imgHeight * scale));
                        } else {
                            float offset = event.getY() - mLastY;
                            treatMoveOffset(offset);
                        }
                    }
                } else {
                    float offset = event.getY() - mLastY;
                    treatMoveOffset(offset);
                }
                break;
        }
        // Saved on every event, so treatMoveOffset gets the change since the previous event.
        mLastY = event.getY();
        return isBacked;
    }

    private void treatMoveOffset(float offset) {
        // Movement is damped by a factor of three and clamped, so with imgHeight 600, mHeight 600
        // and offset -90 the new height is 570.
        float newHeight = mHeight + offset / 3;
        if (newHeight < imgMinHeight) {
            newHeight = imgMinHeight;
        } else if (newHeight > imgHeight) {
            newHeight = imgHeight;
        } else if (newHeight == imgHeight || newHeight == imgMinHeight) {
            System.out.println("xxx1 newHeight  " + newHeight);
            return;
        }
        updateLayoutParams((int) imgWidth, (int) newHeight);
    }

    public void resetImageStatus() {
        isBacking = false;
        scaleY = 0;
        if (matrix != null) {
            matrix.set(defaultMatrix);
            setImageMatrix(matrix);
            updateLayoutParams((int) imgWidth, (int) imgHeight);
        }
    }

    private void setImageStatusWithMoveStatus(float scale) {
        matrix.set(currentMatrix);
        matrix.postScale(scale, scale, imgWidth / 2, 0);
        setImageMatrix(matrix);
        updateLayoutParams((int) (imgWidth * scale), (int) (imgHeight * scale));
    }

    private void updateLayoutParams(int width, int height) {
        // Sizes narrower than the screen are dropped, leaving mWidth and mHeight unchanged.
        if (width < displayWidth) {
            return;
        }
        mWidth = width;
        updateHeight(height);
    }

    private void updateHeight(int height) {
        mHeight = height;
        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both specs take the height spec's mode, and the measured height hides heightOffset.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.getMode(heightMeasureSpec)), MeasureSpec.makeMeasureSpec((int) (mHeight - heightOffset), MeasureSpec.getMode(heightMeasureSpec)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
        }
    }

    /**
     * After this call, setImageBitMap must run again before touches are handled, because it
     * creates the matrices anew.
     */
    public void releaseData() {
        if (matrix != null) {
            matrix.reset();
            matrix = null;
        }
        if (currentMatrix != null) {
            currentMatrix.reset();
            currentMatrix = null;
        }
        if (defaultMatrix != null) {
            defaultMatrix.reset();
            defaultMatrix = null;
        }
    }
}
