/*
 * Shows a web page over the game in a fragment placed in a full-screen FrameLayout. The static
 * Show, Hide and onBackPressed keep one overlay at a time in static fields. The fragment reads the
 * static URL in onCreateView and loads it. A WebViewClient sends web and store links to outside
 * apps instead of loading them. Hide removes the fragment and container, then tells native code
 * through Sylarix.runOnRender which URL was closed.
 */
package com.sylarix.lib;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sylarix.township.R;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class WebFragment extends Fragment {
    /**
     * Assumed page width used for the initial zoom. A WebView 768 px wide gets 768 * 100 / 1024 =
     * 75 percent.
     */
    private static final int pageWidth = 1024;
    private WebView wv;
    private static String currentURL = null;
    private static SylarixActivity mActivity = null;
    private static WebFragment webfragment = null;
    /**
     * Id given to the container built in Show so the fragment transaction can replace into it.
     */
    private static final int HTML_VIEW_ID = 10101010;
    private static FrameLayout htmllayout = null;
    
    public static void Hide()
    {
        if (webfragment != null)
        {
            // mActivity must have been set by Show or SetActivity before this point, because it is
            // used to reach the fragment manager and the parent layout.
            mActivity.getSupportFragmentManager().beginTransaction().remove(webfragment).commit();
        }
        if (htmllayout != null)
        {
            mActivity.GetParentFramelayout().removeView(htmllayout);
        }
        htmllayout = null;
        webfragment = null;
        // currentURL is not cleared, so the native callback gets the last URL shown. The callback
        // is posted even when nothing was on screen.
        final String url = currentURL;
        Sylarix.runOnRender(new Runnable() {
            public final void run() { 
                Log.d("Township", "WebFragment::Hide - runOnGLThread");
                Sylarix.nativeDisableInput(false);
            	SylarixMarketing.nativeOnWebFragmentHided(url);
            }
        });
    }

    public static void SetActivity(SylarixActivity activity)
    {
        mActivity = activity;        
    }
    
    public static void Show(SylarixActivity activity, String url)
    {
        // The container is added to the hierarchy before the transaction is committed, so replace
        // can find HTML_VIEW_ID when the commit runs.
        htmllayout = new FrameLayout(activity);
        htmllayout.setId(HTML_VIEW_ID);
        htmllayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        activity.GetParentFramelayout().addView(htmllayout);
        
        webfragment = new WebFragment();
        mActivity = activity;
        // currentURL is set here, before the commit, because onCreateView reads it only when the
        // fragment is later created.
        currentURL = url;
	    FragmentTransaction fragmentTransaction = activity.
	            getSupportFragmentManager().beginTransaction();
	    fragmentTransaction.replace(HTML_VIEW_ID, webfragment);
	    fragmentTransaction.commit();
    }
    
    private class WebViewClientDelegate extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        { 
            boolean result = true;
            if (url != null && url.equals("http://reportissue/"))
            {
                SylarixMarketing.reportIssue();
            }
            else if (url != null && ( url.startsWith("http://") || 
                                 url.startsWith("https://") ||
                                 url.startsWith("market://") ||
                                 url.startsWith("amzn://") ))
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (url.startsWith("market://"))
                    {
                        // market links are pinned to one store handler component.
                        intent.setComponent(new ComponentName("com.android.vending",
                                              "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                    }
                    if (!SylarixMarketing.isIntentAvailable(mActivity,intent))
                    {
                        if (url.startsWith("market://"))
                        {
                           url = "https://play.google.com/store/apps/details?id="+url.replace("market://details?id=", "");
                        }
                        else if (url.startsWith("amzn://"))
                        {
                            url = "http://www.amazon.com/gp/mas/dl/android?p=" + url.replace("amzn://apps/android?p=", "");
                        }
                        intent.setData(Uri.parse(url));                                
                        // Clearing the pinned component lets any app that handles the web URL open
                        // it.
                        intent.setComponent(null);
                    }
                    // If the launch fails, the exception is swallowed and result stays true, so
                    // the link is neither opened nor loaded in the page.
                    mActivity.startActivity(intent);                                    
                }
                catch(ActivityNotFoundException e){}
            }
            else
            {
                result = false;
            }
            return result;
        }
    }
    
    
    public static boolean onBackPressed()
    {
        // Back is consumed (true) whenever the overlay exists. It steps back through the page
        // history first and closes the overlay only when there is no history. It returns false
        // when nothing is shown.
        boolean result = false;
        if (webfragment != null)
        {
            result = true;
            if ( webfragment.wv != null && webfragment.wv.canGoBack() )
            {
                webfragment.wv.goBack();
            }
            else
            {
                Hide();    
            }
        }
        return result;      
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
{
    View v =  inflater.inflate(
              R.layout.help_layout, container, false);
    
    // With no URL set, the WebView is not set up and wv stays null, which onBackPressed checks
    // for.
    if (currentURL != null)
    {
        wv = (WebView) v.findViewById(R.id.webview_ck);
        // The listener is never removed, so every layout pass, such as after rotation, recomputes
        // the zoom from the current width.
        wv.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                
                final int scale = wv.getWidth() * 100 / pageWidth;
                wv.setInitialScale(scale);
            }
        });
        
        wv.getSettings().setJavaScriptEnabled(true);
        // Pages are always fetched from the network rather than from the WebView cache.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.setVerticalScrollBarEnabled(false);
        
        wv.setWebViewClient(new WebViewClientDelegate());
                
        wv.loadUrl(currentURL);
        
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB )
        {
            wv.setOnLongClickListener(new View.OnLongClickListener() 
            {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });

            wv.setHapticFeedbackEnabled(false);
        }
    }
    
    final View backButton = v.findViewById(R.id.back_button);
    
    backButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            if (webfragment != null)
            {
                Hide();    
            }
        }           
    });
    
    View v_header = v.findViewById(R.id.header);
    // Returning true consumes long presses on the header, so no default long-press action runs
    // there.
    v_header.setOnLongClickListener(new View.OnLongClickListener() 
    {
        @Override
        public boolean onLongClick(View view) {
            return true;
        }
    });

    v_header.setHapticFeedbackEnabled(false);

    // Lets the root view hold focus even in touch mode.
    v.setFocusableInTouchMode(true);
    v.requestFocus();
    
    return v;
}
    
}
