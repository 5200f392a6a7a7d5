// Stand-in for GlideSlider's com.glide.slider.library.SliderLayout, which is not served here.
// Written from the app's calls (model/Constants.loadSliderImages), not the library maker's code.
package com.glide.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.glide.slider.library.slidertypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one slide at a time. Each added slider view makes its slide's view once; while cycling,
 * the next slide is shown every {@value #CYCLE_DELAY_MS} ms, wrapping round after the last.
 */
public class SliderLayout extends FrameLayout {
    private static final long CYCLE_DELAY_MS = 4000;

    private final List<BaseSliderView> sliders = new ArrayList<>();
    private final List<View> slideViews = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int current;
    private boolean cycling;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!slideViews.isEmpty()) {
                show((current + 1) % slideViews.size());
            }
            handler.postDelayed(this, CYCLE_DELAY_MS);
        }
    };

    public SliderLayout(Context context) {
        super(context);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a slide at the end; the first slide added is shown at once. */
    public void addSlider(BaseSliderView slider) {
        View view = slider.getView();
        sliders.add(slider);
        slideViews.add(view);
        view.setVisibility(slideViews.size() == 1 ? VISIBLE : GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (slideViews.size() == 1) {
            current = 0;
        }
    }

    public void removeAllSliders() {
        sliders.clear();
        slideViews.clear();
        removeAllViews();
        current = 0;
    }

    /** Starts (or restarts) moving to the next slide every few seconds. */
    public void startAutoCycle() {
        cycling = true;
        handler.removeCallbacks(next);
        handler.postDelayed(next, CYCLE_DELAY_MS);
    }

    public void stopAutoCycle() {
        cycling = false;
        handler.removeCallbacks(next);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) {
            handler.removeCallbacks(next);
            handler.postDelayed(next, CYCLE_DELAY_MS);
        }
    }

    /** The cycle pauses while the layout is off screen, so a closed screen isn't kept alive. */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    /**
     * Slides change here only by the timer and switch without any transition. The real
     * SliderLayout pages them in a ViewPager that can be swiped.
     */
    private void show(int position) {
        slideViews.get(current).setVisibility(GONE);
        current = position;
        slideViews.get(current).setVisibility(VISIBLE);
    }
}
