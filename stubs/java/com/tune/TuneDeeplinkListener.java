// Stand-in for the Tune attribution SDK's deeplink listener (outside code that can't be had here): the
// callbacks TuneWrapper implements.
package com.tune;

public interface TuneDeeplinkListener {
	void didReceiveDeeplink(String deeplink);

	void didFailDeeplink(String error);
}
