package com.sylarix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarix.township.lib.GameActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Stand-in for the host program that starts the game: Robolectric plays Android. It starts the
 * game's servers (GameServer), launches GameActivity, lets the first time check finish and
 * prints what the screen shows. Engine calls show on stderr by themselves. Not picked up by the
 * normal test run (its name is no test name); run it with -Dtest=GameStart.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() throws Exception {
		GameServer server = GameServer.start();
		try {
			GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
			// onResume starts the time check on a background executor; it ends with a post to the
			// main looper that clears this flag.
			Field inProgress = GameActivity.class.getDeclaredField("mTimeQueryInProgress");
			inProgress.setAccessible(true);
			long end = System.currentTimeMillis() + 20000;
			do {
				shadowOf(Looper.getMainLooper()).idle();
				if (!inProgress.getBoolean(activity)) break;
				Thread.sleep(100);
			} while (System.currentTimeMillis() < end);

			System.out.println("Server requests: " + server.requests());
			System.out.println("Screen:");
			ViewGroup frame = activity.GetParentFramelayout();
			for (int i = 0; i < frame.getChildCount(); i++) {
				View child = frame.getChildAt(i);
				System.out.println("  " + describe(child));
				if (child instanceof ViewGroup) {
					ViewGroup group = (ViewGroup) child;
					for (int j = 0; j < group.getChildCount(); j++) {
						System.out.println("    " + describe(group.getChildAt(j)));
					}
				}
			}
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (!d.isShowing()) continue;
				System.out.println("Dialog " + d.getClass().getSimpleName() + ":");
				// An AlertDialog whose window got a layout of its own has no title or message.
				if (d instanceof AlertDialog && (shadowOf((AlertDialog) d).getTitle().length() > 0
						|| shadowOf((AlertDialog) d).getMessage().length() > 0)) {
					AlertDialog a = (AlertDialog) d;
					System.out.println("  title: " + shadowOf(a).getTitle());
					System.out.println("  message: " + shadowOf(a).getMessage());
					for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
						if (a.getButton(which) != null && a.getButton(which).getVisibility() == View.VISIBLE) {
							System.out.println("  button: " + a.getButton(which).getText());
						}
					}
				} else {
					printTexts(d.getWindow().getDecorView());
				}
			}
		} finally {
			server.stop();
		}
	}

	private static String describe(View v) {
		int vis = v.getVisibility();
		return v.getClass().getSimpleName() + " " + (vis == View.VISIBLE ? "VISIBLE" : vis == View.INVISIBLE ? "INVISIBLE" : "GONE");
	}

	/** The texts of a dialog with its own layout: every visible TextView (buttons included). */
	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
