// Stand-in for GlideSlider's com.glide.slider.library.slidertypes.BaseSliderView, which is not
// served here. Written from the app's calls (model/Constants.loadSliderImages), not the library
// maker's code.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.request.RequestOptions;

/**
 * One slide of a {@link com.glide.slider.library.SliderLayout}: an image address, a description
 * and a bundle of values the click listener can read back. The setters return this slide so they
 * can be chained.
 */
public abstract class BaseSliderView {
    protected final Context mContext;
    private String mUrl;
    private String mDescription;
    private RequestOptions mRequestOptions;
    private boolean mProgressBarVisible;
    private OnSliderClickListener mOnSliderClickListener;
    private Bundle mBundle;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    /** Options applied to the Glide request that loads the image, e.g. centerCrop. */
    public BaseSliderView setRequestOption(RequestOptions requestOptions) {
        mRequestOptions = requestOptions;
        return this;
    }

    /** Whether a progress bar is shown over the slide until its image has loaded. */
    public BaseSliderView setProgressBarVisible(boolean visible) {
        mProgressBarVisible = visible;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /** Makes the slide's view. */
    public abstract View getView();

    protected String getUrl() {
        return mUrl;
    }

    protected String getDescription() {
        return mDescription;
    }

    protected RequestOptions getRequestOptions() {
        return mRequestOptions;
    }

    protected boolean isProgressBarVisible() {
        return mProgressBarVisible;
    }

    /** Makes a click on the given view report this slide to the click listener, if any. */
    protected void bindClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
