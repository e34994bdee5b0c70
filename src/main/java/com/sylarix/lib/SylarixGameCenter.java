/*
 * Forwards game-service calls to a single IGameCenter that init installs. With no implementation,
 * the void calls do nothing and the queries return false or "". queueImage runs on Util's
 * executor: it fetches a player's profile as JSON, adjusts the image size in its URL, and passes
 * it to Util.downloadFriendImage. On failure it reports nativeDownloadComplete(false, playerId) on
 * the render thread.
 */
package com.sylarix.lib;

import com.sylarix.township.lib.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONObject;

public class SylarixGameCenter
{
	private static IGameCenter impl = null;

	public static interface IGameCenter
	{
		public void showAuth();
		public void signOutGC();
		public boolean isSupported();
		public boolean isInitialized();
		public boolean isAuthenticated();
		public String getPlayerId();
		public String getPlayerName();
		public void showLeaderboard(String leaderboardId);
		public void setLeaderboardScore(String leaderboardId, int score);
		public void showAchievements();
		public void setAchievementProgress(String achievementId, float progress);
		public void showQuests();
		public void questEventIncrement(String questEventId, int amount);
		public void inviteFriends();
	}

	/**
	 * Each call replaces the previous implementation; passing null turns all forwarding off.
	 */
	public static void init(IGameCenter impl)
	{
		SylarixGameCenter.impl = impl;
	}

	public static void showAuth()
	{
		if (impl != null)
			impl.showAuth();
	}

	public static void signOutGC()
	{
		if (impl != null)
			impl.signOutGC();
	}

	public static boolean isSupported()
	{
		return (impl != null) ? impl.isSupported() : false;
	}

	public static boolean isInitialized()
	{
		return (impl != null) ? impl.isInitialized() : false;
	}

	public static boolean isAuthenticated()
	{
		return (impl != null) ? impl.isAuthenticated() : false;
	}

	public static String getPlayerId()
	{
		// Returns an empty string rather than null when no implementation is set.
		return (impl != null) ? impl.getPlayerId() : "";
	}

	public static String getPlayerName()
	{
		return (impl != null) ? impl.getPlayerName() : "";
	}

	public static void inviteFriends()
	{
		if (impl != null)
			impl.inviteFriends();
	}

	public static void showLeaderboard(String leaderboardId)
	{
		if (impl != null)
			impl.showLeaderboard(leaderboardId);
	}

	public static void setLeaderboardScore(String leaderboardId, int score)
	{
		if (impl != null)
			impl.setLeaderboardScore(leaderboardId, score);
	}

	public static void showAchievements()
	{
		if (impl != null)
			impl.showAchievements();
	}

	public static void setAchievementProgress(String achievementId, float progress)
	{
		if (impl != null)
			impl.setAchievementProgress(achievementId, progress);
	}

	public static void showQuests()
	{
		if (impl != null)
			impl.showQuests();
	}

	public static void questEventIncrement(String questEventId, int amount)
	{
		if (impl != null)
			impl.questEventIncrement(questEventId, amount);
	}

	/**
	 * Keeps everything before the last "?sz=" and appends a new size. For example,
	 * ".../photo.jpg?sz=50" becomes ".../photo.jpg?sz=200" when isHidef is true and
	 * ".../photo.jpg?sz=100" when it is false.
	 */
	private static String correctingImageSize(String url, boolean isHidef)
	{
		int offset = url.lastIndexOf("?sz=");
		return url.substring(0, offset) + "?sz=" + (isHidef ? "200" : "100");
	}

	/**
	 * Returns at once; the request and the parsing run on Util's executor. The only result
	 * reported back is a native failure; success is handed on to Util.downloadFriendImage.
	 */
	public static void queueImage(final String playerId, final boolean isHidef)
	{
		Util.runOnExecutor(new Runnable()
		{
			public void run()
			{
				// The first character of playerId, if any, is dropped to form the path segment.
				final String userId = playerId.substring(Math.min(1, playerId.length()));
				final String urlGooglePlus = "https://www.googleapis.com/plus/v1/people/" + userId + "?fields=image&key=YOUR_API_KEY";
				InputStream is = null;
				
				// When opening the URL fails, is stays null, and the block below reports that as a
				// failed download.
				try
				{
					URL url = new URL(urlGooglePlus);
					is = url.openStream();
				}
				catch (IOException e)
				{
				}
				
				try
				{
					if (is != null)
					{
						BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
						StringBuilder sb = new StringBuilder();
						int cp;
					    // Each char read is appended as it comes, so the whole response is
					    // buffered before parsing.
					    while ((cp = rd.read()) != -1)
                        {
					      sb.append((char) cp);
					    }

					    JSONObject profileObject = new JSONObject(sb.toString());
					    // Needs an "image" object that holds a "url" string. If either is missing,
					    // a JSONException is thrown and the failure branch below catches it.
					    final String imageUrl = correctingImageSize(profileObject.getJSONObject("image").getString("url"), isHidef);

					    Util.downloadFriendImage(playerId, new URL(imageUrl));
					}
					else
						Sylarix.runOnRender(new Runnable() { public void run() { Util.nativeDownloadComplete(false, playerId); } });
				}
				catch (Exception e)
				{
					Sylarix.runOnRender(new Runnable() { public void run() { Util.nativeDownloadComplete(false, playerId); } });
					Log.e("SylarixGameCenter", "", e);
				}
				finally
				{
					// Exceptions raised while closing are ignored, so they cannot replace the
					// outcome already reported.
					try
					{
						is.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		});
	}

	/**
	 * The native engine provides these methods.
	 */
	public static native void nativeTurnGCAuthState();
	public static native void nativeSyncLeaderboards();
	public static native void nativeSyncAchievements();
	public static native void nativeOnQuestAccepted(String questId, String questName);
	public static native void nativeOnQuestCompleted(String questId, String questName);
	public static native void nativeGetQuestReward(String questId, int rewardIndex, String rewardItemId);
	public static native void nativeSetRewardedForQuest(String questId);
}
