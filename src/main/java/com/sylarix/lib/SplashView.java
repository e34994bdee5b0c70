/*
 * Shows a full-screen splash over the activity's parent frame layout and fades it out on request,
 * keeping one instance at a time in static fields. Show builds the view and attaches it, and Hide
 * starts a one-second fade. When the fade ends, the view removes itself and clears the static
 * fields so that a later Show can create a new one.
 */
package com.sylarix.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.sylarix.township.R;

@SuppressLint("ViewConstructor")
public class SplashView extends ImageView {
	private static final String TAG = "SplashView";

	/**
	 * Shared by Show, Hide and onAnimationEnd: view is non-null from Show until the fade's end
	 * handler runs, and hiding is true only while the fade is running.
	 */
	private static SplashView view = null;
	private static boolean hiding = false;
	private static SylarixActivity mActivity = null;

	public SplashView(Context context) {
		super(context);

		Point pt = Sylarix.getRealScreenSize();
		Bitmap origBitmap = Bitmap.createBitmap(pt.x, pt.y, Bitmap.Config.ARGB_8888);

		{
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
			bitmap.setDensity(origBitmap.getDensity());
			// Centres the resource bitmap on a canvas the size of the real screen; for example, a
			// 600x400 image on a 1080x1920 screen is drawn at x = 240 - 0.5 = 239.5 and y = 760 -
			// 0.5 = 759.5.
			float x = (pt.x - bitmap.getWidth() ) / 2.f - 0.5f;
			float y = (pt.y - bitmap.getHeight()) / 2.f - 0.5f;

			Canvas canvas = new Canvas(origBitmap);
			canvas.drawBitmap(bitmap, x, y, null);
		}

		setImageDrawable(new BitmapDrawable(getResources(), origBitmap));
		setBackgroundColor(Color.WHITE);

		setScaleType(ScaleType.CENTER_CROP);
		hiding = false;
	}

	/**
	 * Does nothing when no splash is shown or a fade is already running, so repeated calls do not
	 * restart the fade.
	 */
	public static void Hide() {
		if (view == null || hiding) return;

		Log.d(TAG, "Hide");

		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(1000);
		// Fill-after keeps the view fully transparent once the fade ends, until the end handler
		// removes it.
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		view.startAnimation(anim);
		hiding = true;
	}

	/**
	 * Ignored while a splash exists, including one that is fading out; the activity is kept so the
	 * end handler can remove the view from its layout.
	 */
	public static void Show(SylarixActivity aActivity) {
		if (view != null) return;

		Log.d(TAG, "Show");
		mActivity = aActivity;
		hiding = false;
		view = new SplashView(mActivity);
		mActivity.GetParentFramelayout().addView(view);
	}

	/**
	 * Removal is posted to a Handler so it runs after this animation callback returns, not inside
	 * it; it then resets all three static fields.
	 */
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
				setVisibility(View.GONE);
				mActivity.GetParentFramelayout().removeView(view);
				mActivity = null;
				view = null;
				hiding = false;
				Log.d(TAG, "onAnimationEnd");
            }
        });
	}
}
