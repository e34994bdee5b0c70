package com.sylarix.lib;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Hidden edit box that takes keyboard input for the engine. Typing reaches the engine through
 * TextInputWrapper.
 */
public class DummyEdit extends EditText {

	private final InputFilter mDupeFilter = new DupeFilter();

	public DummyEdit(Context context) {
		super(context);
		// Single-line text from the start, so Enter reaches the editor-action listener. Set before
		// the watcher is added, so no empty text goes to the engine here.
		setInputFlags(0);
		TextInputWrapper wrapper = new TextInputWrapper();
		addTextChangedListener(wrapper);
		setOnEditorActionListener(wrapper);
	}

	/**
	 * Input logging is on in debug builds only.
	 */
	static boolean isDebug() {
		return Sylarix.isDebugBuild();
	}

	/**
	 * Assumes the engine passes Android InputType values; 0 means plain text.
	 */
	public void setInputFlags(int flags) {
		setInputType(flags != 0 ? flags : InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * Replaces the text and puts the cursor at its end.
	 */
	public void setInputText(String text) {
		setText(text);
		setSelection(getText().length());
	}

	/**
	 * Puts the DupeFilter on the field, or takes it off.
	 */
	public void enableFilters(boolean enable) {
		ArrayList<InputFilter> filters = new ArrayList<InputFilter>(Arrays.asList(getFilters()));
		filters.remove(mDupeFilter);
		if (enable)
			filters.add(mDupeFilter);
		setFilters(filters.toArray(new InputFilter[filters.size()]));
	}
}
