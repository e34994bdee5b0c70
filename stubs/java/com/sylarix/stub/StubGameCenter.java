// Stand-in for the game-services SDK (outside code that can't be had here): showAuth signs in one fixed
// player at once and signOutGC signs out, each change reported through
// SylarixGameCenter.nativeTurnGCAuthState. Scores, achievements and quest steps sent while signed in are
// kept; the show and invite screens are only logged.
package com.sylarix.stub;

import com.sylarix.lib.Log;
import com.sylarix.lib.Sylarix;
import com.sylarix.lib.SylarixGameCenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubGameCenter implements SylarixGameCenter.IGameCenter {
	private static final String TAG = "StubGameCenter";
	private static final String PLAYER_ID = "g100000000000001";
	private static final String PLAYER_NAME = "Stub Player";

	/** Last score per leaderboard. */
	public final Map<String, Integer> scores = new ConcurrentHashMap<String, Integer>();
	/** Last progress per achievement. */
	public final Map<String, Float> achievements = new ConcurrentHashMap<String, Float>();
	/** Sum of the increments per quest event. */
	public final Map<String, Integer> questEvents = new ConcurrentHashMap<String, Integer>();

	private volatile boolean mSignedIn = false;

	private void setSignedIn(boolean signedIn) {
		if (mSignedIn != signedIn) {
			mSignedIn = signedIn;
			Sylarix.runOnRender(new Runnable() {
				public void run() {
					SylarixGameCenter.nativeTurnGCAuthState();
				}
			});
		}
	}

	public void showAuth() {
		setSignedIn(true);
	}

	public void signOutGC() {
		setSignedIn(false);
	}

	public boolean isSupported() {
		return true;
	}

	public boolean isInitialized() {
		return true;
	}

	public boolean isAuthenticated() {
		return mSignedIn;
	}

	public String getPlayerId() {
		return mSignedIn ? PLAYER_ID : "";
	}

	public String getPlayerName() {
		return mSignedIn ? PLAYER_NAME : "";
	}

	public void showLeaderboard(String leaderboardId) {
		Log.d(TAG, "showLeaderboard " + leaderboardId);
	}

	public void setLeaderboardScore(String leaderboardId, int score) {
		if (mSignedIn) {
			scores.put(leaderboardId, score);
		}
	}

	public void showAchievements() {
		Log.d(TAG, "showAchievements");
	}

	public void setAchievementProgress(String achievementId, float progress) {
		if (mSignedIn) {
			achievements.put(achievementId, progress);
		}
	}

	public void showQuests() {
		Log.d(TAG, "showQuests");
	}

	public void questEventIncrement(String questEventId, int amount) {
		if (mSignedIn) {
			questEvents.merge(questEventId, amount, Integer::sum);
		}
	}

	public void inviteFriends() {
		Log.d(TAG, "inviteFriends");
	}
}
