/*
 * Builds and shows a full-screen loading image. The constructor composes a background bitmap with
 * an optional centered logo, and the static Show, ShowInstant, Hide and RemoveView calls manage
 * one shared instance held in static fields. Show fades the view in, while ShowInstant adds it at
 * once; both do nothing while a view already exists. RemoveView detaches the view and notifies
 * native code on the render queue, and Hide also re-enables input.
 */
package com.sylarix.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.sylarix.township.R;

import java.io.IOException;
import java.io.InputStream;

public class LoadingView extends ImageView {
    static final private String TAG = "LoadingView";
    static private LoadingView view = null;
    static private SylarixActivity mActivity = null;

    /**
     * Starts true, so the first animation end, from the fade-in started by Show, only clears it;
     * the next animation end removes the view.
     */
    private boolean fadeInAnim = true;

    public LoadingView(Context context, boolean needLogo) {
        super(context);
        String int_logo_path = "base/textures/Loading/logo.webp";
        String cn_logo_path = "base/textures/Loading/logoChienese.webp";
        String bk_image_path = "base/textures/Loading/loadscreen.jpg";
        SharedPreferences preferences = Sylarix.getPreferences();

        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // A stored language of "zh" or "zht" picks the Chinese logo; missing preferences fall back
        // to the default logo.
        boolean chinese_lang = (preferences != null
                && ( preferences.getString("language", "").equals("zh") ||  preferences.getString("language", "").equals("zht")));

        String logoAssetsFilepath = (chinese_lang ? cn_logo_path : int_logo_path);

        // Medium-memory devices use a packaged low-resolution background resource instead of the
        // full-size asset.
        Bitmap backgroundBitmap = Sylarix.isMediumMemoryDevice() ?
                BitmapFactory.decodeResource(this.getResources(), R.drawable.loadscreen_lowmemdevice)
                : loadImageAssets(context, bk_image_path);

        Bitmap logoBitmap = null;
        if(needLogo) {
            if (Sylarix.isMediumMemoryDevice()) {
                Bitmap logoBitmapHires = loadImageAssets(context, logoAssetsFilepath);
                if (logoBitmapHires != null) {
                    // Scale the logo by the same factor as the low-memory background
                    Bitmap backgroundBitmapHires = loadImageAssets(context, bk_image_path);
                    // E.g. a 2048-wide asset over a 1024-wide resource gives ratio 2, turning a
                    // 600x300 logo into 300x150.
                    float ratio = (float) backgroundBitmapHires.getWidth() / backgroundBitmap.getWidth();
                    int scaleWidth = Math.round((float) logoBitmapHires.getWidth() / ratio);
                    int scaleHeight = Math.round((float) logoBitmapHires.getHeight() / ratio);
                    logoBitmap = Bitmap.createScaledBitmap(logoBitmapHires, scaleWidth, scaleHeight, true);
                }
            }
            else
                logoBitmap = loadImageAssets(context, logoAssetsFilepath);
        }

        int docWidth = 0;
        int docHeight = 0;
        Bitmap bitmap = null;

        if(backgroundBitmap != null) {
            Point screenSize = Sylarix.getRealScreenSize();

            float scaleWidth = screenSize.x * 1.0f / backgroundBitmap.getWidth();
            float scaleHeight = screenSize.y * 1.0f / backgroundBitmap.getHeight();
            float aspectRatio = screenSize.x * 1.0f / screenSize.y;
            float bitmapRatio = backgroundBitmap.getWidth() * 1.0f / backgroundBitmap.getHeight();
            // scale is the factor CENTER_CROP will apply: if the screen is wider than the bitmap,
            // width decides, else height, so screenSize.y / scale is the bitmap height left
            // visible.
            float scale = aspectRatio > bitmapRatio ? scaleWidth : scaleHeight;

            docWidth = backgroundBitmap.getWidth();
            docHeight = backgroundBitmap.getHeight();
            // The composite keeps the background's own size; the ImageView scales it to the screen
            // afterwards.
            Bitmap bitmapdocument = Bitmap.createBitmap(docWidth, docHeight, Bitmap.Config.ARGB_8888);
            Canvas docCanvas = new Canvas(bitmapdocument);
            docCanvas.drawBitmap(backgroundBitmap, 0, 0, null);

            if(needLogo && logoBitmap != null) {
                float x = (docWidth - logoBitmap.getWidth()) / 2.0f;
                // The logo sits 12 pixels below the top of the visible band: for a 1000x1000
                // background on a 2400x1080 screen, scale is 2.4, 450 rows show, and y = (1000 -
                // 450) / 2 + 12 = 287.
                float y = (docHeight - screenSize.y / scale) / 2.0f + 12.0f;
                docCanvas.drawBitmap(logoBitmap, x, y, null);
            }

            bitmap = bitmapdocument;
        }

        // When no background loaded, the view shows no image at all, logo included.
        this.setImageDrawable(bitmap != null? new BitmapDrawable(this.getResources(), bitmap) : null);
        this.setScaleType(ScaleType.CENTER_CROP);
        this.setLayoutParams(p);
    }
    
    public static void Show(SylarixActivity _activity, boolean needLogo) {
        Log.d(TAG, "Show: " + ((view != null) ? "view != null" : "view == null") + " logo=" + needLogo);
        // Only one loading view exists at a time; a second Show is ignored until RemoveView clears
        // the static field.
        if (view != null) return;

        view = new LoadingView(_activity, needLogo);
        mActivity = _activity;
        mActivity.GetParentFramelayout().addView(view);
        view.setVisibility(View.VISIBLE);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(700);
        // fillAfter keeps the view at full alpha once the 700 ms fade ends.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    public static void ShowInstant(SylarixActivity _activity, boolean needLogo) {
        Log.d(TAG, "ShowInstant: " + ((view != null) ? "view != null" : "view == null") + " logo=" + needLogo);
        if (view != null) return;

        view = new LoadingView(_activity, needLogo);
        mActivity = _activity;
        mActivity.GetParentFramelayout().addView(view);
        view.setVisibility(View.VISIBLE);
    }

    public static void Hide() {
        Log.d(TAG, "Hide: " + ((view != null) ? "view != null" : "view == null"));
        if (view == null) return;
        RemoveView();
        Sylarix.disableInput(false);
    }

    public static void RemoveView() {
        if (view != null) {
            // The static field is cleared here, so a Show after this point builds a new view.
            mActivity.GetParentFramelayout().removeView(view);
            view = null;
            Sylarix.runOnRender(new Runnable() {
                    @Override
                    public void run() {
                        Sylarix.nativeLoadingViewWasHidden();
                    }
            });
        }
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // Posting defers the removal until after this animation callback has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onAnimationEnd - handler run: fadeInAnim=" + fadeInAnim);
                if(!fadeInAnim) {
                    Sylarix.disableInput(false);
                    LoadingView.this.setVisibility(View.GONE);
                    RemoveView();
                } else {
                    fadeInAnim = false;
                }
            }});
    }

    private static Bitmap loadImageAssets(Context context, String absolutePathFileName)
    {
        if (context == null) {
            return null;
        }
        // Empty paths and a null context give null; a failed open is logged as a warning and also
        // gives null, as does an undecodable stream.
        if (absolutePathFileName.isEmpty()) {
            return null;
        }

        Bitmap bitmap = null;
        try (InputStream in = context.getAssets().open(absolutePathFileName)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "loadImageAssets:" + e.toString());
        }
        return bitmap;
    }
}
