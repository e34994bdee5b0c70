package com.sylarix.lib;

/**
 * Callbacks the video ad layer uses; most take the location ID the event belongs to.
 */
public interface ISylarixAdListener {
    /**
     * Sent when the user should be rewarded in video ad
     *
     * @param location current location
     */
    void onVideoAdReward(String location);

    /**
     * Sent when ad is clicked
     *
     * @param location current location
     */
    void onVideoAdClicked(String location);

    /**
     * Sent when video ad failed
     *
     * @param location current location
     */
    void onVideoAdFailed(String location);

    /**
     * Sent when video ad finished playing
     *
     * @param location current location
     */
    void onVideoAdFinishPlay(String location);

    /**
     * Sent when video ad was watched fully
     *
     * @param location current location
     */
    void onVideoAdWatch(String location);

    /**
     * Sent when video ad was cancelled by user
     *
     * @param location current location
     */
    void onVideoAdCancelled(String location);

    /**
     * Return current location ID
     *
     * @return location ID string
     */
    String currentLocation();

    /**
     * Fills the placeholders in the URL of a Vast(video ad xml tag)
     *
     * @param vastTag - the Vast tag URL with placeholders
     * @return Vast url or empty string if the tag can't be filled yet
     */
    String fillVastTag(String vastTag);

    /**
     * Debug and log switches are queried per location, so each location can differ.
     */
    boolean isDebugMode(final String location);

    boolean isLogEnabled(final String location);

    /**
     * Log output is routed through the listener together with the location it belongs to.
     */
    void log(final String message, final String location);

    /**
     * Returns the user ID the ad layer should attach to its requests.
     */
    String getUserId();
}
