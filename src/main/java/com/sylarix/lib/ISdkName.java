package com.sylarix.lib;

/**
 * Base interface shared by trackers and push token receivers.
 */
public interface ISdkName {
    /**
     * Returns name of SDK wrapper
     */
    String getSdkName();
}
