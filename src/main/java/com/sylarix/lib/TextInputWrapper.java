/*
 * Mirrors an editable text field to the native side. afterTextChanged records the new text and
 * posts nativeTextFieldChanged with it through Sylarix.runOnRender. onEditorAction treats Enter or
 * Done as a submit: it posts an Enter key press and nativeTextFieldOnEnter, then calls
 * notifyKeyboardChange(false). beforeTextChanged and onTextChanged only record or log the text.
 */
package com.sylarix.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class TextInputWrapper implements TextWatcher, TextView.OnEditorActionListener
{
	private static final String TAG = "TextInputWrapper";
	
	private String mText;
	
    @Override
	public void afterTextChanged(Editable s)
    {
        if (DummyEdit.isDebug())
        {       
            int nextSpanTransition = s.nextSpanTransition(0, 1009, null);
            Log.d(TAG, "afterTextChanged: <" + s.toString() + "> span=" + nextSpanTransition);
        }
        
        mText = s.toString();
        // A final local holds the text as it was at this change, so the queued task sends that
        // value even if later edits overwrite mText before it runs.
        final String text = mText;

        Sylarix.runOnRender(new Runnable() {
            public void run() {
                Sylarix.nativeTextFieldChanged(text); 
            }
        });
    }

    @Override
	public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {
        if (DummyEdit.isDebug())
            Log.d(TAG, "beforeTextChanged: <" + s.toString() + "> st=" + start + " " + count + "<->" + after);
        // Holds the text before the change; afterTextChanged replaces it with the text after the
        // change.
        mText = s.toString();
    }
    
    @Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (DummyEdit.isDebug())
            Log.d(TAG, "onEditorAction: id=" + actionId + " ev=" + event);
        
        // IME_NULL from a key fires only on key down, so the matching key up does not submit twice;
        // without a key event it submits once. The Done action submits whatever the event is.
        if ( (actionId == EditorInfo.IME_NULL && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) || actionId == EditorInfo.IME_ACTION_DONE )
        {
        	
            Sylarix.runOnRender(new Runnable() {
                @Override
				public void run() {
                    // negative key code marks the enter key for the native side
                    Sylarix.nativeKeyDown (-KeyEvent.KEYCODE_ENTER);
                    Sylarix.nativeTextFieldOnEnter();
                }
            });

            // This call runs on the current thread right away, while the native enter calls above
            // are only queued.
            Sylarix.notifyKeyboardChange(false);
            
        }
        // Returning false leaves the action unconsumed, so the TextView still applies its default
        // handling for it.
        return false;
    }

    @Override
	public void onTextChanged(CharSequence s, int start, int before,
            int count)
    {
        if (DummyEdit.isDebug())
        {
            // start and count give the inserted characters: typing "c" after "ab" gives start=2,
            // before=0, count=1, so the log shows <c>.
            Log.d(TAG, "onTextChanged: newchars=<" + s.subSequence(start, start + count) + "> st=" + start + " " +
                    before + "<->" + count);
        }
    }

}
