/*
 * Robolectric tests of keyboard and text input between the game's hidden edit view and the engine.
 * Sylarix calls post to the main looper, so tests idle it, and text typed through an
 * InputConnection reaches the engine as native calls delivered on the next frame. frame() renders
 * one frame and keeps only the text, key and keyboard-visibility lines, so tests can compare exact
 * sequences. The last tests cover the optional DupeFilter, which cuts from a commit the part of
 * the text that is already there.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.sylarix.township.lib.GameActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Text input through the hidden edit. */
@RunWith(RobolectricTestRunner.class)
public class TextInputTest {
	private GameActivity activity;
	private DummyEdit edit;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		edit = activity.getEdit();
		// Clears the calls the launch queued so later frame() results hold only what a test
		// caused.
		EngineCalls.frame(activity.getGLView().getRenderer()); // what the start queued
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text and keyboard calls that one frame makes. */
	private List<String> frame() {
		EngineCalls calls = new EngineCalls();
		EngineCalls.frame(activity.getGLView().getRenderer());
		List<String> res = new ArrayList<>();
		for (String l : calls.lines())
			if (l.startsWith("Sylarix.nativeTextField") || l.startsWith("Sylarix.nativeKeyDown") || l.startsWith("KeyboardStateReceiver")) res.add(l);
		return res;
	}

	private void type(String s) {
		// A new connection for each commit; the text goes in at the edit's cursor.
		InputConnection ic = edit.onCreateInputConnection(new EditorInfo());
		ic.commitText(s, 1);
	}

	@Test
	public void keyboardTextTypingAndDoneReachTheEngine() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		Sylarix.toggleKeyboard(true);
		idle();
		assertTrue(edit.isFocused());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		Sylarix.setInputText("hel");
		idle();
		// setInputText puts the cursor after the last character, so "lo" is appended.
		assertEquals(3, edit.getSelectionStart());
		type("lo");
		assertEquals("hello", edit.getText().toString());
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Arrays.asList("Sylarix.nativeTextFieldChanged(hel)", "Sylarix.nativeTextFieldChanged(hello)",
				"Sylarix.nativeKeyDown(-66)", "Sylarix.nativeTextFieldOnEnter()",
				"KeyboardStateReceiver.nativeOnKeyboardVisibilityChanged(false, true)"), frame());
		Sylarix.toggleKeyboard(false);
		idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals(Arrays.asList("KeyboardStateReceiver.nativeOnKeyboardVisibilityChanged(false, true)"), frame());
	}

	@Test
	public void enterKeySubmitsOnceAndInputFlagsSetTheFieldType() {
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		List<String> calls = frame();
		// A down and an up of Enter submit only once.
		assertEquals(1, calls.stream().filter(l -> l.equals("Sylarix.nativeTextFieldOnEnter()")).count());

		Sylarix.setInputFlags(InputType.TYPE_CLASS_NUMBER);
		idle();
		assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
		Sylarix.setInputFlags(0);
		idle();
		// Flags of 0 fall back to plain text input.
		assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType());
	}

	@Test
	public void actionWithoutKeyEventSubmitsAndKeyboardBeforeTheEditIsIgnored() {
		// An IME action with no key event still submits.
		edit.onEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED); // an IME action: no key event
		assertTrue(frame().contains("Sylarix.nativeTextFieldOnEnter()"));

		// The activity is built but not created, so it has no edit yet; toggleKeyboard must not
		// throw on it.
		Sylarix.onCreate(Robolectric.buildActivity(GameActivity.class).get()); // its edit not made yet
		Sylarix.toggleKeyboard(true);
		idle(); // logs and does nothing, where it threw before
	}

	@Test
	public void keyboardResultsReachTheEngine() {
		KeyboardStateReceiver r = new KeyboardStateReceiver();
		r.send(InputMethodManager.RESULT_UNCHANGED_SHOWN, null);
		r.send(InputMethodManager.RESULT_SHOWN, null);
		r.send(InputMethodManager.RESULT_UNCHANGED_HIDDEN, null);
		r.send(InputMethodManager.RESULT_HIDDEN, null);
		r.send(7, null);
		// The first argument follows shown or hidden, the second is true only for results that are
		// not UNCHANGED; 7 is no known result and sends nothing.
		assertEquals(Arrays.asList("KeyboardStateReceiver.nativeOnKeyboardVisibilityChanged(true, false)",
				"KeyboardStateReceiver.nativeOnKeyboardVisibilityChanged(true, true)",
				"KeyboardStateReceiver.nativeOnKeyboardVisibilityChanged(false, false)",
				"KeyboardStateReceiver.nativeOnKeyboardVisibilityChanged(false, true)"), frame());
	}

	@Test
	public void onLoadConstsPutsTheDupeFilterOnAndOff() {
		Sylarix.getPreferences().edit().putBoolean("_EnableKbdFilter_", true).commit();
		Sylarix.onLoadConsts();
		idle();
		edit.setInputText("hel");
		// With the filter on, only the new "l" is kept, giving "hell"; with it off the whole
		// commit is appended, giving "helhell".
		type("hell"); // an IME that repeats what is already there
		assertEquals("hell", edit.getText().toString());
		Sylarix.getPreferences().edit().putBoolean("_EnableKbdFilter_", false).commit();
		Sylarix.onLoadConsts();
		idle();
		edit.setInputText("hel");
		type("hell");
		assertEquals("helhell", edit.getText().toString());
	}

	private static CharSequence filter(String text, int dstStart, int dstEnd, String inserted) {
		// Feeds the whole inserted string into a fresh filter, as if it replaced dstStart to
		// dstEnd of text.
		return new DupeFilter().filter(inserted, 0, inserted.length(), new SpannableString(text), dstStart, dstEnd);
	}

	@Test
	public void dupeFilterKeepsOnlyWhatIsNew() {
		// The text before the cursor ends in "abcd" and the insert starts with it, so only "ef" is
		// kept.
		assertEquals("ef", filter("xabcd", 5, 5, "abcdef"));
		assertEquals("", filter("hello", 5, 5, "lo"));
		assertEquals("", filter("hellox", 6, 6, "lo"));
		// The replaced range starts after "ab", which matches the start of the insert, so "cdx" is
		// what remains.
		assertEquals("cdx", filter("abcd", 2, 4, "abcdx"));
		// Overlap is counted in code points: the surrogate pair before the cursor matches the
		// first emoji and only the second is kept.
		assertEquals("\uD83D\uDE00", filter("a\uD83D\uDE03", 3, 3, "\uD83D\uDE03\uD83D\uDE00")); // code points
		// null keeps the insert as it came, as Android's InputFilter contract defines; that
		// happens with no overlap, with empty text, or when the whole text is replaced.
		assertNull(filter("hello", 5, 5, "x"));
		assertNull(filter("hello", 5, 5, "ab"));
		assertNull(filter("", 0, 0, "hello"));
		assertNull(filter("abcd", 0, 4, "abcdx")); // the whole text replaced
	}
}
