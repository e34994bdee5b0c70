/*
 * Video view that ignores the measure specs it is given and always measures to
 * MoviePlayerActivity.getScaledVideoSize(), so the intro video fills the screen and can be larger
 * than it in one dimension.
 */
package com.sylarix.township.lib;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.VideoView;

public class IntroVideoView extends VideoView {
    public IntroVideoView(Context context) {
        super(context, null);
    }

    public IntroVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public IntroVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        Point sz = MoviePlayerActivity.getScaledVideoSize();
        setMeasuredDimension(sz.x, sz.y);
    }
}
