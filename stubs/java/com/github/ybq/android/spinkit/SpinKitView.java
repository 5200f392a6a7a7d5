// Stand-in for SpinKit's com.github.ybq.android.spinkit.SpinKitView (the Android-SpinKit library),
// which is not served here. Written from the app's uses (layouts and setVisibility), not the
// library maker's code.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading spinner: an arc that turns while the view is shown. The arc takes the theme's
 * colorAccent.
 */
public class SpinKitView extends View {
    private static final long FRAME_DELAY_MS = 16;
    private static final float DEGREES_PER_FRAME = 6f;
    private static final float SWEEP_DEGREES = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float startAngle;
    private boolean turning;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            startAngle = (startAngle + DEGREES_PER_FRAME) % 360f;
            invalidate();
            postDelayed(this, FRAME_DELAY_MS);
        }
    };

    public SpinKitView(Context context) {
        this(context, null);
    }

    /**
     * The attrs go only to View here, so a layout's SpinKit style and color attributes are ignored
     * and every spinner is the same arc in the theme's colorAccent. The library's view, a
     * ProgressBar, draws the chosen style in the chosen color.
     */
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(accentColor(context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = Math.max(2f, size / 10f);
        paint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        arcBounds.set(left + stroke / 2f, top + stroke / 2f, left + size - stroke / 2f, top + size - stroke / 2f);
        canvas.drawArc(arcBounds, startAngle, SWEEP_DEGREES, false, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updateTurning();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateTurning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateTurning();
    }

    /** Turns only while the view and its parents are visible and attached. */
    private void updateTurning() {
        boolean shouldTurn = isAttachedToWindow() && isShown() && getWindowVisibility() == VISIBLE;
        if (shouldTurn == turning) {
            return;
        }
        turning = shouldTurn;
        removeCallbacks(turn);
        if (turning) {
            postDelayed(turn, FRAME_DELAY_MS);
        }
    }

    private static int accentColor(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        try {
            return array.getColor(0, Color.GRAY);
        } finally {
            array.recycle();
        }
    }
}
