/*
 * Sets an image view's height from its width: the two setters store the switch and the ratio and
 * each requests a new layout, and onMeasure keeps the width the normal measure chose while
 * replacing the height.
 */
package com.galvolix.appspromoad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose measured height follows its width by the aspect ratio (width / height) while
 * the ratio is enabled.
 */
public class AspectRatioImageView extends ImageView {
    private boolean aspectRatioEnabled;
    /**
     * The default of 1 gives a square view.
     */
    private float aspectRatio = 1f;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        this.aspectRatioEnabled = aspectRatioEnabled;
        requestLayout();
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatioEnabled && aspectRatio > 0) {
            // A width of 300 with ratio 1.5 gives a height of 200; a zero or negative ratio leaves
            // the normal measured height in place.
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredWidth() / aspectRatio));
        }
    }
}
