package com.sylarix.lib;

/**
 * Single contract for an analytics wrapper: it must also report its SDK name and handle purchase
 * and install or launch tracking, because it extends those interfaces.
 */
public interface IEventTracker extends  ISdkName, IIapTracker, IInstallTracker {
    /**
     * Gives the SDK the current level of the user to be used subsequently within other tracking calls.
     *
     * @param level - the tracking level.
     */
    void trackLevel(int level);

    /**
     * Sets the user ID that will be used within subsequent tracking calls.
     *
     * @param userId identificator for user
     */
    void setUserId(String userId);

    /**
     * Takes the game language as a string; no format is fixed by this interface.
     */
    void setGameLang(String lang);

    void setCityId(String cityId);

    /**
     * Used for tracking custom events.
     *
     * @param eventName name for custom event
     */
    void trackCustomEvent(String eventName);

    /**
     * Disables tracking
     */
    void disableTracking();

    /**
     * Track when user completed tutorial
     */
    void trackTutorialComplete();

    /**
     * Track when user completes the social network login process
     */
    void trackFbLogin();

    /**
     * Track returning user
     */
    void trackReturningUser();

    /**
     * Track ZooReAcquired Event when user buy back zoo
     */
    void trackZooRestored();

    /**
     * Track when acceleration cost is spended
     *
     * @param coins - spent amount
     */
    void trackSpendCashOnAcceleration(int coins);

    /**
     * @param isRewarded is it rewarded video ad or not
     */
    void trackVideoAd(final boolean isRewarded, final String location, final String sourceNetwork, final String creator);

    /**
     * AchievementUnlocked
     *
     * @param creative Tracked abstract creative of this achievement
     */
    void trackAchievement(final String creative, int level);

    /**
     * Tracks invites accepting
     *
     * @param from username
     */
    void trackInviteAccepted(final String from);

    /**
     * Tracks returning to the game from a banner
     *
     * @param location where user tap from
     * @param clicked  to click
     */
    void trackBackToGameFromBanner(final int location, final boolean clicked);

    /**
     * The int argument is a time value; this interface does not fix its unit.
     */
    void trackBackToGameAfterXAndGetReward(int time);

    /**
     * Track launching one of the games from cross-promotion banners
     *
     * @param cityId    current city id
     * @param levelId   current level id
     * @param game      current game name
     * @param recommend recommended game name
     */
    void trackCrosspromoEvent(final String cityId, int levelId, final String game, final String recommend);
}
