/*
 * Runs a one-shot timer for a named video ad. If cancel is not called first, the timer reports the
 * ad as finished and failed to the listener. Calling start again replaces any pending timer.
 */
package com.sylarix.lib;

import java.util.Timer;
import java.util.TimerTask;

class Timeout {
	Timer timer;
	String mName;
	ISylarixAdListener mListener;
	
	public void cancel(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	public void start(String name,ISylarixAdListener listener,int milliseconds){
		
		mName = name;
		mListener = listener;
		
		if(timer != null){
			timer.cancel();
		}
		
		final Timer current = timer = new Timer();
		current.schedule( new TimerTask(){
			public void run() {
				// A timer that has fired ends its thread.
				current.cancel();
				if(mListener != null){
					mListener.log("Display timeout! Videoad was not showed!", mName);
					mListener.onVideoAdFinishPlay(mName);
					mListener.onVideoAdFailed(mName);
				}
		    }
		}, milliseconds);
	}
}
