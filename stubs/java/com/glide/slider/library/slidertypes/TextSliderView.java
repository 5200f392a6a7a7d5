// Stand-in for GlideSlider's com.glide.slider.library.slidertypes.TextSliderView, which is not
// served here. Written from the app's calls (model/Constants.loadSliderImages), not the library
// maker's code.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A slide showing its image, loaded with Glide, with the description in a band along the bottom.
 */
public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        FrameLayout layout = new FrameLayout(mContext);

        ImageView imageView = new ImageView(mContext);
        layout.addView(imageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        final ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setVisibility(isProgressBarVisible() ? View.VISIBLE : View.GONE);
        layout.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView descriptionView = new TextView(mContext);
        descriptionView.setText(getDescription());
        descriptionView.setTextColor(Color.WHITE);
        descriptionView.setBackgroundColor(0x77000000);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                mContext.getResources().getDisplayMetrics());
        descriptionView.setPadding(padding, padding / 2, padding, padding / 2);
        descriptionView.setVisibility(getDescription() == null || getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        layout.addView(descriptionView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // The progress bar is hidden when the load ends, whether or not it succeeded.
        RequestBuilder<Drawable> request = Glide.with(mContext).load(getUrl())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                });
        if (getRequestOptions() != null) {
            request = request.apply(getRequestOptions());
        }
        request.into(imageView);

        bindClick(layout);
        return layout;
    }
}
