/*
 * Tests the intro movie and the start-screen sound. GameActivity.playMovie starts
 * MoviePlayerActivity for a result. The tests build that activity from the started intent and
 * drive its IntroVideoView through ShadowVideoView, together with a separate MediaPlayer voice
 * track caught by the create listener. They check that playback waits for both sources, that
 * subtitles follow the position, that taps show the skip hint or exit, and that watchdogs end a
 * stalled start. They also check that the result reaches the engine as nativeOnMovieStop only on
 * the next render frame, and that playStartSample lets one player play at a time.
 */
package com.sylarix.township.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sylarix.lib.EngineCalls;
import com.sylarix.township.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** The intro movie and the start-screen sound. */
@RunWith(RobolectricTestRunner.class)
public class MovieAndSoundTest {
	private GameActivity game;
	/**
	 * Every MediaPlayer created after launch, in creation order, including ones whose source
	 * failed. Tests use the list to count and to pick players.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void launch() {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Installed after setup, so the list counts only players made by the tests' own calls.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
	}

	/**
	 * Registers media info for the android.resource URI of a raw resource, with duration and
	 * prepare delay in ms. ShadowMediaPlayer has no media for a source without it.
	 */
	private void registerRaw(int id, int duration, int prepareDelay) {
		Uri uri = Uri.parse("android.resource://" + game.getPackageName() + "/" + id);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(game, uri), new ShadowMediaPlayer.MediaInfo(duration, prepareDelay));
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** GameActivity.playMovie as the engine calls it; the movie activity started, focused. */
	private MoviePlayerActivity startMovie() {
		// The voice track lasts 3000 ms and becomes prepared 100 ms after preparing starts.
		registerRaw(R.raw.introvoice, 3000, 100);
		GameActivity.playMovie();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(MoviePlayerActivity.class.getName(), started.intent.getComponent().getClassName());
		ActivityController<MoviePlayerActivity> c = Robolectric.buildActivity(MoviePlayerActivity.class, started.intent).setup();
		c.windowFocusChanged(true);
		return c.get();
	}

	private static ShadowVideoView video(Activity a) {
		return shadowOf((IntroVideoView) a.findViewById(R.id.videoview));
	}

	private static void tap(Activity a) {
		long t = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void movieStartsWhenBothSourcesAreReadyShowsSubtitlesAndReportsItsEnd() {
		EngineCalls calls = new EngineCalls();
		MoviePlayerActivity movie = startMovie();
		// The subtitle text is fetched from the engine when the movie starts.
		assertNotNull(calls.find("EngineWrapper.nativeGetText(IntroSubtitle2)"));
		ShadowVideoView video = video(movie);
		assertTrue(video.getVideoURIString().endsWith("/" + R.raw.intro));
		assertEquals(1, players.size());
		MediaPlayer voice = players.get(0);

		video.getOnPreparedListener().onPrepared(null);
		// The voice is not prepared until 100 ms, so the video alone does not start. After 150 ms
		// both are ready and playback begins.
		assertFalse("video alone waits for the voice track", video.getCurrentVideoState() == ShadowVideoView.START);
		idle(150);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertTrue(voice.isPlaying());

		((IntroVideoView) movie.findViewById(R.id.videoview)).seekTo(1500);
		idle(200);
		TextView subs = movie.findViewById(R.id.subsview);
		assertEquals("IntroSubtitle2", subs.getText().toString());
		((IntroVideoView) movie.findViewById(R.id.videoview)).seekTo(2050);
		idle(200);
		assertEquals("", subs.getText().toString());

		video.getOnCompletionListener().onCompletion(null);
		// Completion finishes the activity and stops the subtitle timer, so a later seek changes
		// nothing.
		assertTrue(movie.isFinishing());
		((IntroVideoView) movie.findViewById(R.id.videoview)).seekTo(1500);
		idle(200);
		assertEquals("the subtitle timer stops with the movie", "", subs.getText().toString());

		// Hands GameActivity the movie's result. The engine hears of it only on the next render
		// frame, exactly once.
		shadowOf(game).receiveResult(new Intent(game, MoviePlayerActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals(0, calls.count("GameActivity.nativeOnMovieStop"));
		EngineCalls.frame(game.getGLView().getRenderer());
		assertEquals(1, calls.count("GameActivity.nativeOnMovieStop()"));
	}

	@Test
	public void firstTapShowsSkipHintSecondTapWhileShownExits() {
		MoviePlayerActivity movie = startMovie();
		TextView skip = movie.findViewById(R.id.skipview);
		assertEquals("TapToSkip", skip.getText().toString());
		tap(movie);
		idle(100);
		assertFalse(movie.isFinishing());
		assertTrue(Color.alpha(skip.getCurrentTextColor()) > 0);
		// The hint fades out fully by 6000 ms after a tap.
		idle(6000); // the hint has faded out: a tap shows it again
		assertEquals(0, Color.alpha(skip.getCurrentTextColor()));
		// A tap while the hint is hidden only shows it. A second tap within 100 ms, while it is
		// shown, exits.
		tap(movie);
		assertFalse(movie.isFinishing());
		idle(100);
		tap(movie);
		assertTrue(movie.isFinishing());
	}

	@Test
	public void watchdogsEndAStalledStartOnly() throws InterruptedException {
		// Voice first, then video: playing, and the position moves, so neither watchdog fires.
		MoviePlayerActivity playing = startMovie();
		// The voice is prepared after 100 ms, before the video, so the video's prepared call
		// starts playback at once.
		idle(150);
		video(playing).getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video(playing).getCurrentVideoState());
		((IntroVideoView) playing.findViewById(R.id.videoview)).seekTo(100);
		// Playing but stuck at position 0: the playback watchdog (2 s) exits.
		MoviePlayerActivity stuck = startMovie();
		idle(150);
		video(stuck).getOnPreparedListener().onPrepared(null);
		// Never prepared: the prepare watchdog (5 s) exits.
		MoviePlayerActivity unprepared = startMovie();

		// The waits are real sleeps followed by one idle. At 2.5 s only the stuck movie has ended;
		// at 6 s the unprepared one has passed its 5 s limit too, while the playing one continues.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(stuck.isFinishing());
		assertFalse(unprepared.isFinishing());
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(unprepared.isFinishing());
		assertFalse(playing.isFinishing());
	}

	@Test
	public void startSamplePlaysOneAtATime() {
		GameActivity.playStartSample(); // no media: create fails, nothing plays
		// The failed attempt still created one player.
		assertEquals(1, players.size());
		registerRaw(R.raw.startscreenshow, 1000, 0);
		GameActivity.playStartSample();
		assertEquals(2, players.size());
		MediaPlayer first = players.get(1);
		assertTrue(first.isPlaying());
		// While the first sample plays, another call creates no player.
		GameActivity.playStartSample();
		assertEquals(2, players.size());
		idle(1100); // completion releases it
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// Once the first player is released, the next call creates a third one that plays.
		GameActivity.playStartSample();
		assertEquals(3, players.size());
		assertTrue(players.get(2).isPlaying());
	}
}
