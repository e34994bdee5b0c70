/*
 * Plays a bundled intro video full-screen, with an optional separately prepared voice track, timed
 * subtitles read from an XML resource and a tap-to-skip hint. Playback is started by startVideo
 * when the window gains focus, or on resume while already focused, but only on an interactive
 * device; preparedSource then starts both players once the video and, if it exists, the voice
 * track have reported prepared. The flags focused, paused, finished, videoLoad and voiceTrackLoad
 * gate these callbacks, and a watchdog timer closes the activity if preparing or the start of
 * playback stalls. exit stops the timers and players before finishing, while onPause tears
 * playback down so that the next focus or resume calls startVideo again and the video restarts
 * from the beginning.
 */
package com.sylarix.township.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylarix.lib.Log;
import com.sylarix.lib.Sylarix;
import com.sylarix.township.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

public class MoviePlayerActivity extends Activity {
    private static final String TAG = "SylarixMoviePlayer";
    /**
     * Polls the video position every TIMEINTERVAL ms to show the matching subtitle; it is created
     * at the start of onCreate and is used unconditionally by exit.
     */
    private CountDownTimer subtitleTimer;
    /**
     * Filled once by loadSubs in resource order; when time windows overlap, the earlier entry
     * wins.
     */
    private ArrayList<Subtitle> subtitles = new ArrayList<>();
    private TextView subtitleView;
    private IntroVideoView videoView;

    /**
     * Stays null when onCreate skips creating it, and every use checks for that.
     */
    private MediaPlayer voiceTrack;

    private TextView skipView;
    private CountDownTimer skipTimer;

    /**
     * focused mirrors window focus; paused is true from onPause until an interactive onResume;
     * finished is set by exit so that onPause skips its teardown.
     */
    private boolean focused = false;
    private boolean paused = false;
    private boolean finished = false;

    /**
     * Both flags are cleared by startVideo, and each prepared listener sets its own flag, so
     * whichever of the two sources reports prepared second is the one that calls preparedSource.
     */
    private boolean voiceTrackLoad = false;
    private boolean videoLoad = false;

    /**
     * Tick period in ms for both countdown timers; the skip hint timer runs TIMECLOSE ms and the
     * subtitle timer 60 * 60 * 10000 = 36,000,000 ms.
     */
    private final int TIMEINTERVAL = 100;
    private final int TIMECLOSE = 10000;
    private final int MAX_VIDEO_TIME = 60 * 60 * 10000;
    /**
     * Can rise above 255 and is capped only when applied as a colour; any value above 0 means the
     * hint is showing and the next tap exits.
     */
    private int skipAlpha;
    private int skipAlphaStep;

    /**
     * Watchdog delays in ms: prepareTimeout is armed by startVideo, playbackStartTimeout by
     * preparedSource.
     */
    private final int prepareTimeout = 5000;
    private final int playbackStartTimeout = 2000;

    /**
     * Set to null whenever it is cancelled, because a cancelled java.util.Timer cannot schedule
     * new tasks, so each reset creates a fresh one.
     */
    private Timer watchdog = null;

    private final int splashTimeout = 500;
    private Timer splashTimer = null;
    
    /**
     * Shadow radius and offsets shared by the subtitle and skip hint text.
     */
    private final int RADIUS = 5;
    private final int DX = 2;
    private final int DY = 2;

    private void debugLog(String message) {
        Log.d(TAG, message);
    }

    private void exit() {
        debugLog("exiting");
        finished = true;

        // Pending timers are stopped first so a late watchdog, skip or subtitle tick does not act
        // on the closing activity.
        stopWatchdog();
        stopSplashTimer();
        stopSkipTimer();
        // subtitleTimer exists here because onCreate creates it before loadSubs, the earliest
        // caller of exit.
        subtitleTimer.cancel();

        // Failures while stopping the players are logged and swallowed so that finish still runs.
        try {
            if (videoView != null && videoView.isPlaying()) {
                videoView.stopPlayback();
            }

            if (voiceTrack != null && voiceTrack.isPlaying()) {
                voiceTrack.stop();
                voiceTrack.reset();
            }
        }
        catch (Exception ignore) {
            debugLog("Unexpected exception on exit");
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Scales the 963 x 542 source to cover the screen: it fits the height unless the screen is
     * wider than the source's aspect ratio, in which case it fits the width. Example: a 2400 x
     * 1080 screen (2.22 > 1.777) gives scale 2400 / 963 = 2.492 and size 2400 x 1351; a 1440 x
     * 1080 screen gives scale 1080 / 542 = 1.993 and size 1919 x 1080.
     */
    public static Point getScaledVideoSize() {
        final Point screenSize = Sylarix.getRealScreenSize();

        final int srcHeight = 542;
        final int srcWidth = 963;
        
        float scale = 1f * screenSize.y / srcHeight;
        if (1f * screenSize.x / screenSize.y > 1f * srcWidth / srcHeight) {
            scale = 1f * screenSize.x / srcWidth;
        }

        return new Point(Math.round(srcWidth * scale), Math.round(srcHeight * scale));
    }

    /**
     * Walks the pull parser's events and, for each Text start tag carrying textId, startTime and
     * hideTime, adds a subtitle whose text comes from EngineWrapper.nativeGetText and whose times
     * are seconds. Tags missing any attribute are skipped; any exception, including an unparsable
     * number, ends the loop and calls exit.
     */
    private void loadSubs() {
        XmlPullParser xrp;
        try {
            xrp = this.getResources().getXml(R.xml.mult);
            while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
                if ((xrp.getEventType() == XmlPullParser.START_TAG) && xrp.getName().equals("Text")) {
                    String textId = xrp.getAttributeValue(null, "textId");
                    String startString = xrp.getAttributeValue(null, "startTime");
                    String hideString = xrp.getAttributeValue(null, "hideTime");
                    if ((textId != null) && (startString != null) && (hideString != null)) {
                        subtitles.add(new Subtitle(EngineWrapper.nativeGetText(textId), Float.valueOf(startString), Float.valueOf(hideString)));
                    }
                }

                xrp.next();
            }
        } catch (Exception e) {
            exit();
        }
    }

    private void preparedSource() {
        // ignore prepare callbacks that arrive while unfocused or paused
        if (!focused || paused) {
            debugLog("Skipping non-planned prepare callback");
            return;
        }

        // Swaps the prepare-stage watchdog for one that exits if the video position is still 0
        // after playbackStartTimeout ms, meaning playback never began.
        resetWatchdog(playbackStartTimeout, new Runnable() {
            @Override
            public void run() {
                if (videoView.getCurrentPosition() == 0) {
                    Log.e(TAG, "Watchdog triggered on playback stage");
                    exit();
                }
            }
        });

        // Stopped before starting so that the splash task cannot set the loading background once
        // the video is running.
        stopSplashTimer();

        debugLog("Prepared to play, starting");
        if (videoLoad) {
            // Removes any loading-screen background the splash timer may have set on the view.
            videoView.setBackgroundResource(0);
            videoView.start();

            subtitleTimer.start();
        } else {
            Log.e(TAG, "videoView no loaded!");
        }

        if (voiceTrack != null && voiceTrackLoad) {
            voiceTrack.start();
        } else {
            Log.e(TAG, "voiceTrack no loaded!");
        }
    }

    /**
     * Restarts the hint fade from alpha 0: each 100 ms tick adds 30 until the value passes 350
     * (tick 12), where it is clamped, and then subtracts 10 per tick. Because the applied alpha is
     * capped at 255, the hint stays fully opaque from tick 9 to tick 22, then fades and reaches 0
     * at tick 47, about 4.7 s; the next tick pins the step at 0, well within TIMECLOSE.
     */
    private void resetSkipTimer() {
        stopSkipTimer();

        skipAlphaStep = 30;
        skipTimer = new CountDownTimer(TIMECLOSE, TIMEINTERVAL) {
            public void onTick(long millisUntilFinished) {
                skipAlpha += skipAlphaStep;

                final int maxAlpha = 255;
                final int peakAlpha = 350;
                if (skipAlpha > peakAlpha) {
                    skipAlpha = peakAlpha;
                    skipAlphaStep = -10;
                }

                if (skipAlpha < 0) {
                    skipAlpha = 0;
                    skipAlphaStep = 0;
                }

                skipView.setTextColor(Color.argb(skipAlpha > maxAlpha ? maxAlpha : skipAlpha, 255, 255, 255));
                skipView.setShadowLayer(RADIUS, DX, DY, Color.argb(skipAlpha > maxAlpha ? maxAlpha : skipAlpha, 0, 0, 0));
            }

            public void onFinish() {
            }
        };

        skipTimer.start();
    }

    /**
     * After timeout ms, if the video is still not playing, shows the loading-screen drawable as
     * the video view's background; the timer thread posts this to the UI thread, and it is skipped
     * when preferences are unavailable.
     */
    private void resetSplashTimer(long timeout) {
        stopSplashTimer();

        debugLog("Setting splash timer to " + timeout);
        if (splashTimer == null) {
            splashTimer = new Timer();
        }
        splashTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MoviePlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null && !videoView.isPlaying()) {
                            if (Sylarix.getPreferences() != null) {                           
                                videoView.setBackgroundResource(R.drawable.loadscreen_lowmemdevice);
                            }                            
                        }
                    }
                });
            }
        }, timeout);
    }

    /**
     * Keeps at most one pending watchdog action by cancelling the previous one; the action runs on
     * the UI thread after timeout ms.
     */
    private void resetWatchdog(long timeout, final Runnable action) {
        stopWatchdog();

        debugLog("Setting watchdog to " + timeout);
        if (watchdog == null) {
            watchdog = new Timer();
        }
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(action);
            }
        }, timeout);
    }

    /**
     * Clears both loaded flags so that preparedSource waits for fresh prepared callbacks, arms the
     * 500 ms splash timer and hides the skip hint.
     */
    private void startVideo() {
        videoLoad = false;
        voiceTrackLoad = false;

        resetSplashTimer(splashTimeout);
        stopSkipTimer();

        videoView.requestFocus();

        debugLog("(re)setting URI");
        // Points the view at the raw intro resource; its prepared listener from onCreate reports
        // when it is ready.
        videoView.setVideoURI(Uri.parse(String.format("android.resource://%s/%d", getPackageName(), R.raw.intro)));
        // If no prepared callbacks lead to preparedSource within prepareTimeout ms, the activity
        // exits.
        resetWatchdog(prepareTimeout, new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "Watchdog triggered on prepare stage");
                exit();
            }
        });

        if (voiceTrack != null) {
            try {
                // setDataSource needs the player in its idle state, so a start after a focus change
                // resets it first, as onPause does.
                voiceTrack.reset();
                voiceTrack.setDataSource(Sylarix.getApplicationContext(), Uri.parse(String.format("android.resource://%s/%d", getPackageName(), R.raw.introvoice)));
                voiceTrack.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resetting skipAlpha to 0 along with the transparent colours means the next tap shows the
     * hint again rather than exiting.
     */
    private void stopSkipTimer() {
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }
        skipAlpha = 0;
        skipView.setTextColor(Color.argb(0, 255, 255, 255));
        skipView.setShadowLayer(RADIUS, DX, DY, Color.argb(0, 0, 0, 0));
    }

    private void stopSplashTimer() {
        if (splashTimer != null) {
            debugLog("Stopping splash timer");
            splashTimer.cancel();
            splashTimer = null;
        }
    }

    private void stopWatchdog() {
        if (watchdog != null) {
            debugLog("Stopping watchdog");
            watchdog.cancel();
            watchdog = null;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Each tick converts the position to seconds and shows the first subtitle whose inclusive
        // window contains it, for example 3250 ms gives 3.25 s, inside a window from 3.0 to 5.0;
        // if no window matches, the text is cleared.
        subtitleTimer = new CountDownTimer(MAX_VIDEO_TIME, TIMEINTERVAL) {
            public void onFinish() {
            }

            public void onTick(long msec) {
                float timeSec = videoView.getCurrentPosition() / 1000f;
                for (Subtitle sub : subtitles) {
                    if (timeSec >= sub.startTime && timeSec <= sub.hideTime) {
                        //noinspection SuspiciousNameCombination
                        subtitleView.setWidth((int) (videoView.getWidth() * 0.9));
                        subtitleView.setText(sub.text);
                        subtitleView.setShadowLayer(RADIUS, DX, DY, Color.argb(255, 0, 0, 0));
                        return;
                    }
                }
                subtitleView.setText("");
            }
        };
        // Runs after subtitleTimer is created because a parse failure calls exit, which cancels
        // that timer.
        loadSubs();

        setContentView(R.layout.movieplayer);

        // Voice track is loaded only outside the Chinese jurisdiction
        if (!Sylarix.IsChineseJurisdiction()) {
            voiceTrack = new MediaPlayer();
            voiceTrack.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    voiceTrackLoad = true;
                    debugLog("voiceTrack onPrepared");
                    if (videoLoad) {
                        preparedSource();
                    }
                }
            });
        }

        videoView = (IntroVideoView)findViewById(R.id.videoview);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                debugLog("Playback finished normally");
                exit();
            }
        });

        // Without a voice track, the video being prepared is enough to start playback.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                videoLoad = true;
                debugLog("videoView onPrepared");
                if (voiceTrackLoad || voiceTrack == null)
                    preparedSource();
            }
        });

        final Point screenSize = Sylarix.getRealScreenSize();

        // Half of the scaled video height's overflow past the screen is added to a 15 px margin.
        // Example: a 1351 px high video on a 1080 px screen gives (1351 - 1080) / 2 + 15 = 150.
        final int scaledHeight = getScaledVideoSize().y;
        final int marginBottom = (scaledHeight - screenSize.y) / 2 + 15;

        final float fontScale = 480;
        // Text size is 22 px per 480 px of screen height, because fontScale / 480 equals 1; a 1080
        // px screen gives 1080 / 480 * 22 = 49.5 px.
        float scale = screenSize.y / fontScale;

        subtitleView = (TextView)findViewById(R.id.subsview);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
        // The same offset serves as the bottom margin of the subtitles and the top margin of the
        // skip hint.
        lp.setMargins(0, 0, 0, marginBottom);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontScale / 480 * 22 * scale);
        subtitleView.setShadowLayer(RADIUS, DX, DY, Color.argb(255, 0, 0, 0));

        skipView = (TextView)findViewById(R.id.skipview);
        lp = (RelativeLayout.LayoutParams) skipView.getLayoutParams();
        lp.setMargins(0, marginBottom, 0, 0);
        skipView.setWidth(screenSize.x);
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontScale / 480 * 22 * scale);
        skipView.setText(EngineWrapper.nativeGetText("TapToSkip"));
        skipAlpha = 0;
        // The hint starts fully transparent; the first tap fades it in.
        skipView.setTextColor(Color.argb(skipAlpha, 255, 255, 255));
        skipView.setShadowLayer(RADIUS, DX, DY, Color.argb(skipAlpha, 0, 0, 0));
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            // On KitKat and later, puts back the immersive full-screen flags whenever the system
            // UI visibility drops any of them, for example when the bars appear after a swipe.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                @SuppressLint("NewApi")
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)) != (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });

            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onPause() {
        // Set first so that prepare callbacks arriving during or after the pause are ignored by
        // preparedSource.
        paused = true;

        // Stopped so that a watchdog does not close the activity while it is in the background.
        stopWatchdog();
        super.onPause();

        if (!finished) {
            debugLog("Stopping playback on pause");
            videoView.stopPlayback();
            if (voiceTrack != null) {
                voiceTrack.stop();
                // Reset returns the player to idle so that startVideo can set its data source
                // again.
                voiceTrack.reset();
            }
            if (subtitleTimer != null) {
                subtitleTimer.cancel();
            }

            subtitleView.setText("");

            videoView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (voiceTrack != null) {
            // Only the voice player is released here.
            voiceTrack.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Playback starts here only if focus was already gained; otherwise onWindowFocusChanged
        // starts it. On a non-interactive device paused stays true, so prepare callbacks are
        // ignored.
        if (Sylarix.isInteractive()) {
            paused = false;
            if (focused) {
                debugLog("Preparing to play because of focused resume");
                startVideo();
            }
        }
        else {
            debugLog("Ignored resume attempt in non-interactive mode");
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            // Applied again on each resume because the full-screen flags may have been cleared
            // while the activity was in the background.
            decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );      
        } 
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch while the hint is visible (skipAlpha above 0) exits; otherwise it restarts the
        // hint fade. Every event is consumed.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            if (skipAlpha > 0) {
                exit();
            } else {
                resetSkipTimer();
            }
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus only records the flag, which makes preparedSource ignore later prepare
        // callbacks; gaining focus on an interactive device restarts the sources via startVideo.
        focused = hasFocus;
        if (focused) {
            if (Sylarix.isInteractive()) {
                debugLog("Preparing to play because of focus change");
                startVideo();
            }
            else {
                debugLog("Ignored onFocus video start in non-interactive mode");
            }
        }
    }

    /**
     * Times are in seconds as read from the XML and are compared inclusively against the video
     * position.
     */
    private static class Subtitle {
        public String text;
        public float startTime;
        public float hideTime;

        Subtitle(String text, float startTime, float hideTime) {
            this.text = text;
            this.startTime = startTime;
            this.hideTime = hideTime;
        }
    }
}
