// Stand-in for the Tune attribution SDK's configuration (outside code that can't be had here): keeps
// the two switches TuneWrapper sets.
package com.tune.ma.configuration;

public class TuneConfiguration {
	private boolean autoCollectDeviceLocation;
	private boolean debugLoggingOn;

	public void setShouldAutoCollectDeviceLocation(boolean collect) {
		autoCollectDeviceLocation = collect;
	}

	public void setDebugLoggingOn(boolean on) {
		debugLoggingOn = on;
	}
}
