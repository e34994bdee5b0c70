// Stand-in for the Tune attribution SDK's request listener (outside code that can't be had here): the
// callbacks TuneWrapper implements.
package com.tune;

import org.json.JSONObject;

public interface TuneListener {
	void didFailWithError(JSONObject error);

	void didSucceedWithData(JSONObject data);

	void enqueuedActionWithRefId(String refId);

	void enqueuedRequest(String url, JSONObject body);
}
